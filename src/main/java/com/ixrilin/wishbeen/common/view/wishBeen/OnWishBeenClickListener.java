/*
 * Callback pair for the wish and been actions, one method for each.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

public interface OnWishBeenClickListener {
    void onWish();

    void onBeen();
}
