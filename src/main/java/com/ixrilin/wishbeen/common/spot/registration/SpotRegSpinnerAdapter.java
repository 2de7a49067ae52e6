/*
 * A key/text spinner adapter for spot registration that draws the placeholder item, the one whose
 * key is empty, in a color that setWarning and clearWarning switch between a warning and a default
 * resource. Every other item uses the default font color.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;

import org.apache.commons.lang3.StringUtils;

public class SpotRegSpinnerAdapter extends SpinnerKeyTextAdapter {

    /**
     * Holds a color resource id, not a resolved color, and it applies only to the empty-key item.
     */
    public int emptyColor;

    public SpotRegSpinnerAdapter(Context context){
        super(context);
        super.mResItemLayoutId = R.layout.spinner_item_spot_reg;
        emptyColor = R.color.font_default_02;
    }

    public void setWarning() {
        emptyColor = R.color.font_warn;
        // Notifying makes the spinner redraw, so the new color shows at once.
        notifyDataSetChanged();
    }

    public void clearWarning() {
        emptyColor = R.color.font_default_02;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = super.getView(position, convertView, parent);

        // an empty key marks the placeholder item
        String key = (String)getItem(position);
        TextView txtName = result.findViewById(R.id.txt_text);
        if(StringUtils.isEmpty(key)) {
            txtName.setTextColor(ContextCompat.getColor(txtName.getContext(), emptyColor));
        } else {
            txtName.setTextColor(ContextCompat.getColor(txtName.getContext(), R.color.font_default));
        }

        return result;
    }
}
