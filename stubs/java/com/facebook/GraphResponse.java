// Stand-in for the Facebook SDK GraphResponse: the answer to a GraphRequest; no Graph API is reached,
// so it carries no data.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
