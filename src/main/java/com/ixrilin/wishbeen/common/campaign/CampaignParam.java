/*
 * Holds the paging and sort options for the campaign list request. setQueryString fills these
 * options from a URL-style query string, matching keys against the names in
 * CampaignRequester.List.mapParamKeys. toMap turns the same fields into the UUID-keyed map that
 * CampaignRequester.List takes. clone copies them so one request's options can be changed without
 * touching another's.
 */
package com.ixrilin.wishbeen.common.campaign;

import android.text.TextUtils;
import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.CampaignRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CampaignParam extends BaseParam {

    // sort type
    public String sortBy = "latest";

    /**
     * CampaignsView overwrites this before every request, starting from 0 after a reset.
     */
    public int pageNum = 0;
    /**
     * CampaignsView reads this back from the finished request to size each page of results.
     */
    public int perPage = 20;

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPageNum(int param) {
        pageNum = param;
    }

    public void setPerPage(int param) {
        perPage = param;
    }

    /**
     * Null or empty input leaves every field unchanged. Pairs are split on & and then on =, and
     * the values are not URL-decoded. For a pair "k=3", where k is the name mapped to
     * PARAM_PAGE_NUM, pageNum becomes 3. Unknown keys are ignored.
     */
    public void setQueryString(String queryString) {
        if (TextUtils.isEmpty(queryString)) return;

        String[] params = queryString.split("&");
        String key;
        String value;
        for (int i = 0; i < params.length; i++) {
            String[] splitParam = params[i].split("=");
            // skip parameters without a value
            if (splitParam.length < 2) continue;
            key = splitParam[0];
            // Only the text between the first and second = is kept, so "k=1=2" yields "1".
            value = splitParam[1];

            try {
                if (key.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_PAGE_NUM))) {
                    setPageNum(Integer.parseInt(value));
                } else if (key.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_PER_PAGE))) {
                    setPerPage(Integer.parseInt(value));
                } else if (key.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_SORT_BY))) {
                    setSortBy(value);
                }
            } catch (Exception ex) {
                Log.w(BaseWishBeenApplication.packageName, ex);
            }

        }

    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * sortBy is added only when StringUtils.isEmpty(sortBy) is false. Page fields are always added as boxed
     * Integers, which CampaignsView casts back to int.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<>();

        if (!StringUtils.isEmpty(sortBy)) {
            map.put(CampaignRequester.List.PARAM_SORT_BY, this.sortBy);
        }
        // Page fields are autoboxed to Integer. An unset sortBy is left out of the map, but
        // pageNum and perPage are always present.
        map.put(CampaignRequester.List.PARAM_PAGE_NUM, this.pageNum);
        map.put(CampaignRequester.List.PARAM_PER_PAGE, this.perPage);
        return map;
    }

    @Override
    public CampaignParam clone() {
        CampaignParam clone = new CampaignParam();
        // The base class copies its own fields into the new object. The three fields below are
        // immutable or primitive, so the copy shares no mutable state.
        super.clone(clone);
        clone.sortBy = this.sortBy;
        clone.pageNum = this.pageNum;
        clone.perPage = this.perPage;
        return clone;
    }
}
