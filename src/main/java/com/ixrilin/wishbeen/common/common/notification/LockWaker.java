package com.ixrilin.wishbeen.common.common.notification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock for the process, so the CPU keeps running while a notification is
 * posted. Needs the WAKE_LOCK permission.
 */
public class LockWaker {

    public static final String TAG = "wishbeen:LockWaker";

    public static PowerManager.WakeLock sCpuWakeLock;

    /**
     * Does nothing while the lock is already held.
     */
    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
