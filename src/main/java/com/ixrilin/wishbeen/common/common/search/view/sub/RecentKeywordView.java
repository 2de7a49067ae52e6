/*
 * Renders a JSON array of recent keywords, each entry carrying TITLE and DATE_TIME, as one
 * SearchListItemView row inside the inflated view_recent_keyword layout, showing the title and an
 * MM.dd date. Row taps, row delete taps and the delete-all button are forwarded to the three
 * listeners handed to setListener. The item listener gets the row's JsonNode and the delete
 * listener gets its position in the array. The whole view hides itself when the array is empty.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.view.SearchListItemView;

import java.util.Date;

public class RecentKeywordView extends FrameLayout
{
    public ViewGroup mLayoutItems;
    public DefaultEventListener<Void> mOnDeleteAllListener;

    /**
     * inflate with this as root returns this view itself, so hiding mViewContent hides the whole
     * component, not just a child.
     */
    public View mViewContent;

    public View mBtnDeleteAll;

    public RecentKeywordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DefaultEventListener<JsonNode> mOnItemClickListener;
    public DefaultEventListener<Integer> mOnItemDeleteListener;

    public RecentKeywordView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        mViewContent = LayoutInflater.from(getContext()).inflate(R.layout.view_recent_keyword, this);

        mBtnDeleteAll = findViewById(R.id.btn_delete_all);

        mLayoutItems = (ViewGroup) findViewById(R.id.layout_items);
        mLayoutItems.removeAllViewsInLayout();
        setDeleteAllListener();
    }

    /**
     * Runs once from init, when no listener is set yet and so it does nothing, and again from
     * setListener; the button is wired only when both it and the listener exist.
     */
    private void setDeleteAllListener()
    {
        if (mBtnDeleteAll != null && mOnDeleteAllListener != null)
        {
            mBtnDeleteAll.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mOnDeleteAllListener.onEvent(null);
                }
            });
        }
    }

    public void setKeywords(ArrayNode keywords)
    {
        mLayoutItems.removeAllViewsInLayout();
        if (keywords.size() == 0)
        {
            mViewContent.setVisibility(View.GONE);
            return;
        }
        else
        {
            mViewContent.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < keywords.size(); i++)
        {
            JsonNode item = keywords.get(i);

            final String title = item.get("TITLE").asText();
            long mTimeInMillis = item.get("DATE_TIME").asLong();

            Date date = new Date(mTimeInMillis);

            String strDate = DateUtils.getDate(getContext(), date, "MM.dd");

            SearchListItemView view = new SearchListItemView(getContext());
            view.setText(title);
            view.setText2(strDate);
            // The row's position i is bound here, so the delete listener learns which entry of
            // keywords was tapped; mOnItemDeleteListener must be set by the time a row is deleted.
            view.setOnDeleteListener(new DefaultEventListener<Integer>()
            {
                @Override
                public void onEvent(Integer integer)
                {
                    mOnItemDeleteListener.onEvent(integer);
                }
            }, i);
            // The click handler reads the node back from the tag, so the whole entry, not just its
            // title, reaches the item listener.
            view.setTag(item);
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    JsonNode nodeItem = (JsonNode) v.getTag();
                    mOnItemClickListener.onEvent(nodeItem);
                }
            });

            // Every row but the last shows its divider line.
            if (i != keywords.size() - 1)
            {
                view.showLine(true);
            }
            mLayoutItems.addView(view);
        }
    }

    public void setListener(DefaultEventListener<JsonNode> onItemClickListener, DefaultEventListener<Integer> onItemDeleteListener, DefaultEventListener<Void> onDeleteAllListener)
    {
        mOnItemClickListener = onItemClickListener;
        mOnItemDeleteListener = onItemDeleteListener;
        mOnDeleteAllListener = onDeleteAllListener;
        setDeleteAllListener();
    }
}
