/*
 * Lets any thread pass an object to a DefaultEventListener, which receives it through onEvent on
 * the main looper thread via a handler from HandlerProvider.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;
import android.os.Message;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class HandlerListener {
    public Handler mHandler;
    public HandlerProvider.HandleMessageListener mHandleMessageListener = new HandlerProvider.HandleMessageListener() {
        @Override
        public void handleMessage(Message msg) {
            // mListener is read only when a message is handled, so this field initializer can run
            // before the constructor assigns it.
            mListener.onEvent(msg.obj);
        }
    };
    public DefaultEventListener<Object> mListener;

    public HandlerListener(DefaultEventListener<Object> listener) {
        mListener = listener;
        mHandler = HandlerProvider.newHandler(mHandleMessageListener);
    }
    
    
    public void sendMessage(Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
