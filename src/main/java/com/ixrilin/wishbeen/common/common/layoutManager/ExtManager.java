package com.ixrilin.wishbeen.common.common.layoutManager;

import android.view.View;

/**
 * Implemented by both the grid and linear managers so callers can query either the same way.
 */
public interface ExtManager {
    // With clipToPadding off, returns the position of the first attached child (-1 if none)
    int findFirstVisibleItemPosition2();

    View getChildAt(int index);

    int getChildCount();

    int getItemCount();
}
