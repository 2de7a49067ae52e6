/*
 * Request parameters for one page of a published plan's revenue list, keyed by the UUID constants
 * of TravelWriterRequester.PublishedPlanDetailRevenueList. Defaults are sort "latest", page 0, 20
 * per page and an empty plan id, and toMap turns them into the map the requester sends.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class PublishedPlanDetailRevenueParam extends BaseParam {

    /**
     * Setting "" or null leaves the sort key out of toMap.
     */
    public String  sortBy ="latest";
    public int     pageNum = 0;
    public int     perPage = 20;
    public String  planId = "";

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setSortBy(String sortBy){
        this.sortBy = sortBy;
    }

    public HashMap<UUID, Object> toMap() {
        // A new map is built per call, so later setter calls do not change a map already handed
        // out.
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        // Sort is sent only when StringUtils.isEmpty(sortBy) is false. The other three are always sent, and
        // planId is "" if never set.
        if(!StringUtils.isEmpty(sortBy))param.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_SORT_BY, sortBy);
        param.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PAGE_NUM, pageNum);
        param.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PER_PAGE, perPage);
        param.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PLAN_ID, planId);
        return param;
    }
}
