/*
 * Keyword search view for users with no live lookup. It inflates the shared simple-search layout
 * and loads recent keywords. Typing triggers nothing, and submitting a keyword records it via
 * addKeywordAndResult.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;

public class UserSearchView extends BaseSearchView {
	public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_USER;
	public UserSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public UserSearchView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);
		setRecentKeywords();
	}

	@Override
	public String getFileName() {
		return mTarget;
	}

	@Override
	public void search(String keyword) {
	}
	
	@Override
	public void result(String keyword) {
		// The submitted text becomes both keyword and result, passed with type 2.
		addKeywordAndResult(keyword, keyword, 2);
	}
	
	@Override
	public int getSearchType() {
		return 5;
	}
	
	@Override
	public boolean isSearching() {
		// Always false, because no suggestion list is ever shown here.
		return false;
	}

	@Override
	public int getResHint() {
		return R.string.message_052;
	}
}
