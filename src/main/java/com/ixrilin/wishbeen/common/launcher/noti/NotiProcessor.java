/*
 * Routes a notification message to the screen it links to. The pending message sits in a static
 * field: set stores it, checkAndStart passes it to launch only when one is pending, and launch
 * dispatches on the message type and then clears the field. launchNotice turns a link type and key
 * into a browser view or a plan, spot or post detail screen.
 */
package com.ixrilin.wishbeen.common.launcher.noti;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.NotiMessage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class NotiProcessor {
    /**
     * Shared pending message; null means nothing is waiting.
     */
    public static NotiMessage mNotiMessage;

    public static void set(NotiMessage notiMessage) {
        mNotiMessage = notiMessage;
    }

    public static void checkAndStart(BaseActivity baseActivity) {
        if (mNotiMessage == null) {
            return;
        }

        launch(baseActivity, null);
    }

    /**
     * mNotiMessage must be non-null here, or getType throws. Type 0 follows the message's link,
     * type 999 opens the linked plan with onOffType 2, and any other type opens the notification
     * list. In each case the listener, if given, runs after the screen is started.
     */
    public static void launch(BaseActivity baseActivity, OnDialogBtnClickListener listener) {
        switch (mNotiMessage.getType()) {
            case 0:
                mNotiMessage.getText();
                String intentEvent = mNotiMessage.getLinkKey();
                String type = mNotiMessage.getLinkType();
                launchNotice(baseActivity, type, intentEvent);

                if (listener != null) {
                    listener.onClick();
                }
                break;

            case 999:

                Intent todayPlanIntent = new Intent(baseActivity, PlanDetailActivity.class);
                todayPlanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                todayPlanIntent.putExtra("planId", mNotiMessage.getLinkKey());
                todayPlanIntent.putExtra("onOffType", 2);
                baseActivity.startActivity(todayPlanIntent);

                if (listener != null) {
                    listener.onClick();
                }

                break;

            default:
                Intent intent = new Intent(baseActivity, NotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                baseActivity.startActivity(intent);

                if (listener != null) {
                    listener.onClick();
                }
                break;
        }
        // Clearing the message after dispatch stops a later checkAndStart from opening the same
        // message again.
        mNotiMessage = null;
    }

    /**
     * An unknown type returns without starting anything, and a null type throws. For "url", the
     * key is passed through getUrlForm before parsing. Plan and spot screens receive the current
     * onOffStatus from Initializer. If no activity can handle the intent, only a warning is
     * logged.
     */
    public static void launchNotice(Context context,String type, String eventID) {
        Intent i = null;
        if (type.equals("url")) {
            eventID = WishBeenUtils.getUrlForm(eventID);
            i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(eventID));
        } else if (type.equals("plan")) {
            i = new Intent(context, PlanDetailActivity.class);
            i.putExtra("onOffType", Initializer.getInstance().onOffStatus);
            i.putExtra("planId", eventID);
        } else if (type.equals("spot")) {
            i = new Intent(context, SpotDetailActivity.class);
            i.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            i.putExtra("onOffType", Initializer.getInstance().onOffStatus);
            i.putExtra("spotId", eventID);
        } else if (type.equals("post")) {
            i = new Intent(context, PostDetailActivity.class);
            i.putExtra("postId", eventID);
        } else {
            return;
        }

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }

    }
}
