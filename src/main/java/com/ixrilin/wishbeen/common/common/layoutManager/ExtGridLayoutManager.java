/*
 * A GridLayoutManager that can report the first item position from the first attached child, and
 * that saves no state. Because of that, a restored list starts back at the top.
 */
package com.ixrilin.wishbeen.common.common.layoutManager;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

public class ExtGridLayoutManager extends GridLayoutManager implements ExtManager {

    public ExtGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public int findFirstVisibleItemPosition2() {
        // When padding is not clipped, this returns the adapter position of child index 0 instead
        // of using the superclass visibility check. It returns -1 when no children are attached.
        if (getClipToPadding() == false) {
            View firstVisibleChild = getChildAt(0);
            int position = (firstVisibleChild == null) ? -1 : getPosition(firstVisibleChild);
            return position;
        } else {
            return super.findFirstVisibleItemPosition();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // null을 리턴하면, 스크롤 위치가 Top으로 초기화 됨
        return null;
    }
}
