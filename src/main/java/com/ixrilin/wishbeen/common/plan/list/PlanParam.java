/*
 * Holds the filter, paging and search settings for a plan list request and converts them between a
 * query string and a parameter map keyed by PlanRequester.List ids. setQueryString fills fields
 * from "key=value" pairs matched through mapParamKeys, and toMap emits only the fields that carry
 * a value. A shared static defaultFilterParam holds the default day range and themes, and
 * isFilterApplied compares an instance against it. region, setRegion and service come from
 * BaseParam.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.PlanRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlanParam extends BaseParam {
	public static final int DEFAULT_MIN_DAY = 0;
	public static final int DEFAULT_MAX_DAY = 30;
	/**
	 * Themes every instance starts from; each instance copies them into its own listTheme.
	 */
	public static final ArrayList<String> DEFAULT_THEMES = new ArrayList<String>();
	
	/**
	 * Built by the static block below. DEFAULT_THEMES must be declared above this line, because
	 * creating this instance runs the listTheme initializer, which would otherwise copy a null
	 * list and throw.
	 */
	public static PlanParam defaultFilterParam = new PlanParam();
	
	static {
		defaultFilterParam.setMinDay(DEFAULT_MIN_DAY);
		defaultFilterParam.setMaxDay(DEFAULT_MAX_DAY);
		defaultFilterParam.setListTheme(new ArrayList<String>(DEFAULT_THEMES));
	}
	
	/**
	 * ALL means no before/after constraint: toMap sends nothing for it, while BEFORE and AFTER
	 * send "false" and "true".
	 */
	public enum TourStpe {
		ALL,
		BEFORE,
		AFTER
	}
	
	public int pageNum;
	public int perPage = 20;
	public String spotName = "";
	public String text = "";
	public String userName = "";
	public String sortBy = "popular";
	public String duration= "all";
	public String title;
	public ArrayList<String> listTheme = new ArrayList<String>(DEFAULT_THEMES);
	public int minDay = DEFAULT_MIN_DAY;
	public int maxDay = DEFAULT_MAX_DAY;
	public TourStpe tourStep = TourStpe.ALL;
	public String removePlanId = "";
	public String spotId = "";
	/**
	 * -1 marks an unset coordinate; toMap leaves out any coordinate still equal to -1.
	 */
	public double latitude = -1;
	public double longitude = -1;
	
	public String getDuration() {
		return duration;
	}
	public double getLatitude() {
		return latitude;
	}
	public ArrayList<String> getListTheme() {
		return listTheme;
	}
	public double getLongitude() {
		return longitude;
	}
	public int getMaxDay() {
		return maxDay;
	}
	public int getMinDay() {
		return minDay;
	}
	public int getPageNum() {
		return pageNum;
	}
	public int getPerPage() {
		return perPage;
	}
	public String getRegion() {
		return region;
	}
	public String getRemovePlanId() {
		return removePlanId;
	}
	public String getSortBy() {
		return sortBy;
	}
	public String getSpotId() {
		return spotId;
	}
	public String getSpotName() {
		return spotName;
	}
	public String getText() {
		return text;
	}
	public String getTitle() {
		return title;
	}
	public TourStpe getTourStep() {
		return tourStep;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * A filter counts as applied when tourStep is not ALL, any theme is selected, or the day
	 * range, duration or sortBy differ from defaultFilterParam. For example, sortBy "latest" with
	 * everything else at its default returns true, and a fresh instance returns false while
	 * DEFAULT_THEMES is empty.
	 */
	public boolean isFilterApplied() {
		if(tourStep != TourStpe.ALL)
			return true;
		else if(listTheme != null && listTheme.size() > 0)
			return true;
		else if(defaultFilterParam.getMinDay() != minDay)
			return true;
		else if(defaultFilterParam.getMaxDay() != maxDay)
			return true;
		else if(!duration.equals(defaultFilterParam.getDuration()))
			return true;
		else if(!sortBy.equals(defaultFilterParam.getSortBy()))
			return true;
		
		return false;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setListTheme(ArrayList<String> listTheme) {
		this.listTheme = listTheme;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}
	public void setMinDay(int minDay) {
		this.minDay = minDay;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
	/**
	 * Null or empty input leaves every field unchanged; otherwise each "&"-separated pair updates
	 * at most one field.
	 */
	public void setQueryString(String param) {
		if(StringUtils.isEmpty((CharSequence)param))
			return;
		
		String[] s = param.split("&");
        for (int i = 0; i < s.length; i++) {
            // A pair with no "=" gets an empty value, and in "a=b=c" only "b" is kept.
            String[] ss = s[i].split("=");
            String key = ss[0];
            String value = ss.length > 1 ? ss[1] : "";
            // Parse errors are caught for each pair separately, so a non-numeric page number is
            // logged and skipped while later pairs still apply.
            try {
	            if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_PAGE_NUM))) {
	            		setPageNum(Integer.parseInt(value));
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_PER_PAGE))) {
	            		setPerPage(Integer.parseInt(value));
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SEARCH_BY_REGION))) {
	            		setRegion(value, value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SEARCH_BY_SPOT_NAME))) {
	            		setSpotName(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SEARCH_BY_CONTENT))) {
	            		setText(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SEARCH_BY_USER_NAME))) {
	            		setUserName(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SORT_BY))) {
	            		setSortBy(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_DURATION))) {
	            		setDuration(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_MINDAY))) {
	            		setMinDay(Integer.parseInt(value));
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_MAXDAY))) {
	            		setMaxDay(Integer.parseInt(value));
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_IS_TOUR_AFTER))) {
	            		// Only the exact strings "true" and "false" select AFTER or BEFORE; any
	            		// other value, including an empty one, resets to ALL.
	            		if (value.equals("true")) {
	    					setTourStep(TourStpe.AFTER);
	    				} else if (value.equals("false")) {
	    					setTourStep(TourStpe.BEFORE);
	    				} else {
	    					setTourStep(TourStpe.ALL);
	    				}
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_NOT_PLAN_ID))) {
	            		setRemovePlanId(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SPOT_ID))) {
	            		setSpotId(value);
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_LAT))) {
	            		setLatitude(Double.parseDouble(value));
	            } else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_LNG))) {
	            		setLongitude(Double.parseDouble(value));
	            } else {
	            		// Any key with no branch above, theme keys included, is only logged.
	            		Log.w(BaseWishBeenApplication.packageName, "Not Matched Param : " + key);
	            }
            }
            catch(Exception e) {
            		Log.w(BaseWishBeenApplication.packageName, e);
            }
        }
	}
	public void setRemovePlanId(String removePlanId) {
		this.removePlanId = removePlanId;
	}
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTourStep(TourStpe tourStep) {
		this.tourStep = tourStep;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * pageNum and perPage are always present; the other entries are added only when set, as boxed
	 * numbers, strings or the theme list itself.
	 */
	public Map<UUID, Object> toMap() {
		Map<UUID, Object> map = new HashMap<UUID, Object>();
		
		map.put(PlanRequester.List.PARAM_PAGE_NUM, pageNum);
		map.put(PlanRequester.List.PARAM_PER_PAGE, perPage);
		// Region is sent only when there is no service or the service is not global, and only when
		// region is non-empty.
		if ((service == null || !service.isGlobal()) && !StringUtils.isEmpty((CharSequence)region))
			map.put(PlanRequester.List.PARAM_SEARCH_BY_REGION, region);
		if(!StringUtils.isEmpty((CharSequence)spotName))
			map.put(PlanRequester.List.PARAM_SEARCH_BY_SPOT_NAME, spotName);
		if(!StringUtils.isEmpty((CharSequence)text))
			map.put(PlanRequester.List.PARAM_SEARCH_BY_CONTENT, text);
		if(!StringUtils.isEmpty((CharSequence)userName))
			map.put(PlanRequester.List.PARAM_SEARCH_BY_USER_NAME, userName);
		// sortBy and duration are checked only for null, so an empty string is still sent.
		if(sortBy != null)
			map.put(PlanRequester.List.PARAM_SORT_BY, sortBy);
		if(duration != null)
			map.put(PlanRequester.List.PARAM_DURATION, duration);
		if(listTheme != null && listTheme.size() > 0)
			map.put(PlanRequester.List.PARAM_THEMES, listTheme);
		// -1 is the marker for leaving a bound out; the defaults 0 and 30 are not -1, so a fresh
		// instance sends both bounds.
		if(minDay != -1)
			map.put(PlanRequester.List.PARAM_MINDAY, minDay);
		if(maxDay != -1)
			map.put(PlanRequester.List.PARAM_MAXDAY, maxDay);
		// ALL matches no case, so no tour key is added.
		switch(tourStep) {
			case BEFORE:
				map.put(PlanRequester.List.PARAM_IS_TOUR_AFTER, "false");
				break;
			case AFTER:
				map.put(PlanRequester.List.PARAM_IS_TOUR_AFTER, "true");
				break;
		}
		if(!StringUtils.isEmpty((CharSequence)removePlanId))
			map.put(PlanRequester.List.PARAM_NOT_PLAN_ID, removePlanId);
		if(!StringUtils.isEmpty((CharSequence)spotId))
			map.put(PlanRequester.List.PARAM_SPOT_ID, spotId);
		if(latitude != -1)
			map.put(PlanRequester.List.PARAM_LAT, latitude);
		if(longitude != -1)
			map.put(PlanRequester.List.PARAM_LNG, longitude);
		
		return map;
	}
}
