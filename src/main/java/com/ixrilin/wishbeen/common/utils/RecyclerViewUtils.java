/*
 * Helpers for RecyclerView lists of Jackson nodes. One loads a page of items into an adapter that
 * keeps body and footer items and toggles an empty-state layout. Another tests whether the list
 * can still scroll. Three scroll listeners turn the layout manager's visible range into events for
 * loading more, reaching the bottom, or updating a visibility controller.
 */
package com.ixrilin.wishbeen.common.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtManager;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

public class RecyclerViewUtils {

    public static void checkAndSetListData(RecycleHFAdapter adapter, ArrayNode items, int itemSize, NoDataLayout layout) {
        checkAndSetListData(adapter, items, itemSize, layout, false);
    }

    /**
     * An itemSize of -1 skips footer handling. Otherwise an empty ObjectNode footer is added while
     * the body is still empty. It is removed when items is null or a non-append load returns fewer
     * than itemSize items, so itemSize 20 with 12 items on a first load adds the footer and clears
     * it again. Appended pages clear it only on null.
     */
    public static void checkAndSetListData(RecycleHFAdapter adapter, ArrayNode items, int itemSize, NoDataLayout noDataLayout, boolean isAppend) {

        if(noDataLayout != null)
            noDataLayout.setVisibility(View.INVISIBLE);

        if (itemSize != -1) {

            if(adapter.getBodyItems().size() == 0) {
                ObjectNode node = new ObjectMapper().createObjectNode();
                adapter.addFooterItem(node);
            }

            if(items == null || (!isAppend && items.size() < itemSize)) {
                adapter.clearFooterItems();
            }

        }

        if(items != null) {
            adapter.addBodyItems(items);
        }

        // The empty-state layout is shown only when a non-append load leaves the body empty,
        // checked after the new items were added.
        if(!isAppend && adapter.getBodyItems().size() == 0 && noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the layout manager is not linear or there is no adapter; otherwise true
     * unless the last fully visible position is the final item. With no items,
     * findLastCompletelyVisibleItemPosition gives -1 and itemCount-1 is also -1, so the result is
     * false.
     */
    public static boolean hasScroll(RecyclerView mRecyclerView) {

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if(!(layoutManager instanceof LinearLayoutManager))
            return true;

        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if(adapter == null)
            return true;

        return lastVisibleItem != adapter.getItemCount()-1;
    }

    public static class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        public int prevTotalItemCount = 0;
        public ExtManager mLayoutManager;
        public DefaultEventListener<Void> mListener;

        public OnLoadMoreListener(ExtManager layoutManager, DefaultEventListener<Void> listener) {
            mLayoutManager = layoutManager;
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition2();
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();

            // Fires once per distinct total. With 20 items, first visible 15 and 5 visible, 20 >=
            // 20 triggers and records 20. Later scrolls stay silent until the total changes, as
            // when the next page arrives.
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {

                if (prevTotalItemCount == totalItemCount)
                    return;

                prevTotalItemCount = totalItemCount;
                mListener.onEvent(null);
            }
        }

        /**
         * Call after replacing the list so that a total equal to the old one can trigger again.
         */
        public void reset() {
            prevTotalItemCount = 0;
        }
    }

    public static class OnScrollBottomListener extends RecyclerView.OnScrollListener {
        public ExtManager mLayoutManager;
        public DefaultEventListener<Boolean> mListener;

        public OnScrollBottomListener(ExtManager layoutManager, DefaultEventListener<Boolean> listener) {
            mLayoutManager = layoutManager;
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

        /**
         * Emits on every scroll. It reports true only when the end of the list is in view and the
         * last child's bottom plus its bottom margin equals the RecyclerView's bottom minus its
         * bottom padding, otherwise false. The cast assumes children use margin layout params.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int bottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition2();
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();

            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                View lastView = mLayoutManager.getChildAt(visibleItemCount-1);
                int marginBottom = ((ViewGroup.MarginLayoutParams) lastView.getLayoutParams()).bottomMargin;
                if (lastView.getBottom() + marginBottom == bottom) {
                    mListener.onEvent(true);
                    return;
                }
            }

            mListener.onEvent(false);
        }
    }

    public static class OnVisibleLayoutControlScrollListener extends RecyclerView.OnScrollListener {
        public ExtManager mLayoutManager;
        public VisibleLayoutController mVisibleLayoutController;
        public boolean isFirstTime = true;

        public OnVisibleLayoutControlScrollListener(ExtManager layoutManager, VisibleLayoutController visibleLayoutController) {
            mLayoutManager = layoutManager;
            mVisibleLayoutController = visibleLayoutController;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the first callback is ignored, since the flag is never set back to true; the
            // controller updates from the second onScrolled onward.
            if(isFirstTime) {
                isFirstTime = false;
                return;
            }

            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition2();
            View firstVisibleItemView = mLayoutManager.getChildAt(0);
            mVisibleLayoutController.setVisibility(firstVisibleItemView, firstVisibleItem);
        }
    }
}
