/*
 * Opens a chosen screen for manual testing. testMode holds one of the TEST_ constants, and
 * isDoingTest reports whether it differs from TEST_NOTHING. launchTestActivity maps the mode to an
 * intent for one activity, adds fixed extras and starts it, with the shared instance from
 * getInstance carrying the mode. Static helpers alongside build a hard-coded version-info node,
 * parse test.json from the assets, measure screen and memory, and digest the app's signing
 * certificates.
 */
package com.ixrilin.wishbeen.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.download.PlanDownloadActivity;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanFilterActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.setting.CurrencySettingActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.SignUpActivity;
import com.ixrilin.wishbeen.common.sign.SignUpSuccessActivity;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotImageViewerActivity;
import com.ixrilin.wishbeen.common.spot.registration.SpotRegActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

// Test Code Write Class
public class TestClass {

    /**
     * Created eagerly when the class loads. The constructor is public, so other instances with
     * their own testMode can exist, but getInstance always returns this one.
     */
    public static TestClass instance = new TestClass();

    /**
     * -1 means no test, and 99 stands apart from the numbered chain below so it cannot meet any of
     * its values.
     */
    public final int TEST_NOTHING = -1;
    public final int TEST_JUST_TEST = 99;

    /**
     * Each constant below is one more than the previous, giving LOGIN 0, SIGNUP 1 and so on up to
     * MAIN_SEARCH 27. They serve as switch labels, so any two equal values would stop
     * launchTestActivity from compiling, and new screens must keep the values distinct.
     */
    public final int TEST_LOGIN = 0;
    public final int TEST_SIGNUP = TEST_LOGIN + 1;
    public final int TEST_SIGNUP_SUCCESS = TEST_SIGNUP + 1;
    public final int TEST_ACCOUNT_REGIST = TEST_SIGNUP_SUCCESS + 1;

    public final int TEST_PLAN_DOWNLOAD = TEST_ACCOUNT_REGIST + 1;

    public final int TEST_NOTI_ACTIVITY = TEST_PLAN_DOWNLOAD + 1;

    public final int TEST_PLAN_FILTER = TEST_NOTI_ACTIVITY + 1;

    public final int TEST_SPOT_DETAIL = TEST_PLAN_FILTER + 1;

    public final int TEST_PLAN_DETAIL = TEST_SPOT_DETAIL + 1;

    public final int TEST_CURRENCY = TEST_PLAN_DETAIL + 1;

    public final int TEST_MAP = TEST_CURRENCY + 1;

    public final int TEST_INTRO = TEST_MAP + 1;

    public final int TEST_SETTING = TEST_INTRO + 1;

    public final int TEST_MYPAGE = TEST_SETTING + 1;

    public final int TEST_SPOT_REG = TEST_MYPAGE + 1;

    public final int TEST_POST_REG = TEST_SPOT_REG + 1;

    public final int TEST_POST_LIST = TEST_POST_REG + 1;

    /**
     * Adds 2, so 17 is unused and POST_DETAIL is 18, with every later constant one higher than a
     * plain chain would give.
     */
    public final int TEST_POST_DETAIL = TEST_POST_LIST + 2;

    public final int TEST_ADD_POST = TEST_POST_DETAIL + 1;

    public final int TEST_POST_MOD = TEST_ADD_POST + 1;

    public final int TEST_PLAN_LIST = TEST_POST_MOD + 1;

    public final int TEST_SPOT_SEARCH = TEST_PLAN_LIST + 1;

    public final int TEST_SPOT_IMAGE_VIEWER = TEST_SPOT_SEARCH + 1;

    public final int TEST_IMAGE_GALLERY = TEST_SPOT_IMAGE_VIEWER + 1;
    public final int TEST_SELECT_REGION = TEST_IMAGE_GALLERY + 1;

    public final int TEST_CURATION_LIST = TEST_SELECT_REGION + 1;

    public final int TEST_MAIN_SEARCH = TEST_CURATION_LIST + 1;

    // Default is -1.
    public int testMode = TEST_NOTHING;


    public TestClass() { }

    public static TestClass getInstance() {
        return instance;
    }

    /**
     * True for any mode but -1, including 99 and the modes whose switch case opens nothing.
     */
    public boolean isDoingTest() {
        if (testMode == TEST_NOTHING) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds {"currentVer": {version, planVer, publish}} with every value as a string, so publish
     * holds the text "false" rather than a boolean.
     */
    public static ObjectNode generateTestVersionInfo() {
        ObjectNode node = new ObjectMapper().createObjectNode();
        ObjectNode versionNode = new ObjectMapper().createObjectNode();
        // Current Version
        versionNode.put("version", "2.2.3");
        versionNode.put("planVer", "1.0");
        versionNode.put("publish", "false");
        node.put("currentVer", versionNode);
        return node;
    }

    /**
     * Reads test.json from the assets through the application-wide context and parses the joined
     * text. Any failure, such as a missing asset, is rethrown as an unchecked RuntimeException.
     */
    public static JsonNode getTestJson() {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = BaseWishBeenApplication.context.getAssets();
            String fileName = "test.json";
            InputStream is = assetManager.open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // readLine drops line endings, so the joined text has none; JSON tolerates this
            // because raw line breaks cannot appear inside its strings.
            while((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return JsonUtils.stringToJsonNode(sb.toString());
    }

    public static void printScreenSize(Activity activity){
        Point windowSize = Utils.getScreenSize(activity);
        int widthPixels = windowSize.x;
        int heightPixels = windowSize.y;
        String message = "########################## width : " + widthPixels
                + ", height : " + heightPixels;
    }

    public static double testMem(Activity activity){

        Runtime runtime = Runtime.getRuntime();

        long mb_HeapStartSize = runtime.freeMemory() / 1048576L;
        long mb_HeapSize = runtime.totalMemory() / 1048576L;
        long mb_HeapUseSize = mb_HeapStartSize / 1048576L;

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        // availMem is divided by 1048576 as a long before the cast, so the result is whole
        // megabytes: 1,611,000,000 bytes gives 1536.0 rather than about 1536.37.
        double availMem =  (double) (memInfo.availMem / 1048576L);

        return availMem;
    }

    /**
     * Hashes each signing certificate with the provider's SHA algorithm and Base64-encodes the
     * digest. NameNotFoundException and NoSuchAlgorithmException are caught and end the method.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * TEST_NOTHING and any unlisted value return at once. JUST_TEST, LOGIN, SETTING and ADD_POST
     * break with intent still null, so they start nothing either. Every other case builds an
     * explicit intent for one activity with fixed extras.
     */
    public void launchTestActivity(Activity activity) {

        Intent intent = null;

        switch (testMode) {
            case TEST_JUST_TEST: {

                break;
            }
            case TEST_NOTHING:
                return;
            case TEST_CURATION_LIST: {
                intent = new Intent(activity, RecommendActivity.class);
                intent.putExtra("jsonService", "");
                break;
            }
            case TEST_IMAGE_GALLERY: {
                intent = new Intent(activity, ImageGalleryActivity.class);
                // The enum value travels as a Serializable extra.
                intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                break;
            }

            case TEST_PLAN_DETAIL: {
                intent = new Intent(activity, PlanDetailActivity.class);
                intent.putExtra("onOffType", 1);
                intent.putExtra("planId", "07e0cf06fb3b08a0");
                break;
            }

            case TEST_MAIN_SEARCH: {
                intent = new Intent(activity, MainSearchActivity.class);

                break;
            }

            case TEST_PLAN_DOWNLOAD: {
                intent = new Intent(activity, PlanDownloadActivity.class);
                intent.putExtra("planId", "669240cdf3ec1a87");
                break;
            }
            // Opens the same RecommendActivity as CURATION_LIST, but without the jsonService
            // extra.
            case TEST_POST_LIST: {
                intent = new Intent(activity, RecommendActivity.class);
                break;
            }
            case TEST_POST_DETAIL: {
                intent = new Intent(activity, PostDetailActivity.class);
                intent.putExtra("postId", "33b77a15df5a3851");
                break;
            }
            case TEST_LOGIN: {

                break;
            }
            case TEST_SIGNUP: {
                intent = new Intent(activity, SignUpActivity.class);
                break;
            }
            case TEST_SIGNUP_SUCCESS: {
                intent = new Intent(activity, SignUpSuccessActivity.class);
                intent.putExtra("email", "tester@mail.example");
                intent.putExtra("nickName", "testNickName");
                break;
            }
            case TEST_ACCOUNT_REGIST: {
                intent = new Intent(activity, AccountRegistActivity.class);
                break;
            }
            case TEST_NOTI_ACTIVITY: {
                intent = new Intent(activity, NotificationActivity.class);
                break;
            }
            case TEST_PLAN_FILTER: {
                intent = new Intent(activity, PlanFilterActivity.class);

                // The map is keyed by the UUID constant PlanRequester.List.PARAM_SORT_BY and is
                // passed as a Serializable HashMap extra under "param".
                HashMap<UUID, String> param = new HashMap<>();
                param.put(PlanRequester.List.PARAM_SORT_BY, "latest");

                intent.putExtra("param", param);
                break;
            }

            case TEST_SPOT_DETAIL: {
                intent = new Intent(activity, SpotDetailActivity.class);
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                intent.putExtra("onOffType", 1);
                intent.putExtra("spotId", "14a55dccdc01c839");
                break;
            }

            case TEST_CURRENCY: {
                intent = new Intent(activity, CurrencySettingActivity.class);
                break;
            }
            case TEST_MAP: {
                intent = new Intent(activity, MapActivity.class);
                // Only the screen type is passed, as a Serializable enum extra.
                intent.putExtra("screen_type", MapActivity.Type.PLAN);
                break;
            }
            case TEST_INTRO: {
                intent = new Intent(activity, IntroActivity.class);
                break;
            }
            case TEST_SETTING: {
                break;
            }
            case TEST_MYPAGE: {
                intent = new Intent(activity, MyPageActivity.class);
                intent.putExtra("authorId", "8d487b8b8027ba4a");
                break;
            }
            case TEST_SPOT_REG: {
                intent = new Intent(activity, SpotRegActivity.class);
                break;
            }
            case TEST_POST_REG: {
                intent = new Intent(activity, PostRegActivity.class);
                // A freshly constructed PostParam is passed as searchParam.
                intent.putExtra("searchParam", new PostParam());
                break;
            }
            case TEST_ADD_POST: {

                break;
            }
            case TEST_POST_MOD: {
                intent = new Intent(activity, PostModActivity.class);
                intent.putExtra("postId", "08316ab44bd0384e");
                break;
            }
            case TEST_PLAN_LIST: {
                PlanParam param = new PlanParam();
                // The param object carries a raw query string with region, sort order and date
                // filter, handed to PlanListActivity under "param".
                param.setQueryString("searchByRegion=인천&sortBy=latestCreated&searchByDate=all");

                intent = new Intent(activity, PlanListActivity.class);

                intent.putExtra("param", param);

                break;
            }
            case TEST_SPOT_SEARCH: {
                SpotParam param = new SpotParam();
                // The same region name is given for both arguments of setRegion.
                param.setRegion("서울", "서울");

                intent = new Intent(activity, SpotListActivity2.class);
                intent.putExtra("param", param);
                break;
            }

            case TEST_SPOT_IMAGE_VIEWER: {
                intent = new Intent(activity, SpotImageViewerActivity.class);
                break;
            }

            case TEST_SELECT_REGION: {
                intent = new Intent(activity, SelectRegionActivity.class);
                break;
            }

            default: {
                return;
            }
        }
        // Several cases leave intent null, so the launch is guarded.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
