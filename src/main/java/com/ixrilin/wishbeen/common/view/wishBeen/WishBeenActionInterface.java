/*
 * Turns the wish or been state on or off for the post with the given id.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

public interface WishBeenActionInterface {
    void setWishOnOff( int postId, boolean isOn );

    void setBeenOnOff( int postId, boolean isOn );
}
