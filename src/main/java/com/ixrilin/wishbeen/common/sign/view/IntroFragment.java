/*
 * Fills one intro pager page: it inflates the item layout and sets the background image, short
 * text and long text from the "resources" int array argument.
 */
package com.ixrilin.wishbeen.common.sign.view;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class IntroFragment extends Fragment {
    public static final String KEY_POSITION = "position";
    public static final String KEY_RES = "resources";

    public ImageView mBgView;
    public TextView mTvShortDesc;
    public TextView mTvLongDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_signin_pager_item, container, false);

        mBgView = (ImageView) rootView.findViewById(R.id.iv_bg);
        mTvShortDesc = (TextView) rootView.findViewById(R.id.tv_short_desc);
        mTvLongDesc = (TextView) rootView.findViewById(R.id.tv_long_desc);

        // The array order is [0] drawable, [1] short text string resource, [2] long text string
        // resource, so it needs at least three entries.
        int[] intArray = getArguments().getIntArray(KEY_RES);
        int position = getArguments().getInt(KEY_POSITION);

        mBgView.setImageResource(intArray[0]);
        mTvShortDesc.setText(intArray[1]);
        mTvLongDesc.setText(intArray[2]);

        return rootView;
    }
}
