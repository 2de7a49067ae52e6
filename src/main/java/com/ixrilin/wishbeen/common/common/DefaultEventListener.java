/*
 * A single-method callback that hands one value of type T to its listener.
 */
package com.ixrilin.wishbeen.common.common;

public interface DefaultEventListener<T> {
     void onEvent(T p);
}
