/*
 * Loads point history a page at a time for a WishBeenPointParam and shows it in a recycler list
 * whose footer row holds a loading spinner. setParam and my-info broadcasts both go through reset,
 * which empties the adapter, returns to page 0, bumps a generation counter and requests the first
 * page. append requests the page in currPage, and its callback drops any reply from before the
 * latest reset. Each reply, with the page size read from its request, goes to
 * RecyclerViewUtils.checkAndSetListData. The load-more listener calls append only while the footer
 * holds an item.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

/**
 * Paged list of point history entries. A new param or a my-info broadcast, such as the one sent
 * after an account transfer, restarts it from page 0, and scrolling near the end loads the next
 * page only while a footer item remains.
 */
public class WishBeenPointsView extends ViewPage<WishBeenPointParam>
{
	/**
	 * The body rows are point entries drawn by WishBeenPointItemView, and the footer row holds the
	 * loading_list spinner.
	 */
	static class WishBeenPointsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode>
	{
		@Override
		public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType)
		{
			WishBeenPointItemView wishBeenPointItemView = new WishBeenPointItemView(parent.getContext());
			return new RecycleHFAdapter.ViewItemHolder(wishBeenPointItemView);
		}

		@Override
		public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType)
		{
			LinearLayout linearLayout = new LinearLayout(parent.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the list width.
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			linearLayout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
			return new RecycleHFAdapter.ViewItemHolder(linearLayout);
		}

		@Override
		public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode node, int i, int sectionIndex)
		{
			((WishBeenPointItemView) holder.itemView).setData(node);
		}

		@Override
		public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder viewItemHolder, JsonNode jsonNode, int i, int sectionIndex)
		{
			// Child 0 is the loading_list view added in onCreateFooterViewHolder. It is shown only
			// for an ObjectNode footer item, and any other footer node hides it.
			View progressBar = ((ViewGroup) viewItemHolder.itemView).getChildAt(0);
			progressBar.setVisibility(View.GONE);
			if (jsonNode instanceof ObjectNode)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public WishBeenPointsView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Number of the next page to request. append sends it and then increments it.
	 */
	public int currPage = 0;

	/**
	 * Counts resets. append captures the value so that replies to requests sent before the latest
	 * reset are ignored. For example, page 3 is pending at 1, reset moves the count to 2, and the
	 * reply tagged 1 is dropped.
	 */
	private int requestGeneration = 0;

	public View rootView;
	public ExtRecyclerView listContent;
	public NoDataLayout noDataLayout;
	public ExtLinearLayoutManager layoutManager;
	public WishBeenPointsAdapter adapter;
	public WishBeenPointParam param;

	private void init()
	{
		rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
		this.addView(rootView);
		listContent = (ExtRecyclerView) this.findViewById(R.id.listView1);
		listContent.setItemAnimation();

		layoutManager = new ExtLinearLayoutManager(this.getBaseActivity(), 1, false);
		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(this.getBaseActivity().getTopActionBar());
		// The first scroll listener hands scrolling to a controller that holds the activity's top
		// action bar; the second one drives paging.
		listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(this.layoutManager, visibleLayoutController));
		adapter = new WishBeenPointsAdapter();
		listContent.setAdapter(adapter);
		listContent.setLayoutManager(layoutManager);
		listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(this.layoutManager, new DefaultEventListener<Void>() {
			@Override
			public void onEvent(final Void event) {
				// an empty footer means there is nothing more to load
				if (adapter.getFooterItems().size() == 0) {
					return;
				}
				append();
			}
		}));

		noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
		noDataLayout.showTitle(R.string.no_wishbeen_points);
		noDataLayout.showMessage(R.string.no_wishbeen_points);
	}


	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command)
	{
		showLoadingView();
		reset();
	}

	/**
	 * Clearing the footer before append also keeps the load-more listener from firing while the
	 * first page is pending.
	 */
	public void reset()
	{
		adapter.clearBodyItems();
		adapter.clearFooterItems();
		currPage = 0;
		requestGeneration++;
		append();
	}

	private void append()
	{
		final int generation = requestGeneration;
		// The request carries the current page, and currPage moves on at once, so a second append
		// before the reply asks for the next page rather than the same one.
		param.setPageNum(currPage++);
		new WishBeenPointRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener()
		{
			@Override
			public void onSuccess(Response response)
			{
				if (generation != requestGeneration)
				{
					return;
				}
				ArrayNode arrayNode = (ArrayNode) response.nodeData;
				// The page size is read back from the request's own params.
				int per_page = ((Integer) response.httpQuery.getParam().get(WishBeenPointRequester.List.PARAM_PER_PAGE)).intValue();
				RecyclerViewUtils.checkAndSetListData(adapter, arrayNode, per_page, noDataLayout, false);
				// hideLoadingView here ends the spinner started by setParam or onMyInfoUpdated,
				// and only a successful reply of the current generation reaches it.
				adapter.notifyDataSetChangedWithAnimation();
				hideLoadingView();
			}
		});
	}

	/**
	 * param must be set before reset runs, because append reads it.
	 */
	@Override
	public void setParam(WishBeenPointParam param)
	{
		// The spinner is shown before reset so that it covers the wait for the first page.
		showLoadingView();
		this.param = param;
		reset();
	}

	/**
	 * Selecting the page starts no loading; only setParam and the my-info broadcast start it.
	 */
	@Override
	public void selected()
	{

	}
}
