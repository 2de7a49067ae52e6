/*
 * Shows a short, centred toast whose whole content is one of two layouts, chosen by Type in the
 * constructor; show() attaches that view and displays it.
 */
package com.ixrilin.wishbeen.common.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixrilin.wishbeen.R;

public class WishBeenToast extends Toast {
    public enum Type {
        WISH,
        BEEN,
        ;
    }

    public Context mContext;
    public View mView;

    public WishBeenToast(Context context, Type type) {
        super(context);

        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Only the layout is chosen here; no view inside the inflated layout is changed after
        // inflation.
        if(type == Type.WISH){
            mView = inflater.inflate(R.layout.layout_spot_wish_toast, null);
        }else if(type == Type.BEEN){
            mView = inflater.inflate(R.layout.layout_spot_been_toast, null);
        }
    }

    @Override
    public void show() {
        super.setGravity(Gravity.CENTER, 0, 0);
        super.setDuration(LENGTH_SHORT);
        super.setView(mView);
        super.show();
    }
}
