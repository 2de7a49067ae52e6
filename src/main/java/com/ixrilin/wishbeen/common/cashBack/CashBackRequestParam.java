/*
 * Holds the sort order and paging of the cash-back request list and turns them into the UUID-keyed
 * map that CashBackRequestsView passes to the request-list requester.
 */
package com.ixrilin.wishbeen.common.cashBack;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CashBackRequestParam extends BaseParam {
    public String sortBy = "latest";
    public int pageNum = 0;
    public int perPage = 20;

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
     * sortBy goes in only when it is non-empty; page number and page size always go in as boxed
     * Integers, which CashBackRequestsView reads back with an Integer cast. The defaults give page
     * 0 with 20 per page.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        if (!StringUtils.isEmpty((CharSequence) sortBy)) {
            param.put(CashBackRequester.CashBackRequestList.PARAM_SORT_BY, sortBy);
        }
        param.put(CashBackRequester.CashBackRequestList.PARAM_PAGE_NUM, pageNum);
        param.put(CashBackRequester.CashBackRequestList.PARAM_PER_PAGE, perPage);
        return param;
    }


}
