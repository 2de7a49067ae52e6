/*
 * Builds a budget summary screen for one travel plan. It loads the plan JSON either through a
 * network request or from local storage, depending on an intent flag. It then flattens the plan's
 * per-day events into day headers and cost rows, and keeps running totals per cost usage. onCreate
 * prepares the list and then calls setBudgetData, which runs extractBudgetItems and extractCosts
 * before passing totals and rows to the adapter. Both extraction methods append to the shared
 * mNodeBudgetItems and mNodeCostPerUsage without resetting them, so a second run would repeat rows
 * and double the totals.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.view.adapter.BudgetListAdapter;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.UUID;

public class BudgetActivity extends BaseActivity {

	/**
	 * Flat row list for the adapter body, in plan order: a day header for each day, followed by
	 * that day's events that kept at least one cost.
	 */
	public ArrayNode mNodeBudgetItems = new ObjectMapper().createArrayNode();
	/**
	 * Totals indexed by a cost's moneyUsage value; onCreate pre-fills eight 0.0 slots before any
	 * cost is summed.
	 */
	public ArrayNode mNodeCostPerUsage = new ObjectMapper().createArrayNode();
	/**
	 * Plan JSON; extraction reads its "events" array (one array of events per day) and its
	 * "startDay" string.
	 */
	public JsonNode mNodePlan;

	public ExtRecyclerView mListContent;

	public BudgetListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A value of 1 loads the plan from the server by planId and 2 reads the stored copy; any
		// other value, including the default -1, loads nothing and leaves the loading view up.
		int onOffType = intent.getIntExtra("onOffType", -1);
		String planId = intent.getStringExtra("planId");

		// 항목에 대한 합계를 초기화 한다.
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);
		mNodeCostPerUsage.add(0.0d);

		setContentView(R.layout.wrapper_recycler_view);
		setActionBar();

		mAdapter = new BudgetListAdapter();

		/********************************
		 * mListContent
		 ********************************/
		{
			mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
			// Only the bottom padding is zeroed; the other three sides are kept as the layout set
			// them.
			mListContent.setPadding(mListContent.getPaddingLeft(), mListContent.getPaddingTop(),
									mListContent.getPaddingRight(), 0);
			ExtLinearLayoutManager layoutMgr = new ExtLinearLayoutManager(this);
			// vertical
			layoutMgr.setOrientation(ExtLinearLayoutManager.VERTICAL);
			mListContent.setLayoutManager(layoutMgr);

			// The top action bar is registered with this controller, and the controller is given
			// to the scroll listener attached below.
			VisibleLayoutController visibleCtrl = new VisibleLayoutController();
			WishBeenActionBar actionBar = getBaseActivity().getTopActionBar();
			visibleCtrl.addVisibleLayout(actionBar);

			mListContent.setAdapter(mAdapter);

			RecyclerViewUtils.OnVisibleLayoutControlScrollListener onScrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutMgr,
																											 visibleCtrl);
			mListContent.addOnScrollListener(onScrollListener);
		}

		// Shown for both load paths; only setBudgetData hides it again.
		showLoadingView();
		if (onOffType == 1) {
			HashMap<UUID, Object> params = new HashMap<>();
			params.put(PlanRequester.Detail.PARAM_ID, planId);
			// The request runs asynchronously, so the list is filled only in onSuccess, after
			// onCreate has returned.
			new PlanRequester.Detail(this, params).req(new Requester.OnRequestFinishListener() {

				@Override
				public void onSuccess(Response response) {
					mNodePlan = response.nodeData;
					setBudgetData();
				}

			});

		} else if (onOffType == 2) {
			// The stored-plan path builds the list synchronously inside onCreate.
			mNodePlan = WishBeenUtils.getStoredPlan(planId);
			setBudgetData();
		}
	}

	private void setActionBar() {

		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_total_budget);
	}

	private void setBudgetData() {

		// Both the totals and the rows are filled before the adapter receives them.
		extractBudgetItems();

		mAdapter.addHeaderItem(mNodeCostPerUsage);
		mAdapter.addBodyItems(mNodeBudgetItems);

		mAdapter.notifyDataSetChanged();

		mListContent.setVisibility(View.VISIBLE);
		hideLoadingView();
	}

	/**
	 * For each day index i, adds a TYPE_DAY header dated startDay plus i days in the current
	 * locale, then one row candidate per event carrying "day" i and "index" j; e.g. three day
	 * arrays give headers for startDay, +1 and +2.
	 */
	public void extractBudgetItems() {

		JsonNode nodeEvents = mNodePlan.get("events");
		String strPlanStartDayStr = mNodePlan.get("startDay").asText();
		for (int i = 0; i < nodeEvents.size(); i++) {

			ObjectNode nodeBudgetItem = new ObjectMapper().createObjectNode();
			nodeBudgetItem.put("type", BudgetListAdapter.TYPE_DAY);
			nodeBudgetItem.put("date", WishBeenUtils.getStrPlanDay(WishBeenUtils.addDays(WishBeenUtils.getDateFromPlanDateStr(strPlanStartDayStr), i),
																   Initializer.getInstance().locale.getCurrentLocale()));
			mNodeBudgetItems.add(nodeBudgetItem);

			JsonNode nodeDayEvent = nodeEvents.get(i);
			for (int j = 0; j < nodeDayEvent.size(); j++) {

				ObjectNode nodeData = new ObjectMapper().createObjectNode();
				nodeData.put("day", i);
				nodeData.put("index", j);
				JsonNode nodeOneEvent = nodeDayEvent.get(j);
				JsonNode nodeTransportations = nodeOneEvent.get("transportations");

				// 이동인 경우.
				if (nodeTransportations != null) {
					nodeData.put("type", BudgetListAdapter.TYPE_DAY_CONTENT_TRANS);

					ArrayNode nodeCost = new ObjectMapper().createArrayNode();
					String strFrom = "";
					String strTo = "";
					for (int k = 0; k < nodeTransportations.size(); k++) {

						JsonNode nodeTransportation = nodeTransportations.get(k);
						if (k == 0) {
							strFrom = nodeTransportation.get("from").asText();
						}
						if (k == nodeTransportations.size() - 1) {
							strTo = nodeTransportation.get("to").asText();
						}
						// Each leg's cost object is taken from the plan itself, so writing
						// "detail" from the leg's memo changes the object inside mNodePlan.
						ObjectNode objCosts = (ObjectNode) nodeTransportation.get("cost");
						if (objCosts != null) {
							objCosts.put("detail", nodeTransportation.path("memo").asText());
							nodeCost.add(objCosts);
						}
					}

					nodeData.put("from", strFrom);
					nodeData.put("to", strTo);
					extractCosts(nodeCost, nodeData);
				}
				// 관광(여행지) 인 경우.
				else {

					// 구글의 이동정보는 여기서 취급하지 않음.
					if (nodeOneEvent.get("type").asText().equals("google-transportation"))
						continue;

					// Events without notes are skipped; type and name are set only if some note
					// has costs, and with no costs extractCosts adds no row.
					JsonNode nodeNotes = nodeOneEvent.get("notes");
					if (nodeNotes == null)
						continue;

					ArrayNode nodeCost = new ObjectMapper().createArrayNode();
					for (int k = 0; k < nodeNotes.size(); k++) {

						// Costs from every note of the event are joined into one list before
						// extraction.
						ArrayNode noteCosts = (ArrayNode) nodeNotes.get(k).get("costs");
						if (noteCosts != null) {
							nodeCost.addAll(noteCosts);
							nodeData.put("type", BudgetListAdapter.TYPE_DAY_CONTENT_SPOT);
							nodeData.put("name", nodeOneEvent.get("name").asText());
						}
					}
					extractCosts(nodeCost, nodeData);
				}
			}
		}
	}

	/**
	 * Turns raw costs into display entries, keeping only those with a nonzero converted amount or
	 * a non-empty detail. The first kept cost attaches a new "costs" array to nodeData and appends
	 * nodeData to the rows, so an event is listed once and only if something is kept; e.g. [0
	 * without note, 1200 with note] skips the first and the second creates the row.
	 */
	private void extractCosts(ArrayNode nodeCost,
							  ObjectNode nodeData) {

		ArrayNode nodeCostItems = null;

		int nCostCntInfo = 0;

		for (int i = 0; i < nodeCost.size(); i++) {

			JsonNode nodeOneCost = nodeCost.get(i);
			String strMoney = nodeOneCost.get("money").asText();

			Integer moneyType = nodeOneCost.get("moneyType").asInt();
			String strCurrencyName = Initializer.getInstance().currencies.getCurrencyName(moneyType);

			String strNote = nodeOneCost.path("detail").asText();

			// The converted amount is what gets summed into the totals, while the row shows the
			// original amount.
			double dCostFromCurrencyToUsd = Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(strMoney, moneyType);

			if (dCostFromCurrencyToUsd != 0.0d || !org.apache.commons.lang3.StringUtils.isEmpty(strNote)) {
				if (nCostCntInfo == 0) {
					nodeCostItems = new ObjectMapper().createArrayNode();
					nodeData.put("costs", nodeCostItems);
					mNodeBudgetItems.add(nodeData);
					nCostCntInfo++;
				}
			} else
				continue;

			Integer nCostType = nodeOneCost.get("moneyUsage").asInt();

			// 여행항목별 비용 합계 처리
			Double tmp = mNodeCostPerUsage.path(nCostType).asDouble();
			if (tmp != null) {
				tmp += dCostFromCurrencyToUsd;
			} else {
				tmp = dCostFromCurrencyToUsd;
			}
			// ArrayNode.set needs an existing index, so moneyUsage must fall within the eight
			// pre-filled slots, 0 to 7.
			mNodeCostPerUsage.set(nCostType, new DoubleNode(tmp));

			double dMoney = 0.0d;
			// An amount that can't be parsed is shown as 0.0, even though the conversion above
			// already used the raw string.
			try {
				dMoney = Double.parseDouble(strMoney);
			} catch (NumberFormatException numberFormatException) {
			}

			String strCostTypeName = Initializer.getInstance().costTypes.getCostTypeName(nCostType);

			ObjectNode nodeCostOne = new ObjectMapper().createObjectNode();
			nodeCostOne.put("moneyUsage", nCostType);
			nodeCostOne.put("moneyUsageName", strCostTypeName);
			nodeCostOne.put("currencyName", strCurrencyName);
			nodeCostOne.put("money", dMoney);
			nodeCostOne.put("formatedMoney", Utils.numberCommaFormat(dMoney));
			nodeCostOne.put("detail", strNote);

			// nodeCostItems is non-null here, since reaching this line means a kept cost already
			// created it.
			nodeCostItems.add(nodeCostOne);
		}
	}
}
