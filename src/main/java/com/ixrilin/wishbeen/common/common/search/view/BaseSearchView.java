/*
 * Gives each search page a storage key and the shared recent-keyword flow. mTarget joins
 * getFileName with the host activity's "screen_type" extra, so one page type keeps a separate
 * history on each screen. addKeywordAndResult stores a keyword through RecentKeywordHandler,
 * redraws the list with setRecentKeywords and reports the choice to the listener that
 * CommonSearchActivity installs. setRecentKeywords routes the list's tap, delete and clear-all
 * events back into those steps. Subclasses must inflate a layout containing view_recent_keyword
 * before calling setRecentKeywords.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;
import com.ixrilin.wishbeen.common.common.search.view.sub.RecentKeywordHandler;
import com.ixrilin.wishbeen.common.common.search.view.sub.RecentKeywordView;

import java.io.Serializable;

public abstract class BaseSearchView extends FrameLayout {

    public static final int KEYWORD_TYPE_RECOMMEND = 1;
    public static final int KEYWORD_TYPE_INPUT = 2;
    public String mTarget;
    public CommonSearchResultListener mListener;

    /**
     * The context must be an Activity whose intent carries "screen_type"; without that extra,
     * toString throws. getFileName runs here, before subclass instance fields are set, so it must
     * not depend on them. The subclasses shown return static constants, which are safe to read at
     * this point.
     */
    public BaseSearchView(Context context) {
        super(context);
        Serializable screenType = ((Activity) getContext()).getIntent().getSerializableExtra("screen_type");
        mTarget = getFileName() + "_" + screenType.toString();

    }

    /**
     * For a view inflated from a layout: the storage key is made as in the one-argument
     * constructor.
     */
    public BaseSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Serializable screenType = ((Activity) getContext()).getIntent().getSerializableExtra("screen_type");
        mTarget = getFileName() + "_" + screenType.toString();
    }

    public abstract String getFileName();

    public abstract void search(String keyword);

    public abstract void result(String keyword);

    public abstract int getSearchType();

    public abstract boolean isSearching();

    public abstract int getResHint();

    /**
     * An empty keyword returns false and stores nothing. Otherwise, "Seoul" with title "Seoul" is
     * stored under mTarget, the list is redrawn, and onResult(getSearchType(), "Seoul", "Seoul",
     * keywordType) is sent. mListener must already be set.
     */
    public boolean addKeywordAndResult(String recentKeyword, String recentTitle, int keywordType) {
        if ("".equals(recentKeyword)) {
            return false;
        }

        RecentKeywordHandler.addKeyword(mTarget, recentKeyword, recentTitle, CommonSearchActivity.MAX_RECENT_KEYWORD_CNT);
        setRecentKeywords();
        mListener.onResult(getSearchType(), recentKeyword, recentTitle, keywordType);
        return true;
    }

    public final void setCommonSearchResultListener(CommonSearchResultListener mListener) {
        this.mListener = mListener;
    }

    public final void setRecentKeywords() {
        ArrayNode arrayNode = RecentKeywordHandler.getNodeKeywords(mTarget);

        RecentKeywordView ll = findViewById(R.id.view_recent_keyword);
        ll.setKeywords(arrayNode);
        ll.setListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode event) {
                // Tapping a stored entry replays its KEYWORD and TITLE as input-type keywords,
                // which also moves that entry through addKeyword again.
                String keyword = event.get("KEYWORD").asText();
                String title = event.get("TITLE").asText();
                addKeywordAndResult(keyword, title, KEYWORD_TYPE_INPUT);
            }
        }, new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer i) {
                // Removes the entry at the tapped index, then redraws so that the indices match
                // the stored list again.
                RecentKeywordHandler.remove(mTarget, i);
                setRecentKeywords();
            }
        }, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void event) {
                ((BaseActivity) getContext()).dialogs.showConfirmDialog(R.string.message_053, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        RecentKeywordHandler.removeAll(mTarget);
                        setRecentKeywords();
                    }
                });
            }
        });
    }


    /**
     * The five-argument variant also carries a location, which the caller receives as the "latLng"
     * extra.
     */
    public interface CommonSearchResultListener {
        void onResult(int searchType, String keyword, String title, int keywordType);

        void onResult(int searchType, String keyword, String title, int keywordType, LatLng latLng);
    }
}
