/*
 * Shows a paged list of cashback entries, one request per page. setParam and any my-info update
 * show the loading view and call reset, which empties the adapter and asks for page 0. After that,
 * the load-more scroll listener calls append for later pages, but only while a footer item exists.
 * reset and append share currPage and param, so param must be set before either runs. Each
 * successful response hands the page to RecyclerViewUtils, redraws the list and hides the loading
 * view.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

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
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

public class CashBacksView extends ViewPage<CashBackParam>
{
	/**
	 * Body rows are cashback JSON nodes bound into CashBackItemView; the footer row is a vertical
	 * wrapper around the inflated loading_list view.
	 */
	static class CashBacksAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode>
	{
		@Override
		public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType)
		{
			CashBackItemView cashBackItemView = new CashBackItemView(parent.getContext());
			return new RecycleHFAdapter.ViewItemHolder(cashBackItemView);
		}

		@Override
		public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType)
		{
	        LinearLayout linearLayout = new LinearLayout(parent.getContext());
	        linearLayout.setOrientation(LinearLayout.VERTICAL);
	        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
	        linearLayout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
	        return new RecycleHFAdapter.ViewItemHolder(linearLayout);
		}

		@Override
		public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode node, int i, int sectionIndex)
		{
			((CashBackItemView) holder.itemView).setData(node);
		}

		@Override
		public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder viewItemHolder, JsonNode jsonNode, int i, int sectionIndex)
		{
			// Child 0 is the loading_list view added in onCreateFooterViewHolder. It is hidden
			// first so a recycled holder does not keep an old visible state, and only an
			// ObjectNode footer item shows it again.
			View progressBar = ((ViewGroup) viewItemHolder.itemView).getChildAt(0);
			progressBar.setVisibility(View.GONE);
			if (jsonNode instanceof ObjectNode)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void addBodyItems(ArrayNode arrayNode)
		{
			super.addBodyItems(arrayNode);
		}
	}

	public CashBacksView(Context context)
	{
		super(context);
		init();
	}

	public CashBacksView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * Next page number to request; reset puts it back to 0.
	 */
	public int currPage = 0;
	
	public View rootView;
	public ExtRecyclerView listContent;
	public NoDataLayout noDataLayout;
	public ExtLinearLayoutManager layoutManager;
	public CashBacksAdapter adapter;
	public CashBackParam param;
	
	private void init()
	{
		// The layout is inflated without attaching and then added, so findViewById on this view
		// finds listView1 and layout_nodata inside it.
		rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
		this.addView(rootView);
		listContent = (ExtRecyclerView) this.findViewById(R.id.listView1);
		listContent.setItemAnimation();

		layoutManager = new ExtLinearLayoutManager(this.getBaseActivity(), 1, false);
		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(this.getBaseActivity().getTopActionBar());
		// Scroll events of the list are routed to a controller holding the activity's top action
		// bar.
		listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(this.layoutManager, visibleLayoutController));
		adapter = new CashBacksAdapter();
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
		
		noDataLayout = (NoDataLayout)findViewById(R.id.layout_nodata);
		noDataLayout.showTitle(R.string.no_payment_cashbacks);
		noDataLayout.showMessage(R.string.no_payment_cashbacks);
	}

	
	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command)
	{
		// The command is ignored; every update reloads from page 0.
		showLoadingView();
		reset();
	}

	/**
	 * Clearing the footer first makes the load-more listener skip append until a footer item is
	 * present again.
	 */
	public void reset()
	{
		adapter.clearBodyItems();
		adapter.clearFooterItems();
		currPage = 0;
		append();
	}
	
	private void append()
	{
		// Post-increment sends the current page and then advances: after reset the first call
		// sends 0 and leaves currPage at 1.
		param.setPageNum(currPage++);
		new CashBackRequester.CashBackList(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener()
		{
			@Override
			public void onSuccess(Response response)
			{
				ArrayNode arrayNode = (ArrayNode) response.nodeData;
				// The page size is read back from the request's own query parameters. It is passed
				// with the page to RecyclerViewUtils.checkAndSetListData, with false for appending
				// a waiting loading item.
				int per_page = ((Integer) response.httpQuery.getParam().get(CashBackRequester.CashBackList.PARAM_PER_PAGE)).intValue();
				boolean appendWatingLoadingItem = false;
				RecyclerViewUtils.checkAndSetListData(adapter, arrayNode, per_page, noDataLayout, appendWatingLoadingItem);
				adapter.notifyDataSetChangedWithAnimation();
				// Only the success callback is handled, so the loading view stays up until a page
				// arrives.
				hideLoadingView();
			}
		});
	}
	
	public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener)
	{
		listContent.addOnScrollListener(onScrollListener);
	}

	@Override
	public void setParam(CashBackParam param)
	{
		// param is stored before reset because reset calls append, which reads this.param.
		showLoadingView();
		this.param = param;
		reset();
	}
	
	@Override
	public void selected()
	{
		
	}
	
	public void setPaddingTop(int topPadding)
	{
		// Only the top padding changes; left, right and bottom keep their current values.
		listContent.setPadding(listContent.getPaddingLeft(), topPadding, listContent.getPaddingRight(), listContent.getPaddingBottom());
	}

    	
}
