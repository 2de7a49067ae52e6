/*
 * Reports a content view to the server only once the content has stayed open for 5.5 seconds.
 * startView schedules a one-shot timer task that calls viewed(), and stopView cancels the timer so
 * a shorter stay sends nothing.
 */
package com.ixrilin.wishbeen.common.viewer;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.ViewerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

// 5초이상의 유효 시청
public class Viewer {
    Timer timer;
    TimerTask timerTask;
    private BaseActivity baseActivity;
    private String cType;
    private String cId;

    public Viewer(BaseActivity baseActivity, String cType, String cId) {
        this.cType = cType;
        this.cId = cId;
        this.baseActivity = baseActivity;
    }

    /**
     * stopView needs a non-null timer, which only this factory sets and stopView itself clears.
     */
    public static Viewer startView(BaseActivity baseActivity, String cType, String cId) {
        Viewer viewer = new Viewer(baseActivity, cType, cId);

        viewer.timerTask = new TimerTask() {
            @Override
            public void run() {
                viewer.viewed();
            }
        };

        viewer.timer = new Timer();
        // Single run after 5500 ms, on the Timer's own background thread.
        viewer.timer.schedule(viewer.timerTask, 5500);

        return viewer;
    }

    public void stopView() {
        // Cancelling drops the task if it has not run yet; a view already reported stays reported.
        timer.cancel();
        timer = null;
    }

    public void viewed() {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(ViewerRequester.Viewer.PARAM_C_ID, cId);
        param.put(ViewerRequester.Viewer.PARAM_C_TYPE, cType);

        // The response is ignored; the request only records the view.
        new ViewerRequester.Viewer(baseActivity, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {}
        });
    }
}
