/*
 * Shows a horizontally scrolling strip of square image thumbnails backed by a list of Uris, with
 * one optional highlighted item and a click callback. Callers change the list through addItem or
 * setItems and rely on the adapter notifications those methods send; refreshAtPosition rebinds one
 * item with a payload that forces its image load. The inner adapter reads the host view's layout
 * height when it creates holders and uses it as each item's width and decode size. Highlight state
 * lives in highlightePosition and is read again on every bind.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageListView extends FrameLayout {

    public RecyclerView mListContent;

    public LinearLayoutManager layoutManager;
    public HorizontalImageListView.ImageListAdapter imageListAdapter;

    /**
     * -1 means no item shows the highlight overlay, since positions start at 0.
     */
    public int highlightePosition = -1;

    public List<Uri> listUri;
    public List<View> listScrapView = new ArrayList<>();

    public HorizontalImageListView(Context context) {
        super(context);
        init();
    }

    public HorizontalImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int paddingLeft = Utils.getPixelFormDp(getContext(), 15);
        int paddingRight = Utils.getPixelFormDp(getContext(), 12);

        listUri = new ArrayList<>();

        mListContent = new RecyclerView(getContext());
        mListContent.setFocusable(false);
        mListContent.setFocusableInTouchMode(false);

        // Side padding of 15dp and 12dp insets the first and last thumbnails; with padding
        // clipping off, items still draw inside that padding while scrolling.
        mListContent.setPadding(paddingLeft, 0, paddingRight, 0);
        mListContent.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mListContent.setLayoutManager(layoutManager);
        addView(mListContent);

        imageListAdapter = new HorizontalImageListView.ImageListAdapter();
        mListContent.setAdapter(imageListAdapter);
    }

    public void addItem(Uri uri) {
        listUri.add(uri);
        // The new Uri is always last, so for a list that held 3 items the insertion is reported at
        // position 3.
        imageListAdapter.notifyItemInserted(listUri.size() - 1);
    }

    public void refresh() {
        imageListAdapter.notifyDataSetChanged();
    }

    public void refreshAtPosition(int position) {
        // The non-empty payload routes the bind through the payload overload of onBindViewHolder,
        // which sets isForceRefresh for that one bind.
        imageListAdapter.notifyItemChanged(position, true);
    }

    public void setHighlightePosition(int highlightePosition) {
        this.highlightePosition = highlightePosition;
        // Every item is rebound so the old highlight is cleared and the new one drawn, then the
        // strip is scrolled to the highlighted position.
        imageListAdapter.notifyDataSetChanged();

        layoutManager.scrollToPosition(highlightePosition);
    }

    public void setItems(List<Uri> uris) {
        // Contents are copied into the existing list rather than replacing it, so the adapter
        // keeps reading the same list object.
        listUri.clear();
        listUri.addAll(uris);

        imageListAdapter.notifyDataSetChanged();
    }

    public interface OnListImageClickListener {
        void onClick(int position, Uri uri);
    }

    public void setOnListImageClickListener(OnListImageClickListener listener) {
        imageListAdapter.setOnListImageClickListener(listener);
    }

    class ImageListAdapter extends RecyclerView.Adapter {
        public int mDefaultMargin;

        public OnListImageClickListener mOnImageClickListener;

        public int parentHeight;

        public ImageListAdapter() {
            mDefaultMargin = Utils.getPixelFormDp(getContext(), 3);
            // Stable ids come from getItemId, which returns the position itself, so an item's id
            // follows its index, not its Uri.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            if (listUri == null) {
                return 0;
            } else {
                return listUri.size();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {

            // Any payload, such as the one refreshAtPosition sends, marks this bind as forced; the
            // flag is cleared right after so later plain binds of a recycled holder are not
            // forced.
            if (payloads.size() > 0) {
                ((ViewItemHolder) holder).isForceRefresh = true;
            }

            onBindViewHolder(holder, position);

            ((ViewItemHolder) holder).isForceRefresh = false;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewItemHolder viewItemHolder = (ViewItemHolder) holder;

            View v = viewItemHolder.view;
            final Uri uri = listUri.get(position);

            SimpleDraweeView mImgSpot = v.findViewById(R.id.image);

            int idx = listScrapView.indexOf(v);

            if (idx == -1) {
                listScrapView.add(v);
            } else {
                listScrapView.add(idx, v);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Width equals the host height captured in onCreateViewHolder, giving square tiles;
            // each tile gets a 3dp right margin as the gap between them.
            params.width = parentHeight;

            params.rightMargin = mDefaultMargin;
            v.setLayoutParams(params);
            // Position and Uri are stored on the view at bind time and the click handler reads
            // them back, so a click reports the values of the latest bind; clicks do nothing while
            // no listener is set.
            v.setTag(new Object[]{position, uri});
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener == null)
                        return;

                    Object[] objs = (Object[]) v.getTag();
                    mOnImageClickListener.onClick((int) objs[0], (Uri) objs[1]);
                }
            });

            v.findViewById(R.id.layout_highlight).setVisibility(GONE);
            if (highlightePosition == position) {
                v.findViewById(R.id.layout_highlight).setVisibility(VISIBLE);
            } else {
                v.findViewById(R.id.layout_highlight).setVisibility(GONE);
            }

            // The image is decoded at parentHeight by parentHeight pixels to match the tile, and
            // the force flag from this bind is passed on to displayImage.
            FrescoHelper.Builder builder = new FrescoHelper.Builder(mImgSpot, uri.toString());
            builder.setSizeOptions(new ResizeOptions(parentHeight, parentHeight));
            builder.build().displayImage(viewItemHolder.isForceRefresh);

            mImgSpot.setTag(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_detail_thumb_image, parent, false);

            // Reads the host view's layout height each time a holder is created; every later bind
            // uses this shared value for width and decode size.
            parentHeight = getLayoutParams().height;

            return new ViewItemHolder(v);
        }

        public void setOnListImageClickListener(OnListImageClickListener listener) {
            mOnImageClickListener = listener;
        }

        public class ViewItemHolder extends RecyclerView.ViewHolder {
            public View view;

            /**
             * True only during a bind driven by a payload; the payload overload sets and clears
             * it.
             */
            public boolean isForceRefresh;

            public ViewItemHolder(View view) {
                super(view);
                this.view = view;
            }
        }
    }
}
