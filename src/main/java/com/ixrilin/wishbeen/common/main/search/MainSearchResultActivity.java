/*
 * Shows search results for one region: it reads a SearchParam from the launching intent, titles
 * the action bar with the region name and keyword, then requests curation data for that keyword
 * and places a CityView with a header into the layout holder. onCreate must fill param and service
 * before setActionBar and requestCityInfo, because both read them. When the response carries a
 * cityInfo node, that node is written into the shared service before the CityView is built from
 * the same response.
 */
package com.ixrilin.wishbeen.common.main.search;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.main.city.sub.SearchHeaderView;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("ConstantConditions")
public class MainSearchResultActivity extends BaseActivity {

	public WishBeenServiceHelper.Service service;
	public SearchParam param;

	public CityParam cityParam;
	public JsonNode nodeCityData;

	/**
	 * Serializable parameter passed through the intent under the key "param"; the keyword is the
	 * search text sent with the request and shown in the title.
	 */
	public static class SearchParam extends BaseParam {
		public String keyword;
	}
	
	private void setActionBar() {
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		Spanned title = null;
		// An empty keyword picks the title format that takes only the region name. Any other
		// value, including null (since "".equals(null) is false), takes the format that takes the
		// region name and the keyword.
		if("".equals(param.keyword)){
			title = Html.fromHtml(String.format(getString(R.string.title_search_result2), service.getRegionName()));
		}else{
			title = Html.fromHtml(String.format(getString(R.string.title_search_result1), service.getRegionName(), param.keyword));
		}
		actionBar.showTitle(title);
		actionBar.showLeftBackBtn();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrapper_default);

		// The intent must carry a SearchParam under "param". Its service is read once here and
		// shared by the title, the request and the view built from the response.
		param = (SearchParam)getIntent().getSerializableExtra("param");
		service = param.getService();

		setActionBar();

		requestCityInfo();
	}

	private void requestCityInfo(){
		cityParam = new CityParam();
		cityParam.setService(service);
		cityParam.setText(param.keyword);

		// The request parameters come from the CityParam, which holds the service and the keyword;
		// the same CityParam is later handed to the CityView.
		HashMap<UUID, Object> requestParam = cityParam.toMap();

		// The loading view is hidden only in onSuccess.
		showLoadingView();

		new MainPageRequester.Curation(getBaseActivity(), requestParam).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				hideLoadingView();

				nodeCityData = response.nodeData;
				// The service is updated only when cityInfo is present, so a response without it
				// leaves the region data from the intent in place.
				if(nodeCityData.has("cityInfo"))
					service.setData(nodeCityData.get("cityInfo"));
				
				CityView cityView = new CityView(MainSearchResultActivity.this);

				// createHeaderView returns null when cityInfo is missing or its serviceType is
				// "global". In that case an empty spacer of list_margin height takes the header's
				// place; otherwise the real header gets 10dp of top and bottom padding.
				View headerView = createHeaderView(nodeCityData.get("cityInfo"));
				if(headerView == null){
					headerView = WishBeenUtils.createEmptyView(getResources().getDimensionPixelSize(R.dimen.list_margin));
				}else{
					int padding = Utils.getPixelFormDp(getBaseActivity(), 10.0F);
					headerView.setPadding(headerView.getPaddingLeft(), padding, headerView.getPaddingRight(), padding);
				}
				cityView.setCityData(headerView, cityParam, nodeCityData);
				((ViewGroup)findViewById(R.id.layout_view_holder)).addView(cityView);
			}
		});
	}

	/**
	 * Builds a SearchHeaderView from the cityInfo node, only for a non-null node whose serviceType
	 * text is not "global"; otherwise it returns null for the caller to replace.
	 */
	private View createHeaderView(JsonNode jsonObj) {
		if(jsonObj != null && !"global".equals(jsonObj.get("serviceType").asText())){
			SearchHeaderView searchHeaderView = new SearchHeaderView(this);
			searchHeaderView.setData(jsonObj);
			return searchHeaderView;
		}
		return null;
	}

	/**
	 * Maps ids 0 to 6 to a fixed event label and sends it under the region's event name. Any other
	 * id sends nothing.
	 */
	private void sendEvent(int id) {
		String cityName = service.getRegionNameForEvent();
		switch (id) {
		case 0:
			sendEvent(cityName, "overview", "-");
			break;
		case 1:
			sendEvent(cityName, "curation", "-");
			break;
		case 2:
			sendEvent(cityName, "community", "-");
			break;
		case 3:
			sendEvent(cityName, "plan", "-");
			break;
		case 4:
			sendEvent(cityName, "visit", "-");
			break;
		case 5:
			sendEvent(cityName, "eat", "-");
			break;
		case 6:
			sendEvent(cityName, "sleep", "-");
			break;
		}
	}
}
