/*
 * Spot search box built like the place search view, but it queries AutoComplete.Spot and labels
 * suggestions by their name field. A non-blank keyword clears the list, shows it with an empty
 * footer node, and replaces its contents with the response array. An empty response hides the list
 * instead. Submitted text is recorded through addKeywordAndResult unless the hosting activity's
 * screen_type extra marks the recommend screen variant, and a successful record also hides the
 * list.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.search.view.sub.SearchAdapter;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.ClickableRecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpotSearchView extends BaseSearchView {
	public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_SPOT;
	
	public ClickableRecyclerView mListContent;
	public SearchAdapter mSearchAdapter;
	
	public SpotSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpotSearchView(Context context) {
		super(context);
		init();
	}
	
	@Override
	public boolean addKeywordAndResult(String keyword, String result, int searchType) {
		// The list closes only when the base call succeeds. On false it stays visible and false is
		// returned.
		if (super.addKeywordAndResult(keyword, result, searchType)) {
			hideSuggestionList();
			return true;
		}
		return false;
	}
	
	private void hideSuggestionList() {
		mListContent.setVisibility(GONE);
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);
		
		// The RecyclerView lives in view_simple_search, so the layout must already be inflated
		// when this lookup runs.
		mListContent = (ClickableRecyclerView) findViewById(R.id.listView1);
		LinearLayoutManager llManager = new ExtLinearLayoutManager(getContext());
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListContent.setLayoutManager(llManager);
		// Tapping outside the suggestions hides them without recording anything.
		mListContent.setOnOutsideClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				hideSuggestionList();
			}
		});
		
		// Suggestion rows show each node's name field.
		mSearchAdapter = new SearchAdapter("name");
		mSearchAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
			@Override
			public void onEvent(JsonNode data) {
				data.get("id").asText();
				data.get("name").asText();
				((Activity) getContext()).getIntent();
			}
		});
		
		mListContent.setAdapter(mSearchAdapter);
		
		setRecentKeywords();
	}

	@Override
	public String getFileName() {
		return mTarget;
	}

	@Override
	public void search(String keyword) {
		// Blank or whitespace-only input hides the list and sends no request.
		if (keyword.trim().equals("")) {
			hideSuggestionList();
		}
		else {
			requestSpot(keyword);
		}
	}
	
	@Override
	public void result(String keyword) {
		// The context must be an Activity. When its intent's screen_type equals the
		// RecommendActivity simple name plus "_1", the submitted text is dropped. Any other value
		// records it with type 2.
		if (((Activity) getContext()).getIntent().getSerializableExtra("screen_type").equals(RecommendActivity.class.getSimpleName()+"_"+1)) {
			return;
		}
		else
			addKeywordAndResult(keyword, keyword, 2);
	}
	
	private void requestSpot(String keyword) {
		// The list is emptied and given one empty footer node, so only that footer shows while the
		// request is pending.
		mSearchAdapter.clearAll();
		mSearchAdapter.addFooterItem(new ObjectMapper().createObjectNode());
		mSearchAdapter.notifyDataSetChanged();
		
		showSuggestionList();
		
		Map<UUID, Object> mReqParam = new HashMap<UUID, Object>();
		mReqParam.put(AutoComplete.Spot.PARAM_TEXT, keyword);
		// The hosting context must be a BaseActivity for this cast. Every successful response
		// rewrites the list, whichever keyword it answers.
		new AutoComplete.Spot((BaseActivity) getContext(), mReqParam)
			.req(new Requester.OnRequestFinishListener() {
	    		@Override
	    		public void onSuccess(Response response) {
	    			// Zero results hide the list, which turns isSearching false. Otherwise the
	    			// footer is replaced by the response array cast to ArrayNode.
	    			if (response.nodeData.size() == 0)
	    				hideSuggestionList();
	    			else {
				    	mSearchAdapter.clearAll();
				    	mSearchAdapter.addBodyItems((ArrayNode) response.nodeData);
				    	mSearchAdapter.notifyDataSetChanged();
	    			}
				}
			});
	}
	
	@Override
	public int getSearchType() {
		return 3;
	}
	
	private void showSuggestionList() {
		mListContent.setVisibility(VISIBLE);
	}
	
	@Override
	public boolean isSearching() {
		// Searching means the suggestion list is currently visible.
		return mListContent.getVisibility() == VISIBLE;
	}

	@Override
	public int getResHint() {
		return R.string.message_011;
	}
}
