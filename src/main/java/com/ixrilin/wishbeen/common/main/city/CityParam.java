/*
 * Holds the query state for a city page and turns it into the keyed request map sent by the
 * main-page curation request. toMap picks its keys from the service: an unmanaged service sends
 * only the region, while a managed one sends its service type plus city and banner flags. It then
 * adds the text filter, page size and per-section counts.
 */
package com.ixrilin.wishbeen.common.main.city;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 도시 화면 요청에 필요한 파라미터를 담는 클래스
 */
public class CityParam extends BaseParam {
    public String text = "";
    public int perPage = 10;
    public int pageNum = 0;


    /**
     * These three counts are sent as they are with every request from toMap.
     */
    public int notePerPage = 10;//보겨주는 기록 수(쪽지형)
    public int planPerPage = 10;//보겨주는 여행일정 수(쪽지형)
    public int spotPerPage = 10;//보겨주는 여행지 수(쪽지형)

    public CityParam() {
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getText() {
        return text;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Keys are the curation request's UUID constants; region and service come from BaseParam.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<UUID, Object>();
        // An unmanaged service is identified by region alone, while a managed one adds its type
        // and asks for city info, with banners only when the service is global.
        if (service.isManagedService() == false) {
            map.put(MainPageRequester.Curation.PARAM_REGION, region);
        } else {
            WishBeenServiceHelper.Service service = getService();
            map.put(MainPageRequester.Curation.PARAM_SERVICETYPE, service.getServiceType());
            map.put(MainPageRequester.Curation.PARAM_CITY_YN, "Y");
            map.put(MainPageRequester.Curation.PARAM_BANNER_YN, service.isGlobal() ? "Y" : "N");
        }
        map.put(MainPageRequester.Curation.PARAM_SPECIAL_TIPS_YN, "Y");
        // Null or "" text is left out of the map entirely, so no empty text key is sent.
        if (StringUtils.isEmpty(text) == false) {
            map.put(MainPageRequester.Curation.PARAM_TEXT, text);
        }
        // The page size sent depends only on the device: 20 on a tablet, otherwise 10.
        if (Utils.isTablet(BaseWishBeenApplication.context)) {
            map.put(MainPageRequester.Curation.PARAM_PER_PAGE, 20);
        } else {
            map.put(MainPageRequester.Curation.PARAM_PER_PAGE, 10);
        }
        map.put(MainPageRequester.Curation.PARAM_PAGENUM, pageNum);
        map.put(MainPageRequester.Curation.PARAM_NOTE_PER_PAGE, notePerPage);
        map.put(MainPageRequester.Curation.PARAM_PLAN_PER_PAGE, planPerPage);
        map.put(MainPageRequester.Curation.PARAM_SPOT_PER_PAGE, spotPerPage);

        return map;
    }
}
