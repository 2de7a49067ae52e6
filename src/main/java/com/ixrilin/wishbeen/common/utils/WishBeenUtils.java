/*
 * Static helpers for the app's screens, stored data and outward actions. View builders attach
 * overlays to a caller's FrameLayout: a fade-controlled go-to-top button, padded spacer views and
 * a server-environment badge. File helpers read, write and delete text files under paths from
 * Constants. The stored-plan lookups build on them by parsing a plan's JSON file and walking its
 * per-day event arrays to find a spot. URL handling either rewrites a link to the app's own scheme
 * and hands it to UriProcessor, or passes it to the system through ACTION_VIEW intents. The server
 * environment is kept as the enum's name in one file: setServerEnv(env) writes it, and
 * getServerEnv reads it back for the request setup and the badge.
 */
package com.ixrilin.wishbeen.common.utils;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.animation.FadeAnimation;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.uri.UriProcessor;
import com.ixrilin.wishbeen.common.requester.ViewerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.IntroActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only static methods. Many of them use the application-wide
 * BaseWishBeenApplication.context, so that context must be set before they are called.
 */
public class WishBeenUtils {

    public static final String TAG = WishBeenUtils.class.getCanonicalName();

    /**
     * Returns the wrapper already attached to containerView, so callers must not add it again. The
     * wrapper shows and hides its content through the FadeAnimation config.
     */
    public static VisibleLayout createBtnGoToTopView(FrameLayout containerView) {
        VisibleLayout goToTopWrapper = new VisibleLayout(containerView.getContext());
        goToTopWrapper.setConfig(new FadeAnimation());

        LayoutInflater inflator = LayoutInflater.from(containerView.getContext());
        // Inflating with attachToRoot false and then adding the view keeps the layout params
        // declared in the inflated layout file.
        View goToTopBtnLy = inflator.inflate(R.layout.layout_go_to_top, goToTopWrapper, false);
        goToTopWrapper.addView(goToTopBtnLy);

        containerView.addView(goToTopWrapper);
        // The params are read only after addView, because containerView creates the
        // FrameLayout.LayoutParams when the child is added; before that they would be null.
        FrameLayout.LayoutParams goToTopWrapperLp = (FrameLayout.LayoutParams) goToTopWrapper.getLayoutParams();
        goToTopWrapperLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        goToTopWrapperLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        goToTopWrapperLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        goToTopWrapper.setLayoutParams(goToTopWrapperLp);

        return goToTopWrapper;
    }

    /**
     * Spacer view with no content whose only job is to reserve vertical space equal to the
     * content_top_height dimension. It is built on the application context.
     */
    public static View createEmptyHeaderView() {
        FrameLayout headerView = new FrameLayout(BaseWishBeenApplication.context);
        int topPadding = BaseWishBeenApplication.context.getResources().getDimensionPixelSize(R.dimen.content_top_height);
        headerView.setPadding(0, topPadding, 0, 0);
        return headerView;
    }

    /**
     * topPadding is in pixels and goes straight to setPadding, so a dp value must be converted by
     * the caller first.
     */
    public static View createEmptyView(int topPadding) {
        FrameLayout headerView = new FrameLayout(BaseWishBeenApplication.context);
        headerView.setPadding(0, topPadding, 0, 0);
        return headerView;
    }

    /**
     * Deletes recursively through Commons IO. Returns false only when deleteDirectory throws
     * IOException; any unchecked exception still propagates to the caller.
     */
    public static boolean deleteDirInInternalStorage(String filePath) {
        File planDataFile = new File(filePath);
        boolean deleted = true;
        try {
            FileUtils.deleteDirectory(planDataFile);
        } catch (IOException e) {
            deleted = false;
        }
        return deleted;
    }

    /**
     * File.delete returns false when the path is absent or cannot be removed, and it does not
     * remove a directory that still has children.
     */
    public static boolean deleteFileInInternalStorage(String filePath) {
        File planDataFile = new File(filePath);
        return planDataFile.delete();
    }

    /**
     * The cast to ScreenPage means that, whenever etc is non-null, context must be a ScreenPage or
     * a ClassCastException is thrown. The click report is fire-and-forget: its listener does
     * nothing, and the URL action below runs without waiting for the response.
     */
    public static void doActionByUrl(Context context, String url, String etc) {
        if (etc != null) {
            // report the campaign click before handling the url
            Map<UUID, Object> paramMap = new HashMap<>();
            paramMap.put(ViewerRequester.ClickCampaign.PARAM_CAMPAIGN_ID, etc);

            ViewerRequester.ClickCampaign getData = new ViewerRequester.ClickCampaign((ScreenPage) context, paramMap);
            getData.req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                }
            });
        }
        doActionByUrl(context, url);
    }

    /**
     * Draws on a mutable copy, so the source bitmap is left unchanged. The text is centred
     * horizontally, but y is used as the baseline, so glyphs sit above the middle. For example, a
     * 200x100 bitmap gives x=100 and baseline y=50.
     */
    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String maskingText) {
        Bitmap bitmapWithText = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmapWithText);

        // 13.33 dp is converted to pixels here, so the text keeps the same physical size across
        // screen densities.
        int textSize = Utils.getPixelFormDp(BaseWishBeenApplication.context, 13.33f);// px

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // draw text to the Canvas center
        int x = 0 + (bitmapWithText.getWidth()/2);
        int y = (bitmapWithText.getHeight()/2);

        canvas.drawText(maskingText, x, y, paint);
        return bitmapWithText;
    }

    /**
     * Same as the overload above but with a caller-chosen colour and true vertical centring.
     * getTextBounds measures glyphs relative to the baseline, so exactCenterY is negative for text
     * above it. With bounds top -20 and bottom 0, exactCenterY is -10; on a 100-pixel-high bitmap
     * the baseline moves to 60, and the glyphs span 40 to 60, centred on 50.
     */
    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String maskingText, int textColor) {
        Bitmap bitmapWithText = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmapWithText);

        int textSize = Utils.getPixelFormDp(BaseWishBeenApplication.context, 13.33f);// px

        // new antialised Paint
        Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(textColor);
        // text size in pixels
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(maskingText, 0, maskingText.length(), bounds);
        int x = 0 + (bitmapWithText.getWidth()/2);
        int y = (bitmapWithText.getHeight()/2);

        canvas.drawText(maskingText, x, y - bounds.exactCenterY(), paint);
        return bitmapWithText;
    }

    /**
     * Two routes. A URL containing either of the service's host names and no "/redirect/" segment
     * is rewritten to the app scheme and handled inside the app. Any other URL goes to the system.
     * A null eventUrl throws NullPointerException at the first indexOf.
     */
    public static void doActionByUrl(Context context, String eventUrl) {
        if ((eventUrl.indexOf("tripplanner-kr.example") >= 0 || eventUrl.indexOf("tripplanner.example") >= 0) && eventUrl.indexOf("/redirect/") == -1) {
            String targetUrl = setProtocolForApp(eventUrl);
            Uri uri = Uri.parse(targetUrl);

            // Uri parse 및 앱 구동
            UriProcessor.parseUri(uri);
            UriProcessor.checkAndStart(context);
        } else {
            if (eventUrl.toLowerCase().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventUrl));
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
                return;
            }
            // Every other link is normalised first, so a bare host path still opens in a browser.
            String targetUrl = getUrlForm(eventUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            context.startActivity(intent);
        }
    }

    /**
     * Difference in pixels between the two action bar height dimensions; for example, 96 px and 56
     * px give 40.
     */
    public static int getActionBarSecondLineHeight(Resources resources) {
        int topPosition = resources.getDimensionPixelSize(R.dimen.action_bar_height2) - resources.getDimensionPixelSize(R.dimen.action_bar_height);
        return topPosition;
    }

    /**
     * Looks up its own package, so NameNotFoundException is not expected. If it occurs anyway, it
     * is rethrown unchecked rather than returning null.
     */
    public static String getAppFullVersion() {
        String packageName = BaseWishBeenApplication.context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseWishBeenApplication.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return packageInfo.versionName;

    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. On API 21 and
     * above the theme-aware getDrawable is used; older devices go through ContextCompat.
     */
    public static Bitmap getBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(resId, context.getTheme())).getBitmap();
        } else {
            bitmap = ((BitmapDrawable)ContextCompat.getDrawable(context, resId)).getBitmap();
        }
        return bitmap;
    }

    /**
     * Calendar.add on DATE rolls over month and year bounds: adding 3 to the 30th of a 31-day
     * month gives the 2nd of the next month. A negative addDays moves backwards.
     */
    public static Date addDays(Date currentDate, int addDays) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", BaseWishBeenApplication.context.getResources().getConfiguration().locale);
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(currentDate);
        tmpCalendar.add(Calendar.DATE, addDays);

        return tmpCalendar.getTime();
    }

    /**
     * Returns true only when the User singleton reports a login. Otherwise it starts IntroActivity
     * as a side effect and returns false, so callers should stop their action on false.
     */
    public static boolean checkLogin(Context context) {
        boolean logined = false;
        if (!User.getInstance().isLogined()) {
            Intent intentIntroActivity = new Intent(context, IntroActivity.class);
            context.startActivity(intentIntroActivity);
            logined = false;
        } else {
            logined = true;
        }
        return logined;
    }

    /**
     * Parses with the default locale and SimpleDateFormat's default lenient mode, so out-of-range
     * fields roll over and any trailing text after the date is ignored. Unparseable input becomes
     * a RuntimeException.
     */
    public static Date getDateFromPlanDateStr(String strCurrentDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate;
        try {
            currentDate = format.parse(strCurrentDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        return currentDate;
    }

    /**
     * Fills the feedback template's placeholders. The carets are escaped because replaceAll takes
     * a regex, in which ^ is an anchor. If the package lookup fails, the exception goes to the
     * activity's handleException and an empty body is returned.
     */
    public static String getEmailContent(BaseActivity activity) {

        String packageName = activity.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            activity.handleException(e);
            return "";
        }

        // Builds the version part as versionName(versionCode) followed by whatever AppInfos
        // reports from whoAmI.
        String appVersionStr = packageInfo.versionName + "(" + packageInfo.versionCode + ") " + AppInfos.mAppInfos.whoAmI();
        String content = activity.getResources().getString(R.string.message_send_feedback)
                .replaceAll("\\^\\^osVersion\\^\\^", Build.VERSION.RELEASE)
                .replaceAll("\\^\\^deviceName\\^\\^", Build.MODEL)
                .replaceAll("\\^\\^appVersion\\^\\^", appVersionStr);

        return content;
    }

    /**
     * Builds 34 duration labels in half-hour steps, keyed 1 to 34, so key k stands for k times 30
     * minutes. Insertion order is kept for display. The keys are boxed Integers even though the
     * map is declared with Object keys.
     */
    public static LinkedHashMap<Object, String> getEstTimeMap(String prefixStr) {

        String hour = BaseWishBeenApplication.context.getResources().getString(R.string.hours);
        String min = BaseWishBeenApplication.context.getResources().getString(R.string.minutes);

        LinkedHashMap<Object, String> estTimeMap = new LinkedHashMap<>();

        int tmpCount = 1;
        for (int i = 0; i <= 17; i++) {

            String keyHour = prefixStr + i + hour;
            // Zero whole hours is skipped, so the first entry (key 1) is the half-hour label
            // "prefix0<hours> 30<minutes>", and key 2 is "prefix1<hours>".
            if (i != 0) {
                estTimeMap.put(tmpCount, keyHour);
                tmpCount++;
            }

            String keyHourHalf = keyHour + " 30" + min;
            // The half-hour step is dropped at 17, so the last entry (key 34) is the 17-hour
            // label, with no 17:30.
            if (i != 17) {
                estTimeMap.put(tmpCount, keyHourHalf);
                tmpCount++;
            }

        }

        return estTimeMap;
    }

    /**
     * Loads the resource through getBitmap, so the same BitmapDrawable requirement applies, and
     * the scaling itself is left to ImageUtils.
     */
    public static Bitmap getResizedBitmap(Context context, int resId, int requiredWidth, int requiredHeight) {
        Bitmap bitmap = getBitmap(context, resId);
        Bitmap resizedBitmap = ImageUtils.getResizedBitmap(bitmap, requiredWidth, requiredHeight);

        return resizedBitmap;
    }

    /**
     * A missing file is treated as no setting and leaves the string empty. Any other read failure
     * becomes a RuntimeException, without the original cause.
     */
    public static Constants.ServerEnv getServerEnv() {

        String serverEnvStr = "";
        try {
            serverEnvStr = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_SERVER_ENV);
        } catch (FileNotFoundException ignore) {
        } catch (IOException e) {
            throw new RuntimeException();
        }

        // The file content is compared with each enum constant's toString, which is exactly what
        // setServerEnv writes. Any other content, including an empty string, falls through to
        // REAL.
        if (serverEnvStr.equals(Constants.ServerEnv.REAL.toString())) {
            return Constants.ServerEnv.REAL;
        } else if (serverEnvStr.equals(Constants.ServerEnv.TEST.toString())) {
            return Constants.ServerEnv.TEST;
        } else if (serverEnvStr.equals(Constants.ServerEnv.DEV.toString())) {
            return Constants.ServerEnv.DEV;
        }

        if (Utils.isDebugBuild(BaseWishBeenApplication.context)) {
            return Constants.ServerEnv.REAL;
        } else {
            return Constants.ServerEnv.REAL;
        }
    }

    /**
     * The plan is read from parentPath/planId/<fixed file name>, and the top-level JSON must be an
     * object for the cast to hold. On IOException the whole plan directory is deleted and null is
     * returned, so an unreadable plan is removed rather than retried.
     */
    public static ObjectNode getStoredPlan(String parentPath, String planId) {

        File rootDir = new File(parentPath + "/" + planId);
        File file = new File(rootDir.getPath() + "/d3c16a66-ccbd-430c-a22e-fa15f5fdf2af");

        ObjectNode planData = null;
        try {
            planData = (ObjectNode) JsonUtils.stringToJsonNode(Utils.readString(new FileInputStream(file)));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                FileUtils.deleteDirectory(rootDir);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        return planData;
    }

    /**
     * Uses the default download directory as the parent path.
     */
    public static ObjectNode getStoredPlan(final String planId) {
        return getStoredPlan(Constants.PATH_INTERNAL_DIR_DOWNLOAD, planId);
    }

    /**
     * Scans every plan directory under the download root for a child entry named spotId. The first
     * directory that has one is taken as the plan id. listFiles order is unspecified, so if
     * several plans hold the spot, any one of them may win.
     */
    public static ObjectNode getStoredSpot(final String spotId) {

        File rootDir = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD);
        File[] subDirs = rootDir.listFiles();
        // listFiles returns null when the download root is missing or is not a directory.
        if (subDirs == null) {
            return null;
        }
        for (int i = 0; i < subDirs.length; i++) {

            // find dir
            File subDir = subDirs[i];
            File spotDir = new File(subDir.getPath() + "/" +spotId);
            if (spotDir.exists()) {
                return getStoredSpot(subDir.getName(), spotId);
            }

        }
        return null;
    }

    public static ObjectNode getStoredSpot(final String planId, final String spotId) {
        // A plan that is not stored or readable gives null, because getStoredPlan returns null then.
        // "events" holds one array per day, and entries without a "spot" are skipped.
        ObjectNode planData = getStoredPlan(planId);
        if (planData == null) {
            return null;
        }
        JsonNode days = planData.get("events");
        for (int i = 0; i < days.size(); i++) {
            JsonNode oneDay = days.get(i);
            for (int j = 0; j < oneDay.size(); j++) {

                JsonNode spotPlan = oneDay.get(j);
                if (spotPlan.get("spot") != null) {
                    // The spot is matched by its "_id" text. The first match in day order, then
                    // entry order, is returned. It is the node inside the parsed plan tree, not a
                    // copy.
                    if (spotPlan.get("spot").get("_id").asText().equals(spotId)) {
                        return (ObjectNode) spotPlan.get("spot");
                    }
                }

            }
        }

        return null;
    }

    /**
     * Produces a two-digit year, month and day, followed by the weekday abbreviated in
     * currentLocale's language and shown in parentheses.
     */
    public static String getStrPlanDay(Date currentDate, Locale currentLocale) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd (E)", currentLocale);

        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(currentDate);

        String selectedPlanDay = formatter.format(tmpCalendar.getTime());

        return selectedPlanDay;
    }

    /**
     * Treats the index as half-hour slots counted from 6:00. Index 3 gives 3/2+6 = 7 and an odd
     * remainder, so the result is "7:30". There is no wrap past midnight, so index 40 gives
     * "26:00", and hours are not zero-padded.
     */
    public static String getTimeStringFormIndex(int requiredTime) {
        int startHour = 6;
        String resultTimeStr = (requiredTime / 2) + startHour + ":" + (requiredTime % 2 == 0 ? "00" : "30");
        return resultTimeStr;
    }

    /**
     * Twelve-hour form of the same slot index, wrapped with % 24. Index 13 gives hour 12, "12:30
     * PM". Index 15 gives hour 13, "1:30 PM". Index 36 gives 24 % 24 = 0, "12:00 AM".
     */
    public static String getTimeStringFormIndex2(int requiredTime) {
        int startHour = 6;
        int hour = ((requiredTime / 2) + startHour) % 24;

        boolean am = hour < 12;

        String nameHour = hour == 12 || hour == 24 || hour == 0 ? "12" : String.valueOf(am ? hour : hour - 12);

        String resultTimeStr = nameHour + (requiredTime % 2 == 0 ? ":00 " : ":30 ") + (am ? "AM" : "PM");

        return resultTimeStr;
    }

    public static String getUrlForm(String eventUrl) {
        String targetUrl = eventUrl;
        if (!Utils.isHttpProtocol(eventUrl)) {
            targetUrl = "http://" + targetUrl;
        }
        return targetUrl;
    }

    /**
     * True only when the Wi-Fi network reports itself connected; a connection over mobile data
     * alone gives false.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseWishBeenApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Opens the store page for this app's own package through the market scheme.
     */
    public static void launchGoolePlay(Context context) {
        String appPackageName = context.getPackageName();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    /**
     * Link detection is left to Utils. Each tapped link is normalised through getUrlForm and
     * opened from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set. Any
     * failure, such as no app to handle the link, is printed and swallowed.
     */
    public static void makeTextViewLinkClickable(TextView tv, CharSequence text) {
        Utils.makeTextViewLinkClickable(tv, text, new DefaultEventListener<String>() {
            @Override
            public void onEvent(final String linkUrl) {
                try {
                    String targetUrl = WishBeenUtils.getUrlForm(linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(targetUrl));
                    BaseWishBeenApplication.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the whole file as one string through Utils.readString. FileNotFoundException stays
     * distinct from other IOExceptions so that getServerEnv can tell a missing file from a failed
     * read.
     */
    public static String readFromInternalStorage(String filePath) throws IOException {
        FileInputStream inputStream = null;
        String readedStr = null;
        try {
            inputStream = new FileInputStream(filePath);
            readedStr = Utils.readString(inputStream);

        } catch (FileNotFoundException fileNotFoundException) {
            throw fileNotFoundException;
        } catch (IOException e) {
            throw e;
        }
        return readedStr;
    }

    /**
     * The mail body comes from getEmailContent, so it is empty when the package lookup fails, but
     * the intent is still sent.
     */
    public static void sendFeedback(BaseActivity activity) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.setting_feedback));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@tripplanner.example"});

        String content = getEmailContent(activity);
        email.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(email);
    }

    public static String setProtocolForApp(String eventUrl) {
        String targetUrl = getUrlForm(eventUrl);
        targetUrl = eventUrl.indexOf("flights.tripplanner") > 0 ? targetUrl : targetUrl.replace("https://", "ixrilin://").replace("http://", "ixrilin://");
        return targetUrl;
    }

    /**
     * The sync trigger distance of 200 is in pixels, while the 150 dp end target is converted to
     * pixels first.
     */
    public static void setRefreshAttributes(final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(BaseWishBeenApplication.context, R.color.default_enable));
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setProgressViewEndTarget(false, Utils.getPixelFormDp(BaseWishBeenApplication.context, 150f));
    }

    /**
     * The value is stored as the enum's name, which getServerEnv matches on its next read.
     */
    public static void setServerEnv(Constants.ServerEnv env) {
        writeInInternalStorage(Constants.PATH_INTERNAL_FILE_SERVER_ENV, env.toString());
    }

    /**
     * The filename must include a parent directory, because getParentFile is dereferenced straight
     * away. Existing content is overwritten, not appended, and I/O failures are rethrown
     * unchecked.
     */
    public static void writeInInternalStorage(final String filename, final String content) {
        final File parentFile = new File(filename).getParentFile();
        // A plain file sitting where the parent directory should be is deleted first, so that
        // mkdirs can create the directory in its place.
        if (parentFile.isFile()) {
            parentFile.delete();
        }
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileWriter fireOutputWriter = null;
        try {
            File writeFile = new File(filename);
            writeFile.createNewFile();
            fireOutputWriter = new FileWriter(filename);
            fireOutputWriter.write(content);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally {
            if (fireOutputWriter != null) {
                try {
                    fireOutputWriter.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

    /**
     * Overlays an environment badge on the activity's content root. It does nothing when that root
     * is not a FrameLayout or when the environment is REAL. Each getServerEnv call reads the
     * settings file again.
     */
    @SuppressLint("RtlHardcoded")
    public static void setServerEnv(Activity activity) {

        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (rootView == null || !(rootView instanceof FrameLayout)) {
            return;
        }

        if (WishBeenUtils.getServerEnv() == Constants.ServerEnv.REAL) {
            return;
        }

        FrameLayout baseContainerView = new FrameLayout(activity);
        rootView.addView(baseContainerView);

        // The params are read only after addView, because the root creates them when the child is
        // added. The top margin keeps the badge container below the top_margin dimension.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) baseContainerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.top_margin);
        baseContainerView.setLayoutParams(lp);

        String requestHostPrefix = BaseWishBeenApplication.wishbeenApplication.getRequestHostPrefix();

        String envTextStr = "";
        TextView envTv = new TextView(activity);
        // The badge shows the environment name with the request host prefix and uses a background
        // colour specific to that environment.
        if (WishBeenUtils.getServerEnv() == Constants.ServerEnv.TEST) {
            envTextStr = "TEST" + " (" + requestHostPrefix + ")";
            envTv.setBackgroundResource(R.color.bg_test);
        } else if (WishBeenUtils.getServerEnv() == Constants.ServerEnv.DEV) {
            envTextStr = "DEV" + " (" + requestHostPrefix + ")";
            envTv.setBackgroundResource(R.color.bg_dev);
        }

        baseContainerView.addView(envTv);
        envTv.setText(envTextStr);
        envTv.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        envTv.setGravity(Gravity.CENTER);
        int dimension = 14;
        envTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dimension);
        envTv.setTypeface(null, Typeface.BOLD);

        int padding = Utils.getPixelFormDp(activity, 4f);
        envTv.setPadding(padding, 0, padding, 0);

        // As with the container, the TextView's FrameLayout params exist only because it was
        // already added to baseContainerView.
        FrameLayout.LayoutParams envTvLp = (FrameLayout.LayoutParams) envTv.getLayoutParams();
        envTvLp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        envTvLp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        envTvLp.gravity = Gravity.TOP | Gravity.RIGHT;
    }

}
