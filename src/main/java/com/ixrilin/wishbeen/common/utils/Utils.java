package com.ixrilin.wishbeen.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * General helpers for views, text, files and URLs.
 */
public class Utils {

    public static final String PREFERENCES_NAME = "wishbeen_utils";
    public static final String PREF_ALLOW_LBS = "allowLBS";
    public static final String PREF_DEVICE_ID = "deviceId";

    /**
     * Minimum time in ms between two key events that enableKey lets through.
     */
    public static final long ENABLE_KEY_INTERVAL = 500;

    /**
     * Characters encodeURL leaves as they are, so that scheme, host, path, query and existing
     * escapes survive.
     */
    public static final String URL_ALLOWED_CHARS = "@#&=*+-_.,:!?()/~'%;$[]";

    public static final double EARTH_RADIUS_METERS = 6371008.8;

    // Starts so that the first key event always passes.
    private static long sLastKeyTime = -ENABLE_KEY_INTERVAL;

    private static final AtomicInteger sAutomicInt = new AtomicInteger(new Random().nextInt(Integer.MAX_VALUE));

    /**
     * Example: 3 of 4 gives 75. A total of 0 or less gives 0.
     */
    public static int calcPercent(int current, int total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (current * 100L / total);
    }

    /**
     * Writes the raw bytes of a resource (a bundled PNG, for instance) to destPath, creating its
     * directories. Failures are turned unchecked.
     */
    public static void copyImageResourceToFile(Context context, int resId, String destPath) {
        File destFile = new File(destPath);
        destFile.getParentFile().mkdirs();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getResources().openRawResource(resId);
            os = new FileOutputStream(destFile);
            sendStream(is, os);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The RGB part of a color as six hex digits without a prefix, e.g. 0xFF3399CC gives "3399CC".
     */
    public static String decToHexForWebStyle(int color) {
        return String.format("%06X", 0xFFFFFF & color);
    }

    /**
     * Lets a key or click through only when the previous one that passed is at least
     * ENABLE_KEY_INTERVAL ms old, so a double tap acts once.
     */
    public static synchronized boolean enableKey() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastKeyTime < ENABLE_KEY_INTERVAL) {
            return false;
        }
        sLastKeyTime = now;
        return true;
    }

    /**
     * Encodes a query parameter value as UTF-8 percent escapes, e.g. "a b&c" gives "a%20b%26c".
     */
    public static String encodeParam(String value) {
        return Uri.encode(value);
    }

    /**
     * Escapes the characters a URL may not hold (spaces, non-ASCII text) and keeps its structure,
     * e.g. "http://host/a b/파일.jpg" gives "http://host/a%20b/%ED%8C%8C%EC%9D%BC.jpg".
     */
    public static String encodeURL(String url) {
        return Uri.encode(url, URL_ALLOWED_CHARS);
    }

    /**
     * The HMAC-SHA1 of data with key, in URL-safe Base64 with padding, which is the signature form
     * the thumbnail server checks.
     */
    public static String encryptToHmacSHA1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Focuses the view; an EditText also gets its cursor at the end of its text.
     */
    public static void focusOnView(View view) {
        view.requestFocus();
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The next value of a process-wide counter, folded into min..max. Consecutive calls give
     * different values until the range is used up.
     */
    public static int getAutomicInt(int min, int max) {
        int range = max - min + 1;
        int value = sAutomicInt.getAndIncrement() & Integer.MAX_VALUE;
        return min + value % range;
    }

    /**
     * Reformats an ISO 8601 date such as "2015-08-19T01:30:00.000Z" with pattern in the device's
     * time zone, e.g. "yyyy.MM.dd" gives "2015.08.19". Text that is not such a date is returned
     * unchanged.
     */
    public static String getDataFormat(String isoDate, String pattern) {
        Calendar calendar = ISO8601Date.parse(isoDate);
        if (calendar == null) {
            return isoDate;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * The Android ID of the device. Where the system gives none, a random id made on first use
     * and kept in the app's preferences stands in for it.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null && deviceId.length() > 0) {
            return deviceId;
        }

        SharedPreferences preferences = getPreferences(context);
        deviceId = preferences.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A file:// URI for a path relative to the download directory, e.g. "planId/uuid". Returns ""
     * when no such file has been downloaded.
     */
    public static String getDownloadFileUri(String localPath) {
        File file = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + localPath);
        if (!file.isFile()) {
            return "";
        }
        return "file://" + file.getPath();
    }

    /**
     * A file:// URI for an absolute path, e.g. "/sdcard/a.jpg" gives "file:///sdcard/a.jpg".
     */
    public static String getFileUri(String path) {
        return "file://" + path;
    }

    /**
     * The height the view takes when laid out at exactly width pixels.
     */
    public static int getMeasuredHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Great-circle distance in meters between two points given in degrees.
     */
    public static double getMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_METERS * c;
    }

    /**
     * The last path segment of a URL, without query or fragment, e.g.
     * "https://host/icons/bus.png?v=2" gives "bus.png".
     */
    public static String getNameOfUrl(String url) {
        String path = url;
        int idx = path.indexOf('#');
        if (idx >= 0) {
            path = path.substring(0, idx);
        }
        idx = path.indexOf('?');
        if (idx >= 0) {
            path = path.substring(0, idx);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Converts dp to whole pixels for the context's display, rounding to the nearest pixel.
     */
    public static int getPixelFormDp(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * The height that keeps the width:height ratio at targetWidth, e.g. 16, 9 and 320 give 180. A
     * width of 0 or less gives 0.
     */
    public static int getRatioSize(float width, float height, int targetWidth) {
        if (width <= 0) {
            return 0;
        }
        return Math.round(targetWidth * height / width);
    }

    /**
     * A res:/// URI for a resource id, the form Fresco loads from the app's resources.
     */
    public static String getResUri(int resId) {
        return "res:///" + resId;
    }

    /**
     * Size in pixels of the display the activity is on.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The theme's selectableItemBackground, for use as a touch-feedback foreground.
     */
    public static Drawable getSelectedItemDrawable(Context context) {
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    public static void hideSoftKey(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whether the user agreed to location-based services; false until setAllowLBS(true).
     */
    public static boolean isAllowLBS(Context context) {
        return getPreferences(context).getBoolean(PREF_ALLOW_LBS, false);
    }

    public static void setAllowLBS(Context context, boolean allow) {
        getPreferences(context).edit().putBoolean(PREF_ALLOW_LBS, allow).apply();
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True for http:// and https:// URLs, in any letter case.
     */
    public static boolean isHttpProtocol(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for a web address with or without a scheme, e.g. "www.example.com/a".
     */
    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * True when the URL is a page of the app's site that the app shows in its own screens: the
     * paths that UriProcessor turns into a screen (plan, spot, post, my page, the plan, spot and
     * community searches, city and e-mail verification). Redirect links and other pages are not.
     */
    public static boolean isUrlEnableAppUi(String url) {
        if (url == null) {
            return false;
        }
        // The same host test that WishBeenUtils.doActionByUrl applies before using UriProcessor.
        if ((url.indexOf("tripplanner-kr.example") < 0 && url.indexOf("tripplanner.example") < 0)
                || url.indexOf("/redirect/") >= 0) {
            return false;
        }

        String path = Uri.parse(url).getPath();
        if (path == null || path.length() <= 1) {
            return false;
        }
        if (path.equals("/ajax/verifyingEmail")) {
            return true;
        }

        String[] segments = path.substring(1).split("/");
        if (segments.length >= 2) {
            return segments[0].equals("plan") || segments[0].equals("spot") || segments[0].equals("post")
                    || (segments[0].equals("myPage") && segments[1].equals("user") && segments.length >= 3);
        }
        return segments[0].equals("plans") || segments[0].equals("spots") || segments[0].equals("community")
                || segments[0].equals("city");
    }

    /**
     * False only for an http or https URL whose host belongs to neither the app's site nor the
     * configured request host; such pages open in the outside browser. Other schemes (intent://,
     * tel:, ...) count as the app's, since the web view handles them itself.
     */
    public static boolean isWishbeenUrl(String url) {
        if (!isHttpProtocol(url)) {
            return true;
        }

        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (isHostOf(host, "tripplanner.example") || isHostOf(host, "tripplanner-kr.example")) {
            return true;
        }

        String requestHostRoot = Initializer.getInstance().requestHostRoot;
        if (requestHostRoot != null) {
            String requestHost = Uri.parse(isHttpProtocol(requestHostRoot) ? requestHostRoot : "http://" + requestHostRoot).getHost();
            if (requestHost != null && isHostOf(host, requestHost.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHostOf(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Shows text in the TextView with each of its URL spans (from Html.fromHtml, for instance)
     * made clickable; a click hands the span's URL to listener instead of opening it.
     */
    public static void makeTextViewLinkClickable(TextView textView, CharSequence text, final DefaultEventListener<String> listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onEvent(urlSpan.getURL());
                }
            };
            builder.setSpan(clickableSpan, start, end, flags);
            builder.removeSpan(urlSpan);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Digits grouped by commas with at most two decimals, e.g. 1234567.891 gives "1,234,567.89"
     * and 1000 gives "1,000". The separators do not follow the device language, so the text can
     * be parsed back once the commas are removed.
     */
    public static String numberCommaFormat(double number) {
        DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(number);
    }

    /**
     * The String form of numberCommaFormat(double). Text that is not a number is returned
     * unchanged.
     */
    public static String numberCommaFormat(String number) {
        try {
            return numberCommaFormat(Double.parseDouble(number.replaceAll(",", "")));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            sendStream(inputStream, outputStream);
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    /**
     * Releases the drawables of the view and everything under it and empties its view groups, so
     * the bitmaps of a screen can be freed once it is destroyed. A null view is ignored.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }

        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }

    /**
     * Redraws the view whenever the visible height of the activity's window changes, which
     * happens when the soft keyboard opens or closes.
     */
    public static void redrawViewOnLayoutChange(final Activity activity, final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mVisibleHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                if (visibleHeight != mVisibleHeight) {
                    mVisibleHeight = visibleHeight;
                    view.invalidate();
                }
            }
        });
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Drops the scheme part, e.g. "file:///sdcard/a.jpg" gives "/sdcard/a.jpg". Text without
     * "://" is returned unchanged.
     */
    public static String removeProtocal(String url) {
        int idx = url.indexOf("://");
        if (idx < 0) {
            return url;
        }
        return url.substring(idx + 3);
    }

    /**
     * Copies everything from in to out and flushes out. Neither stream is closed.
     */
    public static void sendStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Opens the soft keyboard for the view that has focus in the activity.
     */
    public static void showSoftKey(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focus, 0);
    }

    /**
     * Sets the count shown on the app's launcher icon through the BADGE_COUNT_UPDATE broadcast
     * that badge-aware launchers listen to. 0 clears it.
     */
    public static void updateIconBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
