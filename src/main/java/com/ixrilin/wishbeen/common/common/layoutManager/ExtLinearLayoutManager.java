/*
 * A vertical-by-default LinearLayoutManager that adds extra layout space, which can be cleared
 * automatically after one pass. It also calls a listener after each layout that completes, and
 * logs and swallows IndexOutOfBoundsException during layout. Saved scroll state is restored only
 * when setSaveState(true) was called.
 */
package com.ixrilin.wishbeen.common.common.layoutManager;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class ExtLinearLayoutManager extends LinearLayoutManager implements ExtManager {

    /**
     * This value is returned unchanged by getExtraLayoutSpace on every pass until it is changed or
     * cleared.
     */
    public int extraLayoutSpace = 0;
    public boolean isReadyToClear = false;
    public Context context;

    /**
     * This defaults to false, so by default onSaveInstanceState returns null.
     */
    public boolean mIsSaveState;

    public DefaultEventListener<Void> mOnLayoutFinishedListener;

    public ExtLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public ExtLinearLayoutManager(Context context) {
        // The value 1 is LinearLayoutManager.VERTICAL, and items are not laid out in reverse.
        super(context, 1, false);
        this.context = context;
    }

    // The extra space is reset after the next layout pass
    public void setExtraLayoutSpaceWithClearAfterLoading(int space) {
        isReadyToClear = true;
        this.extraLayoutSpace = space;
    }

    @Override
    public int findFirstVisibleItemPosition2() {
        if (getClipToPadding() == false) {
            View firstVisibleChild = getChildAt(0);
            int position = (firstVisibleChild == null) ? -1 : getPosition(firstVisibleChild);
            return position;
        } else {
            return super.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
            // The extra space is read during this call, so it must be cleared only afterwards. If
            // this throws, the flag and space stay set, and the next pass uses them again.
            super.onLayoutChildren(recycler, state);

            // isReadyToClear is set back to false once the extra space is cleared, so extra space
            // set directly later is kept.
            if (isReadyToClear) {
                extraLayoutSpace = 0;
                isReadyToClear = false;
            }

            if (mOnLayoutFinishedListener != null) {
                // The listener always receives null, and it is skipped when layout throws.
                mOnLayoutFinishedListener.onEvent(null);
            }
        } catch (IndexOutOfBoundsException ex) {
            // The exception is only logged, so the list keeps whatever the failed pass left.
            Log.e("exception", "recycle view IndexOutOfBoundsException.");
        }
    }

    public void setOnLayoutFinished(DefaultEventListener<Void> event) {
        mOnLayoutFinishedListener = event;
    }

    public void setSaveState(boolean isSaveState) {
        this.mIsSaveState = isSaveState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return mIsSaveState ? super.onSaveInstanceState() : null;
    }
}
