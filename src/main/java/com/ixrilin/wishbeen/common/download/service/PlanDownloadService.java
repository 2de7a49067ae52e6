/*
 * Queues plan downloads and runs at most one at a time, handing itself to bound clients through a
 * local binder. download() prepares a PlanDownloader and parks it in the pending map. The
 * listener's onStart callback and each finishing callback (completed, stopped, plan error) call
 * downloadPendingPlan, which moves the pending entry at index 0 into the downloading map and
 * starts it. Most callbacks broadcast a sub-action code with the combined pending-plus-downloading
 * count. Both maps are static, so every instance of the service shares them.
 */
package com.ixrilin.wishbeen.common.download.service;

import androidx.collection.ArrayMap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.notification.NotificationHandler;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.util.HashMap;
import java.util.Map;

public class PlanDownloadService extends Service {

    /**
     * Checked by downloadPendingPlan; with a value of 1, any further plan stays pending until the
     * active one is removed from the downloading map.
     */
    public static final int MAX_DOWNLOAD_CNT_ON_THE_SAME_TIME = 1;

    /**
     * Sub-action codes sent as the second argument of each plan-download broadcast, so receivers
     * can tell which callback fired.
     */
    public static final int SUB_ACTION_START = 1;
    public static final int SUB_ACTION_DOWNLOAD = 2;
    public static final int SUB_ACTION_DOWNLOAD_COMPLETE = 3;
    public static final int SUB_ACTION_DOWNLOAD_STOP = 4;
    public static final int SUB_ACTION_PLAN_ERROR = 5;

    public final IBinder mBinder = new LocalBinder();

    public static ArrayMap<String, PlanDownloader> mMapDownloadingPlan = new ArrayMap<>();
    public static ArrayMap<String, PlanDownloader> mMapPendingPlan = new ArrayMap<>();

    public PlanDownloader.OnPlanDownloadListener onPlanDownloadListener = new PlanDownloader.OnPlanDownloadListener() {
        @Override
        public void onStart(String planId) {
            // Promotion does not change the broadcast count, because getDownloadingCnt adds
            // pending and downloading sizes together.
            downloadPendingPlan();
            int downloadCnt = getDownloadingCnt();
            BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_START, downloadCnt, planId, 0, 0);
        }


        @Override
        public void onDownloaded(String planId, int totCnt, int currCnt, String displayProgress) {
            int downloadCnt = getDownloadingCnt();
            BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_DOWNLOAD, downloadCnt, planId, totCnt, currCnt);
        }

        @Override
        public void onDownloadCompleted(String planId, String planName) {
            // Removal must come before downloadPendingPlan, otherwise the size check would still
            // see the slot as taken and leave the next plan waiting.
            mMapDownloadingPlan.remove(planId);

            int downloadCnt = getDownloadingCnt();
            BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_DOWNLOAD_COMPLETE, downloadCnt, planId, 0, 0);

            BroadcastHandler.sendMyInfoUpdated(PlanDownloadService.this, BroadcastHandler.MyInfoUpdateCommand.PLAN_DOWNLOAD_COUNT);
            NotificationHandler.sendMobileDownloadNotification(PlanDownloadService.this, planId, planName);

            downloadPendingPlan();
        }

        @Override
        public void onStopped(String planId) {
            mMapDownloadingPlan.remove(planId);

            int downloadCnt = getDownloadingCnt();
            BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_DOWNLOAD_STOP, downloadCnt, planId, 0, 0);

            downloadPendingPlan();
        }

        @Override
        public void onPlanError(String planId) {
            mMapDownloadingPlan.remove(planId);

            int downloadCnt = getDownloadingCnt();
            BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_PLAN_ERROR, downloadCnt, planId, 0, 0);

            downloadPendingPlan();
        }


        @Override
        public void onError(String planId, int totCnt, int currCnt, String displayProgress, Exception e) {
            // Network failures stop the active downloader. Any other error is broadcast as
            // SUB_ACTION_DOWNLOAD with the current counts, so receivers see it in the same form as
            // ordinary progress.
            if (e instanceof NetworkException) {
                PlanDownloader downloader = mMapDownloadingPlan.get(planId);
                if (downloader != null)
                    downloader.stop();
            } else {
                int downloadCnt = getDownloadingCnt();
                BroadcastHandler.sendPlanDownload(PlanDownloadService.this, SUB_ACTION_DOWNLOAD, downloadCnt, planId, totCnt, currCnt);
            }
        }
    };

    public class LocalBinder extends Binder {
        public PlanDownloadService getService() {
            return PlanDownloadService.this;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public boolean isDownloading() {
        return (mMapDownloadingPlan.size() > 0) ? true : false;
    }

    public boolean isDownloadingPlan(String planId) {
        return ((mMapDownloadingPlan != null) && (mMapDownloadingPlan.get(planId) != null)) ? true : false;
    }

    public void download(String planId) {
        PlanDownloader planDownloader = new PlanDownloader(this, planId, onPlanDownloadListener);
        planDownloader.prepare();
        mMapPendingPlan.put(planId, planDownloader);
    }

    public void stop(String planId) {
        // Because the pending map is merged last, its entry wins if both maps hold the same plan
        // id.
        Map<String, PlanDownloader> map = new ArrayMap<>();
        map.putAll(mMapDownloadingPlan);
        map.putAll(mMapPendingPlan);
        PlanDownloader planDownloader = map.get(planId);
        if (planDownloader != null)
            planDownloader.stop();
    }

    public void stopAll() {
        Map<String, PlanDownloader> map = new ArrayMap<>();
        map.putAll(mMapDownloadingPlan);
        map.putAll(mMapPendingPlan);
        for (PlanDownloader planDownloader : map.values()) {
            planDownloader.stop();
        }
    }


    // Moves the first pending plan into the downloading map and starts it, if a slot is free.
    private void downloadPendingPlan() {
        if (MAX_DOWNLOAD_CNT_ON_THE_SAME_TIME <= mMapDownloadingPlan.size()) {
            return;
        }

        if (mMapPendingPlan.size() == 0)
            return;

        // The key is read before removeAt(0), since removal shifts the indices. ArrayMap orders
        // its entries by key hash, so index 0 is not necessarily the earliest queued plan.
        String startPlanId = mMapPendingPlan.keyAt(0);
        PlanDownloader startPlanDownloader = mMapPendingPlan.removeAt(0);

        mMapDownloadingPlan.put(startPlanId, startPlanDownloader);

        // An exception from download() is turned into a stop() call instead of propagating into
        // the listener callback that triggered the promotion.
        try {
            startPlanDownloader.download();
        } catch (Exception e) {
            startPlanDownloader.stop();
        }
    }

    /**
     * Counts queued plans as well as active ones; for example, one downloading and two pending
     * gives 3.
     */
    public int getDownloadingCnt() {
        return (mMapDownloadingPlan.size() + mMapPendingPlan.size());
    }

    /**
     * Returns null for plans that are only pending, since only the downloading map is searched.
     * Otherwise it returns the counts under the keys "totCnt" and "currCnt".
     */
    public Map<String, Integer> getProgressCnt(String planId) {
        PlanDownloader planDownloader = mMapDownloadingPlan.get(planId);
        if (planDownloader == null)
            return null;
        int totCnt = planDownloader.getTotCnt();
        int currCnt = planDownloader.getCurrCnt();

        Map<String, Integer> map = new HashMap<>();
        map.put("totCnt", totCnt);
        map.put("currCnt", currCnt);
        return map;
    }
}
