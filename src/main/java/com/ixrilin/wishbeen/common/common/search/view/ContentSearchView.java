/*
 * Plain text search page with no live suggestions: search ignores input and isSearching is always
 * false, so back never consumes the key here. result stores the typed text as both keyword and
 * title and reports it as SEARCH_TYPE_TEXT.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;

public class ContentSearchView extends BaseSearchView {
    /**
     * This static field hides the inherited mTarget. It holds only the file name; the full storage
     * key, which includes the screen type, stays in the superclass field.
     */
    public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_CONTENT;

    public ContentSearchView(Context context) {
        super(context);
        init();
    }

    public ContentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);
        // Must follow the inflate, because setRecentKeywords looks up view_recent_keyword in this
        // layout.
        setRecentKeywords();
    }

    @Override
    public String getFileName() {
        return mTarget;
    }

    @Override
    public int getResHint() {
        return R.string.message_124;
    }

    @Override
    public void search(String keyword) {

    }

    @Override
    public void result(String keyword) {
        addKeywordAndResult(keyword, keyword, KEYWORD_TYPE_INPUT);
    }

    @Override
    public int getSearchType() {
        return CommonSearchActivity.SEARCH_TYPE_TEXT;
    }

    @Override
    public boolean isSearching() {
        return false;
    }
}
