/*
 * Handles touches on spans in a TextView. On release, a URL span is routed to the app's own URL
 * handler instead of opening in the span's default way, and any other clickable span runs its own
 * onClick. A touch outside every span clears the selection and, on release, calls the optional
 * click listener. One instance is shared, and it keeps the first context it was given.
 */
package com.ixrilin.wishbeen.common.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class WishBeenMovementMethod extends LinkMovementMethod {
    public View.OnClickListener mOnClickListener;
    public Context mContext;

    public static WishBeenMovementMethod wishBeenMovementMethod;

    public WishBeenMovementMethod(Context context) {
        mContext = context;
    }


    public static WishBeenMovementMethod getInstance(Context context) {
        if (wishBeenMovementMethod == null)
            wishBeenMovementMethod = new WishBeenMovementMethod(context);
        return wishBeenMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll, so the offset lookup below finds the character under the
            // finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            if (!(widget.getText() instanceof Spannable))
                return false;
            Spannable sp = (Spannable) widget.getText();
            ClickableSpan[] link = sp.getSpans(off, off,
                    ClickableSpan.class);

            // When spans overlap, only the first one at the offset is used. Down highlights the
            // span's text range and up activates it; returning true consumes both, so the widget
            // does not also handle them.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (link[0] instanceof URLSpan) {
                        URLSpan urlSpan = (URLSpan) link[0];
                        WishBeenUtils.doActionByUrl(mContext, urlSpan.getURL());
                    }
                    else {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(sp,
                            sp.getSpanStart(link[0]),
                            sp.getSpanEnd(link[0]));
                }

                return true;
            } else {
                Selection.removeSelection(sp);
                // Runs for both down and up, but the listener fires only on up. The method then
                // returns false, so the event is not consumed.
                if (action == MotionEvent.ACTION_UP &&
                        mOnClickListener != null) {
                    mOnClickListener.onClick(widget);
                }
            }

        }
        return false;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }
}
