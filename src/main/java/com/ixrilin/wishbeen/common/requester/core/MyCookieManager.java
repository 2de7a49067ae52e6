/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrilin.wishbeen.common.requester.core;

public class MyCookieManager {
}
