/*
 * Shows a dropdown of tag suggestions under a target view while the user types. Text given to
 * update reaches a listener through a PrevEventFilter, and that listener sends it as a
 * PostRequester.Suggest request. A non-empty reply fills the adapter and shows the popup, and an
 * empty reply hides it. Tapping a suggestion passes its text to the item-click listener and closes
 * the popup. The isClosedWindow flag is shared by hide, update, the request callback and item
 * clicks, and it keeps late replies from reopening a closed popup.
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PopularTagsPopupWindow {



    private View mTarget;
    private BaseActivity mActivity;
    private int mWidth;

    private PrevEventFilter mEventFilter;
    private PopupWindow mPopupWindow;
    private PopularTagsAdapter mAdapter;
    private DefaultEventListener<String> mOnItemClickListener;

    /**
     * Set true by hide or an item click and set false again by update with non-empty text. It is
     * checked before a request is sent and again when its reply arrives.
     */
    private boolean isClosedWindow = false;

    private PrevEventFilter.EventListener mEventListener = new PrevEventFilter.EventListener() {

        @Override
        public void onEvent(final Object event) {
            // A filtered event that arrives after the popup was closed sends no request.
            if(isClosedWindow) return;
            final Map<UUID, Object> params = new HashMap<UUID, Object>();
            params.put(PostRequester.Suggest.PARAM_TEXT, event);

            new PostRequester.Suggest(mActivity, params)
                    .req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response res) {
                            // The reply may arrive after hide or an item click, and returning here
                            // keeps it from showing the popup again.
                            if(isClosedWindow) return;
                            // An empty suggestion list closes the popup, which also sets
                            // isClosedWindow so any reply still pending is dropped.
                            if(res.nodeData.size()==0) {
                                hide();
                            } else {
                                mAdapter.setData((ArrayNode) res.nodeData);
                                mAdapter.notifyDataSetChanged();

                                try {
                                    // The window is shown first and then resized to mWidth, which
                                    // stays 0 unless setWidth ran before. A BadTokenException,
                                    // thrown when the activity window can no longer take a popup,
                                    // is logged instead of crashing.
                                    mPopupWindow.showAsDropDown(mTarget, 0, 0);
                                    mPopupWindow.update(mWidth, WindowManager.LayoutParams.MATCH_PARENT);
                                } catch(WindowManager.BadTokenException e) {
                                    Log.w(BaseWishBeenApplication.packageName, e);
                                }
                            }
                        }
                    });
        }
    };


    public PopularTagsPopupWindow(BaseActivity activity, View viewTopLayout) {
        mActivity = activity;
        mTarget = viewTopLayout;

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.popular_tags_popup_window, null);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(-1);
        // The popup is not focusable, so key input keeps going to the tag field while suggestions
        // are shown.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        ColorDrawable back = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(back);
        // This call replaces the false set above, so outside touches end up enabled.
        mPopupWindow.setOutsideTouchable(true);

        mEventFilter = new PrevEventFilter(500);
        ListView listView = (ListView)contentView.findViewById(R.id.list_suggestion);
        mAdapter = new PopularTagsAdapter();
        listView.setAdapter(mAdapter);
    }

    public void hide() {
        mPopupWindow.dismiss();
        isClosedWindow = true;
    }


    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }


    public void setOnItemClickListener(DefaultEventListener<String> listener) {
        mOnItemClickListener = listener;
    }


    public void setWidth(int width) {
        mWidth = width;
    }


    /**
     * Empty text hides the popup at once. Other text clears the closed flag and goes to the
     * filter, so the popup appears only when a suggestion reply comes back.
     */
    public void update(String text) {
        if(text.equals("")) {
            hide();
        } else {
            isClosedWindow = false;
            mEventFilter.push(mEventListener, text);
        }

    }


    /**
     * Holds suggestions in a Jackson ArrayNode read as text. It starts as an empty array, so
     * getCount is 0 before any reply.
     */
    class PopularTagsAdapter extends BaseAdapter {

        private ArrayNode mNodeTags;

        public PopularTagsAdapter() {
            mNodeTags = (new ObjectMapper()).createArrayNode();
        }

        @Override
        public int getCount() {
            return mNodeTags.size();
        }

        @Override
        public Object getItem(int position) {
            return mNodeTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused by the ListView, so each call resets the text, the tag and the click
            // listener for this position.
            if (convertView == null) {
                convertView = new SimpleListItemView(mActivity);
            }
            String itemText = mNodeTags.get(position).asText();

            ((SimpleListItemView)convertView).setText(itemText);
            convertView.setTag(itemText);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String instrument = (String)v.getTag();
                    // setOnItemClickListener must have been called before a row is clicked. The
                    // two lines after this call do what hide does.
                    mOnItemClickListener.onEvent(instrument);
                    mPopupWindow.dismiss();
                    isClosedWindow = true;

                }
            });
            return convertView;
        }

        public void setData(ArrayNode nodeTags) {
            mNodeTags = nodeTags;
        }
    }

}
