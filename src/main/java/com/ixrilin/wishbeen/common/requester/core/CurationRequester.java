/*
 * Builds the request for the curation list. The constructor adds the current language to the
 * caller's parameter map, turns the map into an encoded query string after "/mainpage/curation?",
 * and stores it with setUri.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CurationRequester {

    /**
     * 큐레이션 목록을 요청
     */
    public static class List extends Requester {

        /**
         * A random UUID is made on each run, so these keys only name parameters in memory. The
         * name sent to the server comes from mapParamString.
         */
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID(); // 언어
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID(); // 한 페이지에서 보여주는 게시물 수
        public static final UUID PARAM_SERVICETYPE = UUID.randomUUID(); // 어떤 서비스 상품을 요청하는지
        public static final UUID PARAM_CURATION_TAG = UUID.randomUUID(); // 큐레이션 태그
        public static final UUID PARAM_REGION = UUID.randomUUID(); // 지역 코드
        public static final UUID PARAM_PAGENUM = UUID.randomUUID(); // 현재 페이지
        public static final UUID PARAM_TEXT = UUID.randomUUID(); // search에 사용될 text

        /**
         * makeParamString skips any parameter whose key is not mapped here, so a new parameter
         * needs an entry in this block.
         */
        public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_SERVICETYPE, "serviceType");
            mapParamString.put(PARAM_CURATION_TAG, "curationTag");
            mapParamString.put(PARAM_REGION, "searchByRegion");
            mapParamString.put(PARAM_PAGENUM, "pageNum");
            mapParamString.put(PARAM_TEXT, "searchByContent");

        }

        public List(ScreenPage screenPage, Map<UUID, Object> param) {
            super(screenPage, param);
            // This writes into the caller's map, so it replaces any language the caller gave, and
            // the value stays in that map after the call.
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());

            // Values are encoded and unmapped keys are allowed. A null value is dropped. A List
            // value repeats the key, so a region list [A, B] gives
            // "searchByRegion=A&searchByRegion=B".
            final String uri = "/mainpage/curation?" + BareRequester.makeParamString(mapParamString, param);
            setUri(uri);
        }
    }
}
