package com.ixrilin.wishbeen.common.travelWriter;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Query for the published plan revenues list. By default it asks for page 0 with 20 items per
 * page, sorted by firstPublishDateForPVR.
 */
public class PublishedPlanRevenueParam extends BaseParam {
    
    public String sortBy = "firstPublishDateForPVR";
    public int pageNum = 0;
    public int perPage = 20;
    
    /**
     * getter setter
     */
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
     * Keys are the TravelWriterRequester.List ones. sortBy is put only when StringUtils.isEmpty is false for it.
     * Page number and page size are always put, boxed as Integer, and the list view casts the page
     * size back to int.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty((CharSequence) sortBy))
            map.put(TravelWriterRequester.List.PARAM_SORT_BY, sortBy);
        map.put(TravelWriterRequester.List.PARAM_PAGE_NUM, pageNum);
        map.put(TravelWriterRequester.List.PARAM_PER_PAGE, perPage);
        
        return map;
    }
    
}
