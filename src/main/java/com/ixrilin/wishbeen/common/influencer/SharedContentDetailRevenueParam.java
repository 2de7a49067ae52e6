/*
 * Holds the sort, paging and content-identity settings for the per-content revenue list request.
 * It turns them into the UUID-keyed map that InfluencerRequester.SharedContentDetailRevenueList
 * takes. The list view calls setPageNum just before each toMap call, so a single instance is
 * reused for every page of one content.
 */
package com.ixrilin.wishbeen.common.influencer;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class SharedContentDetailRevenueParam extends BaseParam {

    /**
     * Defaults to "latest". Setting it to null or "" leaves the sort key out of the map.
     */
    public String sortBy = "latest";

    /**
     * This is the page index to send. The list view resets its counter to 0 and writes each value
     * here before every request.
     */
    public int pageNum = 0;

    /**
     * The list view reads this back from the query it actually sent and passes it to
     * RecyclerViewUtils.checkAndSetListData.
     */
    public int perPage = 20;

    public String cId = "";

    public String cType = "";

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    /**
     * Both values go into the map as given. toMap does not check them, and HashMap accepts null
     * values.
     */
    public void setCTypeAndCId(String cType, String cId) {
        this.cType = cType;
        this.cId = cId;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    /**
     * Builds the request map, keyed by the requester's parameter UUIDs. sortBy goes in only when
     * StringUtils.isEmpty(sortBy) returns false. The other four keys are always present, with cType and cId
     * defaulting to "".
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(this.sortBy)) {
            map.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_SORT_BY, sortBy);
        }
        map.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PAGE_NUM, pageNum);
        map.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PER_PAGE, perPage);
        map.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_C_TYPE, cType);
        map.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_C_ID, cId);

        return map;
    }
}
