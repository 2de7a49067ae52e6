/*
 * Shows a drop-down list of text rows built from a SparseArray and reports the key of the tapped
 * row. The constructor inflates the popup layout once and keeps its row container. setMenus
 * rebuilds the rows and stores each row's key in its view tag. The click handler passes that key
 * to the listener and then dismisses the window.
 */
package com.ixrilin.wishbeen.common.common.popupWindow;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class MenuPopupWindow {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private LinearLayout popupView;
    private DefaultEventListener<Integer> mListener;

    public MenuPopupWindow(Context context) {
        this.mContext = context;
        View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_popup_menu, null);
        popupView = contentView.findViewById(R.id.layout_menus);

        // Wrap-content sizing lets the window take the size of whatever rows setMenus adds later.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(-1);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // PopupWindow needs a background drawable before an outside touch can dismiss it, so a
        // fully transparent one is set.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this.mContext, android.R.color.transparent)));

    }

    public void hide() {
        mPopupWindow.dismiss();
    }

    public void setMenus(SparseArray<String> menu) {
        // Rows from an earlier call are dropped, so each call replaces the list rather than
        // appending to it. SparseArray keys are visited in ascending order, so the rows appear
        // sorted by key.
        popupView.removeAllViewsInLayout();

        for (int i = 0; i < menu.size(); i++) {
            final int typeId = menu.keyAt(i);
            final String type = menu.get(typeId);

            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_menu_item, popupView, false);
            TextView textView = view.findViewById(R.id.txt_text);

            textView.setText(type);
            popupView.addView(view);
            view.setTag(typeId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    // The tag holds the boxed key set below. mListener is called without a null
                    // check, so the listener must be set before any row can be tapped.
                    int id = (int) pView.getTag();
                    mListener.onEvent(id);
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    public void setOnMenuClickListener(DefaultEventListener<Integer> listener) {
        mListener = listener;
    }

    public void show(View view) {
        mPopupWindow.showAsDropDown(view);
    }

    public void showToTop(View view, float deltaInDp) {
        // A negative y offset lifts the popup from its usual place below the anchor. If the
        // conversion gives 80 pixels, the popup's top sits 80 pixels above the anchor's bottom
        // edge.
        int height = Utils.getPixelFormDp(view.getContext(), deltaInDp);
        mPopupWindow.showAsDropDown(view, 0, -height);
    }


}
