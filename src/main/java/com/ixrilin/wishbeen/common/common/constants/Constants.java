/*
 * Holds the app-wide fixed values that other classes read statically: server environment names,
 * intent and bundle keys, internal file paths, activity request codes, server-side type codes,
 * page sizes, hotel search URL templates and resource-id tables. Only the path strings are
 * computed, once, when the class is initialized, and that step reads the application context and
 * the public pictures directory. Constant primitives and strings are inlined by the compiler, but
 * the first read of a path or table field initializes the class, so
 * BaseWishBeenApplication.context must already be set by then. The tables pair codes or positions
 * with drawable, color and string resource ids.
 */
package com.ixrilin.wishbeen.common.common.constants;

import android.os.Environment;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

public class Constants {

    /**
     * Three server environments; a nested enum is implicitly static, so the explicit modifier
     * changes nothing.
     */
    public static enum ServerEnv {

        REAL, TEST, DEV
    }

    /**
     * Each suffix starts with a dot so it can be appended straight onto a bare host name.
     */
    public static final String DOMAIN_KO_KR = ".co.kr";
    public static final String DOMAIN_COM = ".com";
    /**
     * Starts with "&" because it is meant to extend a query string that already has parameters;
     * its single %s takes the app type.
     */
    public static final String OS_APP_FORMAT = "&osType=android&appType=%s";

    /**
     * Broadcast Message Constants
     */
    public static final int COMMON_BROADCAST_CITY_SELECTED = 1;

    /**
     * Intent Key Constants
     */
    public static final String KEY_SCREEN_TYPE = "screen_type";

    /**
     * File Path Constants
     */
    public static final String PATH_EXTERNAL_DIR_PICTURES = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/WishBeen/";
    /**
     * Evaluated at class initialization from the context's files directory; the trailing slash
     * lets every constant below append a name with plain concatenation. Static fields initialize
     * in textual order, so this must stay above everything derived from it.
     */
    public static final String PATH_INTERNAL_DIR_ROOT = BaseWishBeenApplication.context.getFilesDir().getPath() + "/";

    /**
     * Each file sits directly under the root, so if getFilesDir() returns <files> this becomes
     * <files>/init_data.
     */
    public static final String PATH_INTERNAL_FILE_INIT_DATA = PATH_INTERNAL_DIR_ROOT + "init_data";
    public static final String PATH_INTERNAL_FILE_VERSION_INFO = PATH_INTERNAL_DIR_ROOT + "version_info";
    public static final String PATH_INTERNAL_FILE_SERVER_ENV = PATH_INTERNAL_DIR_ROOT + "server_env";

    public static final String PATH_INTERNAL_FILE_ON_OFF_STATUS = PATH_INTERNAL_DIR_ROOT + "onOffStatus";
    public static final String PATH_INTERNAL_FILE_USER = PATH_INTERNAL_DIR_ROOT + "user";
    public static final String PATH_INTERNAL_FILE_ACCOUNT = PATH_INTERNAL_DIR_ROOT + "account";

    public static final String PATH_INTERNAL_FILE_CURRENCY_VALUE = PATH_INTERNAL_DIR_ROOT + "currency_value";
    public static final String PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE = PATH_INTERNAL_DIR_ROOT + "recent_post_currency_value";

    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_PLACE_SIMPLE = PATH_INTERNAL_DIR_ROOT + "recent_keyword_place_simple";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_SPOT = PATH_INTERNAL_DIR_ROOT + "recent_keyword_spot";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_PLAN = PATH_INTERNAL_DIR_ROOT + "recent_keyword_plan";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_USER = PATH_INTERNAL_DIR_ROOT + "recent_keyword_user";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_TAG = PATH_INTERNAL_DIR_ROOT + "recent_keyword_tag";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_CONTENT = PATH_INTERNAL_DIR_ROOT + "recent_keyword_content";

    /**
     * Directory constants end in "/" like the root, and the temp subdirectories build on
     * PATH_INTERNAL_DIR_TEMP_ROOT, giving for example <files>/temp/download/.
     */
    public static final String PATH_INTERNAL_DIR_DOWNLOAD = PATH_INTERNAL_DIR_ROOT + "download/";
    public static final String PATH_INTERNAL_DIR_SERVICES = PATH_INTERNAL_DIR_ROOT + "services/";
    public static final String PATH_INTERNAL_DIR_TEMP_ROOT = PATH_INTERNAL_DIR_ROOT + "temp/";
    public static final String PATH_INTERNAL_DIR_TEMP_DOWNLOAD = PATH_INTERNAL_DIR_TEMP_ROOT + "download/";
    public static final String PATH_INTERNAL_DIR_TEMP_UPLOAD = PATH_INTERNAL_DIR_TEMP_ROOT + "upload/";
    public static final String PATH_INTERNAL_DIR_TEMP_EDIT = PATH_INTERNAL_DIR_TEMP_ROOT + "edit/";

    /**
     * Other Constants
     */
    public static final int MAXIMUM_UPLOAD_IMAGE_WIDTH = 1280;
    /**
     * Map zoom levels as floats; DEFAULT_ZOOME_LEVEL and MAP_ZOOME_LEVEL_DEFAULT hold the same
     * 16f.
     */
    public static final float MAP_ZOOME_LEVEL_SPOT_REG = 18f;
    public static final float DEFAULT_ZOOME_LEVEL = 16f;
    public static final float MAP_ZOOME_LEVEL_DEFAULT = 16f;

    /**
     * Bundle Key Constants
     */
    public class DatePicker {

        /**
         * Keys for values passed in the date picker's bundle; KEY_BUNDLE names the bundle itself.
         */
        public static final String KEY_ID = "id";
        public static final String KEY_PURPOSE = "purpose";
        public static final String KEY_BUNDLE = "DatePicker";
        public static final String KEY_TIME = "time";
        public static final String KEY_DATE = "date";
        public static final String KEY_INVALID = "invalid";
        public static final String KEY_PARAM = "param";
        public static final String KEY_CURRENT = "current";
        public static final String KEY_DURATION = "duration";

        public static final String KEY_PERIOD = "period";

        public static final String KEY_ORIGIN = "origin";

        /**
         * Values stored under KEY_PURPOSE to tell the two picker uses apart.
         */
        public static final int PURPOSE_ADD_SPOT = 0;
        public static final int PURPOSE_MOVE_SPOT = 1;
    }

    /**
     * A bare file name, not a full path; join it to a directory before use.
     */
    public static final String FILE_NAME_PLAN_DATA = "d3c16a66-ccbd-430c-a22e-fa15f5fdf2af";

    /**
     * Request_Code Constants
     */

    public static final int ACTIVITY_REQUEST_CD_PLAN_FILTER = 1;
    /**
     * Results come back through onActivityResult keyed by these codes, so each must stay distinct;
     * as written no value repeats, and 2, 8, 9 and 25 are free.
     */
    public static final int ACTIVITY_REQUEST_CD_PLAN_SEARCH = 3;
    public static final int ACTIVITY_REQUEST_CD_SPOT_DETAIL = 4;
    public static final int ACTIVITY_REQUEST_CD_FACEBOOK_ACCESSTOKEN = 5;
    public static final int ACTIVITY_REQUEST_CD_GOOGLE_AUTH_CODE = 6;
    public static final int ACTIVITY_REQUEST_CD_ACCOUNT_REGISTACTIVITY = 7;

    public static final int ACTIVITY_REQUEST_CD_SPOT_SEARCH = 10;
    public static final int ACTIVITY_REQUEST_CD_IMAGE_GALLERY = 11;
    public static final int ACTIVITY_REQUEST_CD_SELECT_CATEGORY1 = 12;
    public static final int ACTIVITY_REQUEST_CD_SELECT_CATEGORY2 = 13;
    public static final int ACTIVITY_REQUEST_CD_SIGN_UP_IMAGE_SELECT = 14;
    public static final int ACTIVITY_REQUEST_CD_SEARCH_REGION = 15;
    public static final int ACTIVITY_REQUEST_CD_INPUT_MANUAL_ADDRESS = 16;
    public static final int ACTIVITY_REQUEST_CD_SPOT_REGISTRATION = 17;
    public static final int ACTIVITY_REQUEST_CD_SPOT_MODIFICATION = 18;
    public static final int ACTIVITY_REQUEST_CD_LOCALE = 19;

    public static final int ACTIVITY_REQUEST_CD_SPOT_INPUT = 20;
    public static final int ACTIVITY_REQUEST_CD_COST_INPUT = 21;
    public static final int ACTIVITY_REQUEST_CD_TAG_INPUT = 22;
    public static final int ACTIVITY_REQUEST_CD_POST_REGISTRATION = 23;
    public static final int ACTIVITY_REQUEST_CD_POST_SEARCH = 24;
    public static final int ACTIVITY_REQUEST_CD_TIME_PICKER = 26;

    public static final int ACTIVITY_REQUEST_CD_EDIT_CONTENT = 27;
    public static final int ACTIVITY_REQUEST_CD_REG_BASIC_INFO = 28;
    public static final int ACTIVITY_REQUEST_CD_EDIT_BASIC_INFO = 29;
    public static final int ACTIVITY_REQUEST_CD_PROFILE_IMAGE_UPLOAD = 30;
    public static final int ACTIVITY_REQUEST_CD_COVER_IMAGE_UPLOAD = 31;
    public static final int ACTIVITY_REQUEST_CD_PICKER = 32;
    public static final int ACTIVITY_REQUEST_CD_PLAN_MENU = 33;
    public static final int ACTIVITY_REQUEST_CD_GOOGLE_LOGOUT = 34;
    public static final int ACTIVITY_REQUEST_CD_TAKE_PICTURE = 35;
    public static final int ACTIVITY_REQUEST_CD_IMAGE_EDITOR = 36;
    public static final int ACTIVITY_REQUEST_CD_IMAGE_CROP = 37;
    public static final int ACTIVITY_REQUEST_CD_ROOM_INFO = 38;

    /**
     * Server Constants
     */
    public static final int ONOFF_TYPE_ONLINE = 1;
    /**
     * Online and offline type codes, 1 and 2.
     */
    public static final int ONOFF_TYPE_OFFLINE = 2;

    /**
     * Server error codes compared against responses; these two are not final, unlike the constants
     * around them.
     */
    public static int ERROR_CODE_ON_CONSTRUCTION = 99;
    public static int ERROR_CODE_NO_MEMBER_SESSION = 98;

    public static final int MYSPOT_CATEGORY = 99;

    /**
     * Notification type codes run contiguously from 0 to 14.
     */
    public static final int NOTI_TYPE_NOTICE = 0;
    public static final int NOTI_TYPE_WISH_BEEN = 1;
    public static final int NOTI_TYPE_COMMENT_SPOT = 2;
    public static final int NOTI_TYPE_COMMENT_PLAN = 3;
    public static final int NOTI_TYPE_SPOT_FOUNDER = 4;
    public static final int NOTI_TYPE_RECOMMEND = 5;
    public static final int NOTI_TYPE_CUSTOMIZE = 6;
    public static final int NOTI_TYPE_PRINT = 7;
    public static final int NOTI_TYPE_COMMENT_POST = 8;
    public static final int NOTI_TYPE_INQUIRIES = 9;
    public static final int NOTI_TYPE_BOOKMARK = 10;
    public static final int NOTI_TYPE_SPOT_DELETED = 11;
    public static final int NOTI_TYPE_SPOT_MERGED = 12;
    public static final int NOTI_TYPE_FEED_POST = 13;
    public static final int NOTI_TYPE_FEED_PLAN = 14;

    //모바일 앱 다운로드 유도 푸시
    public static final int NOTI_TYPE_MOBILE_DOWNLOAD = 999;

    /**
     * Result status codes: 0 for success, 1 for error.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_ERROR = 1;

    /**
     * Spot report cause codes 1 to 6, the values paired with labels in REPORT_SPOT_CAUSE.
     */
    public static final int REPORT_SPOT_DUPLICATED = 1;
    public static final int REPORT_SPOT_CLOSED = 2;
    public static final int REPORT_SPOT_INVALID = 3;
    public static final int REPORT_SPOT_FAKE = 4;
    public static final int REPORT_SPOT_ETC = 5;
    public static final int REPORT_SPOT_WRONG_INFO = 6;

    /**
     * Content report cause codes; 1 to 5 are contiguous and ETC jumps to 99.
     */
    public static final int REPORT_CONTENT_INVALID = 1;
    public static final int REPORT_CONTENT_VIOLENCE = 2;
    public static final int REPORT_CONTENT_PHOTO = 3;
    public static final int REPORT_CONTENT_COMMENT = 4;
    public static final int REPORT_CONTENT_SPAM = 5;
    public static final int REPORT_CONTENT_ETC = 99;

    /**
     * Each row is {cause code, string resource}. Row order differs from code order: row 0 holds
     * code 6 with report_cause_spot_1, so find a cause by column 0, not by position.
     */
    public static final int[][] REPORT_SPOT_CAUSE = {
            {Constants.REPORT_SPOT_WRONG_INFO, R.string.report_cause_spot_1}
            , {Constants.REPORT_SPOT_DUPLICATED, R.string.report_cause_spot_2}
            , {Constants.REPORT_SPOT_CLOSED, R.string.report_cause_spot_3}
            , {Constants.REPORT_SPOT_INVALID, R.string.report_cause_spot_4}
            , {Constants.REPORT_SPOT_FAKE, R.string.report_cause_spot_5}
            , {Constants.REPORT_SPOT_ETC, R.string.report_cause_spot_99}
    };

    /**
     * Same {cause code, string resource} layout as REPORT_SPOT_CAUSE; here rows follow code order,
     * ending with 99 paired with report_cause_content_99.
     */
    public static final int[][] REPORT_CONTENT_CAUSE = {
            {Constants.REPORT_CONTENT_INVALID, R.string.report_cause_content_1}
            , {Constants.REPORT_CONTENT_VIOLENCE, R.string.report_cause_content_2}
            , {Constants.REPORT_CONTENT_PHOTO, R.string.report_cause_content_3}
            , {Constants.REPORT_CONTENT_COMMENT, R.string.report_cause_content_4}
            , {Constants.REPORT_CONTENT_SPAM, R.string.report_cause_content_5}
            , {Constants.REPORT_CONTENT_ETC, R.string.report_cause_content_99}
    };

    /**
     * Page sizes sent as fetch-count parameters; notifications use 100 and most lists use 20.
     */
    public static final int PARAM_VALUE_FETCH_CNT_NOTIFICATION = 100;
    public static final int PARAM_VALUE_FETCH_CNT_COMMENT = 20;

    public static final int PARAM_VALUE_FETCH_CNT_SPOT_LIST = 20;
    public static final int PARAM_VALUE_FETCH_CNT_PLAN_LIST = 20;
    public static final int PARAM_VALUE_FETCH_CNT_POST_LIST = 20;

    public static final int PARAM_VALUE_FETCH_CNT_CASH_BACK_LIST = 20;
    public static final int PARAM_VALUE_FETCH_CNT_CASH_BACK_REQUEST_LIST = 20;

    public static final int PARAM_VALUE_FETCH_CNT_CAMPAIGN_LIST = 20;
    public static final int PARAM_VALUE_FETCH_CNT_ENABLE_BOOKING_LIST = 30;
    public static final int PARAM_VALUE_FETCH_CNT_WISHBEEN_POINT_LIST = 20;

    public static final int PARAM_VALUE_FETCH_CNT_SPOT_MAP = 50;

    public static final int PARAM_VALUE_FETCH_CNT_EXTRA_SPOTS = 10;
    public static final int PARAM_VALUE_FETCH_CNT_EXTRA_PLANS = 10;

    public static final int PARAM_VALUE_FETCH_CNT_CURATION = 20;

    public static final int PARAM_VALUE_FETCH_CNT_MAIN_CURATION = 10;
    /**
     * Tablet variant of the main curation count, 20 against 10.
     */
    public static final int PARAM_VALUE_FETCH_CNT_MAIN_CURATION_RECOMMEND_TABLET = 20;

    public static final int PARAM_VALUE_FETCH_CNT_PUBLISHED_PLAN_REVENUES_LIST = 20;
    public static final int PARAM_VALUE_FETCH_CNT_SHARED_CONTENT_REVENUES_LIST = 20;

    /**
     * Filled by String.format with four values in order: a string inserted into the host name, a
     * coordinate after "latlon:", the check-in date, then the check-out date; the room count,
     * adults, radius and sort are fixed in the template.
     */
    public static final String SEARCH_NEAR_HOTEL_FORMAT_BY_HOTELS_COMBINED = "http://hotels%s.travel-app.example/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0";
    /**
     * Takes three values in order: check-in, check-out, then the geo value; fixed at one room with
     * two adults and no children.
     */
    public static final String SEARCH_NEAR_HOTEL_FORMAT_BY_TRIPBTOZ = "https://hotels.booking-partner.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P";

    /**
     * Resource Constants
     */
    public static int[][] RES_SPOT_CATEGORYS = new int[][]{
            {R.drawable.ico_spotcat_01_on, R.drawable.ico_spotcat_01_trans, 0xFF5779BF, R.color.event_title_00, R.string.category_sight_short, R.drawable.ico_spot_category_00},
            {R.drawable.ico_spotcat_03_on, R.drawable.ico_spotcat_03_trans, 0xFFF2A531, R.color.event_title_01, R.string.category_food_short, R.drawable.ico_spot_category_01},
            {R.drawable.ico_spotcat_02_on, R.drawable.ico_spotcat_02_trans, 0xFF40A2CA, R.color.event_title_02, R.string.category_sleep_short, R.drawable.ico_spot_category_02},
            {R.drawable.ico_spotcat_00_on, R.drawable.ico_spotcat_00_trans, 0xFFD65F4C, R.color.event_title_03, R.string.category_all_short, R.drawable.ico_spot_category_03}
    };

    /**
     * Nine transport images in the same order as STR_TRANS, so one index yields a matching image
     * and label; index 5 gives trf_05 and trans_taxi.
     */
    public static int[] IMG_TRANS = {
            R.drawable.trf_00,
            R.drawable.trf_01,
            R.drawable.trf_02,
            R.drawable.trf_03,
            R.drawable.trf_04,
            R.drawable.trf_05,
            R.drawable.trf_06,
            R.drawable.trf_07,
            R.drawable.trf_08
    };

    /**
     * Must stay parallel to IMG_TRANS: adding or reordering here without the same change there
     * mismatches images and labels.
     */
    public static int[] STR_TRANS = {
            R.string.trans_airfare,
            R.string.trans_train,
            R.string.trans_metro,
            R.string.trans_bus,
            R.string.trans_walking,
            R.string.trans_taxi,
            R.string.trans_ship,
            R.string.trans_car,
            R.string.trans_etc
    };

    /**
     * Each of the nine rows is {day drawable, night drawable, description string}, so column 0 or
     * 1 is chosen by time of day.
     */
    public static int[][] WEATHER_ICON_LIST = {
            {
                    R.drawable.wb_01d, R.drawable.wb_01n, R.string.weather_clear_sky
            },
            {
                    R.drawable.wb_02d, R.drawable.wb_02n, R.string.weather_few_clouds
            },
            {
                    R.drawable.wb_03d, R.drawable.wb_03n, R.string.weather_scattered_clouds
            },
            {
                    R.drawable.wb_04d, R.drawable.wb_04n, R.string.weather_bloken_clouds
            },
            {
                    R.drawable.wb_09d, R.drawable.wb_09n, R.string.weather_shower_rain
            },
            {
                    R.drawable.wb_10d, R.drawable.wb_10n, R.string.weather_rain
            },
            {
                    R.drawable.wb_11d, R.drawable.wb_11n, R.string.weather_thunderstorm
            },
            {
                    R.drawable.wb_13d, R.drawable.wb_13n, R.string.weather_snow
            },
            {
                    R.drawable.wb_50d, R.drawable.wb_50n, R.string.weather_mist
            }
    };

    /**
     * Two temperature-unit degree icons, indexed 0 and 1.
     */
    public static int[] TEMPRATURE_UNIT = {
            R.drawable.ico_weather_degree_00,
            R.drawable.ico_weather_degree_01
    };

}
