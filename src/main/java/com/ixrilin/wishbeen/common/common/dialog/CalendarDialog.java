/*
 * Wraps an inflated CalendarView in a themed AlertDialog. A caller can preset a date with setDate,
 * show the dialog and receive the picked date through the listener from setOnOkClickListener. The
 * dialog is built once in the constructor, and show and dismiss only toggle that same instance.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;

import com.ixrilin.wishbeen.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialog {

    public Dialog mDialog;
    public OnDialogBtnClickListener mListener;

    public Context mContext;
    public CalendarView mCalendarView;

    public CalendarDialog(Context context) {
        // -1 is the sentinel for no title, and the two-argument constructor skips setTitle when it
        // sees it.
        this(context, -1);
    }

    public CalendarDialog(Context context, int title) {
        mContext = context;
        View customView = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar, null);
        mCalendarView = (CalendarView)customView.findViewById(R.id.calendar_view);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.WishBeenDialogTheme_Dialog);

        if (title != -1) {
            builder.setTitle(title);
        }

        builder.setView(customView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK dismisses first, then calls the date overload and then the no-argument
                // overload of the listener. Both are empty by default, so a subclass overrides
                // whichever it needs. setOnOkClickListener must be called before OK is tapped,
                // since mListener is used without a check.
                dismiss();
                mListener.onClick(getDate());
                mListener.onClick();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public CalendarView getCalendarView() {
        return mCalendarView;
    }

    public Date getDate() {
        // CalendarView.getDate gives the selected day as epoch milliseconds.
        long dateInMillis = mCalendarView.getDate();
        return new Date(dateInMillis);
    }

    public void setDate(Date date) {
        Calendar now = Calendar.getInstance();
        // now holds the calendar's minimum date here, not the current time.
        now.setTimeInMillis(mCalendarView.getMinDate());

        // within one day of the minimum date: move the view off the minimum first
        if (date.getTime() - now.getTimeInMillis() <= 86400000L) {
            now.add(Calendar.DAY_OF_MONTH, 1);
            mCalendarView.setDate(now.getTimeInMillis(), false, true);
        }
        mCalendarView.setDate(date.getTime(), false, true);
    }

    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
