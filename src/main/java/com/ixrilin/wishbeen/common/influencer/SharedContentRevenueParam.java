/*
 * Holds the sort and paging settings for the influencer revenue list request and turns them into
 * the UUID-keyed map keyed by InfluencerRequester.List's parameters. It carries no content type or
 * id, unlike SharedContentDetailRevenueParam.
 */
package com.ixrilin.wishbeen.common.influencer;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class SharedContentRevenueParam extends BaseParam {

    /**
     * Defaults to "latest". Setting it to null or "" leaves the sort key out of toMap.
     */
    public String sortBy = "latest";

    public int pageNum = 0;

    /**
     * Defaults to 20 rows per page. toMap always sends it, along with pageNum.
     */
    public int perPage = 20;

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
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
     * sortBy is sent only when StringUtils.isEmpty(sortBy) returns false. Page number and page size are always
     * sent.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(this.sortBy)) {
            map.put(InfluencerRequester.List.PARAM_SORT_BY, sortBy);
        }
        map.put(InfluencerRequester.List.PARAM_PAGE_NUM, pageNum);
        map.put(InfluencerRequester.List.PARAM_PER_PAGE, perPage);

        return map;
    }
}
