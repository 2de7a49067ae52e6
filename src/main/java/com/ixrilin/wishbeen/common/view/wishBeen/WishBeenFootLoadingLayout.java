package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;

/**
 * List footer that shows the loading spinner of R.layout.loading_list across the list width
 * while the next page loads.
 */
public class WishBeenFootLoadingLayout extends FrameLayout {

    public WishBeenFootLoadingLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.loading_list, this, true);
    }
}
