/*
 * Debounces events: every push posts a delayed job on a Handler and records it as the latest. A
 * job that comes due fires its listener only if no newer push replaced it and stop has not been
 * called since.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;

public class PrevEventFilter {
    public Handler handler;
    public int mDely;
    public ScheduledJob lastJob;
    public boolean isStopped = false;

    public PrevEventFilter(int dely) {
        handler = new Handler();
        mDely = dely;
    }

    public void push(EventListener listener) {
        push(listener, null);
    }

    /**
     * With a 300 ms delay, push A at 0 and B at 100: A runs at 300 but is no longer lastJob, so
     * only B fires, at 400.
     */
    public void push(EventListener listener, Object obj) {
        isStopped = false;
        lastJob = new ScheduledJob(listener, obj);
        handler.postDelayed(lastJob, mDely);
    }

    public void stop() {
        isStopped = true;
    }

    class ScheduledJob implements Runnable {

        public EventListener mListener;
        public Object mObj;

        public ScheduledJob(EventListener listener, Object obj) {
            mListener = listener;
            mObj = obj;
        }

        @Override
        public synchronized void run() {
            if (isStopped) { return; }

            // only the most recently pushed job fires
            if (lastJob == this) {
                mListener.onEvent(mObj);
            }
        }
    }

    public interface EventListener<T> {
        public void onEvent(T event);
    }

}
