// Stand-in for the Facebook SDK HttpMethod: plain enum of the methods the app uses.
package com.facebook;

public enum HttpMethod {
    DELETE
}
