/*
 * Holds the fixed strings used as request parameter keys and values: search keys, boolean and
 * platform strings, content types, sort orders and duration ranges, grouped into nested Sort and
 * Duration classes.
 */
package com.ixrilin.wishbeen.common.common.constants;

/**
 * 기타 상수 클래스
 */
public class Param {

    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_REGION = "region";

    public static final String KEY_TITLE = "title";
    public static final String KEY_SEARCH_TYPE = "searchType";

    /**
     * Booleans are sent as these strings, not as Java booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Lowercase and uppercase platform strings are separate constants; pick the case the receiver
     * expects.
     */
    public static final String android = "android";

    /*
     * common data
     */
    public final static String SPOT = "spot";
    public final static String PLAN = "plan";

    /**
     * The post content type is sent as "note".
     */
    public final static String POST = "note";

    public class Sort {

        /**
         * Sort values; RECENT and LATEST_CREATED differ ("latest" versus "latestCreated").
         */
        public final static String LATEST_CREATED = "latestCreated";
        public final static String POPULAR = "popular";
        public final static String USFUL = "useful";
        public final static String RECENT = "latest";
        public final static String REFERENCE_COUNT = "referenceCount";
        public final static String SCORE = "score";
        public final static String DISTANCE = "distance";
    }

    public static final String ANDROID = "ANDROID";

    public class Duration {

        public final static String ALL = "all";
        public final static String DAY = "day";
        public final static String WEEK = "week";
        public final static String MONTH = "month";
    }
}
