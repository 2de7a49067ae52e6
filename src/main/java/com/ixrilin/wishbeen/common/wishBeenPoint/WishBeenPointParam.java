/*
 * Holds the paging and sort options for the point history list and converts them into the request
 * parameter map.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class WishBeenPointParam extends BaseParam {
    /**
     * These defaults are what a fresh instance sends: sort "latest", page 0, 20 entries per page.
     */
    private String sortBy = "latest";
    private int pageNum = 0;
    private int perPage = 20;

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

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Page number and page size are always included; sortBy is added only when the StringUtils.isEmpty check on
     * it is false.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        // The cast picks the CharSequence overload of isEmpty, so null or "" leaves the sort key
        // out of the map.
        if (!StringUtils.isEmpty((CharSequence)sortBy)) param.put(WishBeenPointRequester.List.PARAM_SORT_BY, sortBy);
        param.put(WishBeenPointRequester.List.PARAM_PAGE_NUM, pageNum);
        param.put(WishBeenPointRequester.List.PARAM_PER_PAGE, perPage);
        return param;
    }
}
