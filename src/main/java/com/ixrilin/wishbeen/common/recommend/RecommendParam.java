/*
 * Holds the query state for one recommended-content page (curation tag, search text and page
 * number) on top of the base param's service and region. It turns that state into the request map
 * used by the curation list request. clone gives each pager page its own copy.
 */
package com.ixrilin.wishbeen.common.recommend;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class RecommendParam extends BaseParam {
    public String curationTagId;

    public String text;

    public int 
            perPage = 20, 
            pageNum;

    @Override
    public Object clone() {
        // The base class's clone receives the new object before the fields declared here are
        // copied onto it.
        RecommendParam param = new RecommendParam();
        
        super.clone(param);

        param.curationTagId = curationTagId;
        param.text = text;
        
        param.perPage = perPage;
        param.pageNum = pageNum;
        
        return param;
    }

    public String getCurationTagId() {
        return curationTagId;
    }

    public String getCurationTagName() {
        // Finds the tag's display name by a linear search of the service's tags, falling back to
        // an empty string when no tag has this id.
        for (int i = 0 ; i < service.getNodeCurationTags().size() ; i++) {
            JsonNode node = service.getNodeCurationTags().get(i);

            if (node.get("_id").asText().equals(curationTagId)) {
                return node.get("name").asText();
            }
        }

        return "";
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    public String getText() {
        return text;
    }

    public void setCurationTagId(String curationTagId) {
        this.curationTagId = curationTagId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<UUID, Object>();

        // Managed services are queried by service type and curation tag, other services by region
        // only.
        if (!service.isManagedService()) {
            map.put(CurationRequester.List.PARAM_REGION, region);
        } else {
            map.put(CurationRequester.List.PARAM_SERVICETYPE, service.getServiceType());
            map.put(CurationRequester.List.PARAM_CURATION_TAG, curationTagId);
        }

        // Search text is sent only when it is non-null and non-empty.
        if (!StringUtils.isEmpty((CharSequence) text)) {
            map.put(CurationRequester.List.PARAM_TEXT, text);
        }

        // The page size sent depends on the device, 20 on a tablet and 10 otherwise; the perPage
        // field is not used here.
        int perPage;
        if (Utils.isTablet(BaseWishBeenApplication.context)) {
            perPage = 20;
        } else {
            perPage = 10;
        }

        map.put(CurationRequester.List.PARAM_PER_PAGE, perPage);
        map.put(CurationRequester.List.PARAM_PAGENUM, pageNum);

        return map;
    }
}
