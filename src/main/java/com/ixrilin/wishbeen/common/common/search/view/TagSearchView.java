/*
 * Tag search view that shows a grid of tags instead of live suggestions. On creation it reads the
 * tagType extra from the hosting activity and fetches that type's tags from the Initializer
 * singleton. It then adds one clickable grid item per tag. Tapping a tag reports it straight to
 * mListener, while typed text is recorded only on submit through addKeywordAndResult.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.GridDefaultItemView;

public class TagSearchView extends BaseSearchView {
	public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_TAG;

	public TagSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TagSearchView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_tag_search, this, true);
		
		setRecentKeywords();
		
		// The context must be an Activity. If the intent has no tagType extra, -1 is passed on to
		// the tag lookup.
		final int tagType = ((Activity) getContext()).getIntent().getIntExtra("tagType", -1);
		
		final GridLayout layout = (FitGridLayout) findViewById(R.id.layout_cities);
		// Existing children are removed first so the grid holds only the tags loaded below.
		layout.removeAllViewsInLayout();
		
		ArrayNode data = Initializer.getInstance().postTags.getPostTagsInType(tagType);
		for (int i=0; i<data.size(); i++) {
			GridDefaultItemView tv = new GridDefaultItemView(getContext());
			final String tag = data.get(i).asText();
			// The tag string serves as both the view's tag and its visible label.
			tv.setTag(tag);
			tv.setText(tag);
			
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped tag is sent as both keyword and result with type 1, going to the
					// listener directly rather than through addKeywordAndResult.
					mListener.onResult(getSearchType(), tag, tag, 1);
				}
			});
			
			layout.addView(tv);
		}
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
		addKeywordAndResult(keyword, keyword, 2);
	}
	
	@Override
	public int getSearchType() {
		return 6;
	}
	
	@Override
	public boolean isSearching() {
		return false;
	}

	@Override
	public int getResHint() {
		return R.string.message_124;
	}
}
