/*
 * Starts the detail screen for a content item named by a type string and an id. "spot", "post" and
 * "plan" each open their own detail activity, passing the id under a type-specific extra along
 * with onOffType 1. Returns true only when an activity was started. A null type or id, or any
 * other type, returns false and starts nothing.
 */
package com.ixrilin.wishbeen.common.common.contents;

import android.content.Context;
import android.content.Intent;

import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;

public class Content {

    public static boolean open(Context context, String type, String id) {

        if (type != null && id != null) {
            switch (type) {
                case "spot" :
                    {
                        Intent intent = new Intent(context, SpotDetailActivity.class);
                        // Only the spot screen gets a screen_type extra; the post and plan screens
                        // get just onOffType and their id.
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("spotId", id);
                        context.startActivity(intent);
                        break;
                    }
                case "post" :
                    {
                        Intent intent = new Intent(context, PostDetailActivity.class);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("postId", id);
                        context.startActivity(intent);
                        break;
                    }
                case "plan" :
                    {
                        Intent intent = new Intent(context, PlanDetailActivity.class);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("planId", id);
                        context.startActivity(intent);
                        break;
                    }
                default : return false;
            }
            return true;
        }
        return false;
    }
}
