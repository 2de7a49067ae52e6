/*
 * Presents a NumberPicker bounded by min and max in an OK/Cancel AlertDialog and passes the chosen
 * integer to the listener on OK. The picker is configured once in the constructor. setValue
 * presets a selection and getValue reads it at any time, while the dialog itself is reused across
 * show calls.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.ixrilin.wishbeen.R;

public class NumberPickerDialog {
    public NumberPicker mNumberPicker;
    public Context mContext;
    public Dialog mDialog;
    public OnDialogBtnClickListener<Integer> listener;

    public NumberPickerDialog(Context context, int title, int min, int max) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_number_picker, null);
        mNumberPicker = (NumberPicker)view.findViewById(R.id.number_picker);
        mNumberPicker.setMinValue(min);
        mNumberPicker.setMaxValue(max);

        try {
            // Wrapping lets scrolling past max continue at min and vice versa. A failure here is
            // printed and ignored so that construction still completes.
            mNumberPicker.setWrapSelectorWheel(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling instead of through the soft keyboard.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.WishBeenDialogTheme_Dialog);

        // -1 means no title.
        if (title != -1) {
            builder.setTitle(title);
        }

        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();

                // The listener receives the picker's current value. It must have been set through
                // setOnOkClickListener beforehand, since it is called without a null check.
                int value = mNumberPicker.getValue();

                listener.onClick(value);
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

    public int getValue() {
        return mNumberPicker.getValue();
    }

    public void setOnOkClickListener(OnDialogBtnClickListener<Integer> onOkClickListener) {
        listener = onOkClickListener;
    }

    public void setValue(int value) {
        mNumberPicker.setValue(value);
    }

    public void show() {
        mDialog.show();
    }
}
