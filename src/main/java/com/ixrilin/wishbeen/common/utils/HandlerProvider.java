/*
 * Creates handlers bound to the main looper that pass each message on to a HandleMessageListener,
 * so messages sent from background threads are handled on the main thread.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerProvider {
    public interface HandleMessageListener {
        public void handleMessage(Message msg);
    }

    public static class ResultHandler extends Handler {
        public HandleMessageListener mListener;
        public ResultHandler(HandleMessageListener listener) {
            super(Looper.getMainLooper());
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // With a null listener the message is dropped.
            if(mListener != null) {
                mListener.handleMessage(msg);
            }
        }
    }
    public static ResultHandler newHandler(HandleMessageListener listener) {
        return new ResultHandler(listener);
    }
}
