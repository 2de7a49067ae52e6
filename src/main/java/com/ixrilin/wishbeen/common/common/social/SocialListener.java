/*
 * Callback interface with two no-argument notifications about comment loading.
 */
package com.ixrilin.wishbeen.common.common.social;

public interface SocialListener
{
    void onCommentStatusLoaded();
    void onCommentLoadCompleted();
}
