// Stand-in for the Facebook SDK FacebookCallback: plain callback interface.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
