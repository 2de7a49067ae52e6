/*
 * Keyword search view for plans with no live lookup. It inflates the shared simple-search layout
 * and loads recent keywords. Typing does nothing, and a submitted keyword is recorded through
 * addKeywordAndResult.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;

public class PlanSearchView extends BaseSearchView {
	public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_PLAN;
	public PlanSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PlanSearchView(Context context) {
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
		// The submitted text is used as both keyword and result, with type 2, the same value the
		// other views pass for typed submissions.
		addKeywordAndResult(keyword, keyword, 2);
	}
	
	@Override
	public int getSearchType() {
		return 4;
	}
	
	@Override
	public boolean isSearching() {
		// Always false, because this view never shows a suggestion list.
		return false;
	}

	@Override
	public int getResHint() {
		return R.string.message_051;
	}

}
