/*
 * Scroll-wheel list that shows strings and snaps to a row when scrolling stops. setData() installs
 * the adapter and registers the view as its own scroll listener. On idle, onScrollStateChanged
 * picks the row nearest the top edge, snaps to it through a throttled setSelection() and reports
 * centerPos + 2 as the selected position. Each accepted selection posts a message whose handler
 * marks a middle row's text as selected, retrying every 100 ms until the children exist. Any
 * non-idle scroll state clears that mark on all visible rows.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.view.ExtListView;

import java.util.ArrayList;

public class WishbeenPicker extends ExtListView implements AbsListView.OnScrollListener {


    public OnPickerSelectedListener mOnPickerSelectedListener;
    public PickerAdapter mAdapter;
    public Context mContext;
    /**
     * Time of the last accepted setSelection(), from SystemClock.elapsedRealtime().
     * onScrollStateChanged compares it before and after a snap to learn whether the snap was
     * accepted.
     */
    public long selectionTime = 0;
    /**
     * Minimum gap in ms between accepted setSelection() calls.
     */
    public final long interval = 100;


    /**
     * Runs updateFocusedItem() on the thread that created the view, after the list has had a
     * chance to lay out its new rows.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            updateFocusedItem();

            return false;
        }
    });



    public WishbeenPicker(Context context) {
        super(context);
        init(context);
    }

    public WishbeenPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WishbeenPicker(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init(context);
    }

    /**
     * 초기화
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
    }

    /**
     * Must be called before any scroll ends, since onScrollStateChanged reads mAdapter; the
     * adapter keeps a reference to the given list.
     */
    public void setData(ArrayList<String> list) {

        mAdapter = new PickerAdapter(list);
        setAdapter(mAdapter);
        setOnScrollListener(this);

    }

    /**
     * The highlighted row is child index 2, or index 3 when the first child's middle is above the
     * top edge, meaning that row is more than half scrolled out. Any failure, such as a missing
     * child or tag, is caught and the update is tried again later.
     */
    private void updateFocusedItem() {

        int centerPos = 2;

        try{
            View childView = getChildAt(0);
            // getHeight() / 2 is integer division, so a 45-pixel row adds 22.
            float centerY = childView.getY() + childView.getHeight() / 2;
            if (centerY < 0) {
                centerPos = 3;
            }

            View child = getChildAt(centerPos);
            PickerAdapter.BaseViewHolder H = (PickerAdapter.BaseViewHolder) child.getTag();
            H.txtItem.setSelected(true);
        }catch(Exception e){
            //0.1초 후 재시도.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    public class PickerAdapter extends BaseAdapter {

        public ArrayList<String> mItems;

        public PickerAdapter(ArrayList<String> items) {
            mItems = items;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mItems.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BaseViewHolder H = null;
            View v = null;

            // Rows are inflated once and then recycled. The holder stored as each row's tag is
            // what updateFocusedItem() and onScrollStateChanged() read back.
            if (convertView == null) {

                H=new BaseViewHolder();

                LayoutInflater inflater = LayoutInflater.from(mContext);

                View mainLayout = inflater.inflate(
                        R.layout.view_date_picker_item, null);
                H.txtItem = (TextView)mainLayout.findViewById(R.id.tv_item);
                mainLayout.setTag(H);

                v = mainLayout;
            } else {

                H=(BaseViewHolder) convertView.getTag();
                v = convertView;
            }

            H.txtItem.setText(mItems.get(position));

            // The position is stored as the text view's own tag, separate from the holder kept on
            // the row.
            H.txtItem.setTag(position);

            return v;
        }

        public  class  BaseViewHolder{
            public TextView txtItem;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Example: first visible position 10, with its 30-pixel row at y = −20, has its centre at
        // −5, so centerPos becomes 11. With 15 items, 11 + 4 ≥ 15 moves it back to 10.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            int pos = getFirstVisiblePosition();

            int centerPos = pos;

            View childView = view.getChildAt(0);
            float centerY = childView.getY() + childView.getHeight() / 2;

            if (centerY < 0) {
                centerPos = pos + 1;
            }
            // When at most four items remain from centerPos to the end, the snap moves up one row.
            if (centerPos + 4 >= mAdapter.getCount()){
                centerPos -= 1;
            }



            // setSelection() may drop the call inside its 100 ms throttle. The listener is told
            // only if selectionTime changed, so a dropped snap reports nothing.
            long lastSelectionTime = selectionTime;
            setSelection(centerPos);


            if (mOnPickerSelectedListener != null && selectionTime != lastSelectionTime) {
                mOnPickerSelectedListener.OnSelectedPosition(centerPos + 2);
            }
        } else {
            // While dragging or flinging, the selected mark is cleared from every visible row, so
            // it reappears only after the next accepted snap.
            int pos = view.getChildCount();

            for(int i = 0; i < pos; i++){
                View child = view.getChildAt(i);
                PickerAdapter.BaseViewHolder H = (PickerAdapter.BaseViewHolder) child.getTag();
                H.txtItem.setSelected(false);
            }
        }

    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    public void setOnPickerSelectedListener(
            OnPickerSelectedListener onPickerSelectedListener) {
        mOnPickerSelectedListener = onPickerSelectedListener;
    }

    public interface OnPickerSelectedListener {
        public abstract void OnSelectedPosition(int pos);
    }



    @Override
    public void setSelection(int position) {

        long checkTime = SystemClock.elapsedRealtime();
        if(checkTime-selectionTime > interval){
            selectionTime = checkTime;

            super.setSelection(position);

            handler.sendEmptyMessage(0);
        }

    }


}
