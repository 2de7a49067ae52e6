/*
 * Holds the sort order and paging of a cash-back list request and turns them into the UUID-keyed
 * map that the cash-back list requester takes.
 */
package com.ixrilin.wishbeen.common.cashBack;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CashBackParam extends BaseParam {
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
     * sortBy is put only when it is non-empty, so null or "" leaves the key out; pageNum and
     * perPage are always put as boxed Integers, so the defaults give page 0 with 20 per page.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        if (!StringUtils.isEmpty((CharSequence) sortBy)) {
            param.put(CashBackRequester.CashBackList.PARAM_SORT_BY, sortBy);
        }
        param.put(CashBackRequester.CashBackList.PARAM_PAGE_NUM, pageNum);
        param.put(CashBackRequester.CashBackList.PARAM_PER_PAGE, perPage);
        return param;
    }
}
