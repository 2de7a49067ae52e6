/*
 * Place search box with a live suggestion list. Each non-blank keyword clears the list, shows it
 * with a single empty footer node, and sends an AutoComplete.Place request whose array replaces
 * the list on success. Both picking a suggestion and submitting text go through
 * addKeywordAndResult, which hides the list once the base call reports success. The list's
 * visibility doubles as the searching state, so isSearching is true from the start of a request
 * until something hides the list.
 */
package com.ixrilin.wishbeen.common.common.search.view;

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
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.ClickableRecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SimplePlaceSearchView extends BaseSearchView {
	public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_PLACE_SIMPLE;
	public ClickableRecyclerView mListContent;
	public SearchAdapter mSearchAdapter;
	
	public SimplePlaceSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SimplePlaceSearchView(Context context) {
		super(context);
		init();
	}
	
	private void hideSuggestionList() {
		mListContent.setVisibility(GONE);
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);
		
		// listView1 comes from view_simple_search, so the inflate above must run first or this
		// lookup finds nothing.
		mListContent = (ClickableRecyclerView) findViewById(R.id.listView1);
		LinearLayoutManager llManager = new ExtLinearLayoutManager(getContext());
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListContent.setLayoutManager(llManager);
		// A tap outside the list just closes it without recording a keyword.
		mListContent.setOnOutsideClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				hideSuggestionList();
			}
		});
		
		// Each item is labelled by its description field, the same field the click handler reads
		// back.
		mSearchAdapter = new SearchAdapter("description");
		mSearchAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
			@Override
			public void onEvent(JsonNode data) {
				String keyword = data.get("description").asText();
				// A picked suggestion is stored with its description as both keyword and result,
				// using type 0 rather than the 2 used for typed text.
				addKeywordAndResult(keyword, keyword, 0);
			}
		});
		
		mListContent.setAdapter(mSearchAdapter);
		
		setRecentKeywords();
	}
	
	@Override
	public boolean addKeywordAndResult(String keyword, String result, int searchType) {
		// The list is hidden only when the base call returns true. On false it stays open, and
		// false is passed back to the caller.
		if (super.addKeywordAndResult(keyword, result, searchType)) {
			hideSuggestionList();
			return true;
		}
		return false;
	}

	@Override
	public String getFileName() {
		return mTarget;
	}

	@Override
	public void search(String keyword) {
		// Whitespace-only input such as "   " trims to "" and only hides the list, so no request
		// is sent.
		if (keyword.trim().equals("")) {
			hideSuggestionList();
		}
		else {
			requestPlaces(keyword);
		}
	}
	
	@Override
	public void result(String keyword) {
		addKeywordAndResult(keyword, keyword, 2);
	}
	
	private void requestPlaces(String keyword) {
		// Stale results are cleared and one empty footer node is added, so until the response
		// arrives the list holds only that footer.
		mSearchAdapter.clearAll();
		mSearchAdapter.addFooterItem(new ObjectMapper().createObjectNode());
		mSearchAdapter.notifyDataSetChanged();
		
		showSuggestionList();
		
		Map<UUID, Object> mReqParam = new HashMap<UUID, Object>();
		mReqParam.put(AutoComplete.Place.PARAM_TEXT, keyword);
		// The hosting context must be a BaseActivity or this cast throws. Responses are not
		// matched to the keyword that caused them, so each success rewrites the list with whatever
		// array it carries.
		new AutoComplete.Place((BaseActivity) getContext(), mReqParam)
			.req(new Requester.OnRequestFinishListener() {
	    		@Override
	    		public void onSuccess(Response response) {
	    			// An empty array hides the list, which also makes isSearching false. Otherwise
	    			// the footer is dropped and the array, cast to ArrayNode, becomes the body.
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
		return 1;
	}
	
	private void showSuggestionList() {
		mListContent.setVisibility(VISIBLE);
	}
	
	@Override
	public boolean isSearching() {
		return mListContent.getVisibility() == View.VISIBLE;
	}

	@Override
	public int getResHint() {
		return R.string.message_009;
	}
}
