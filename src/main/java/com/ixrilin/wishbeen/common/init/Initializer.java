/*
 * Holds app-wide startup configuration in a lazily created singleton: request hosts derived from
 * the server environment and locale, page URLs, cached version and on/off state, and lookup tables
 * parsed from init data kept in internal storage. load reads all of this from storage and may run
 * more than once. setInitData fetches fresh init data, stores it and calls load again, so every
 * field is rebuilt. saveVersionInfo and saveOnOffStatus update the file and the in-memory value
 * together.
 */
package com.ixrilin.wishbeen.common.init;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.init.data.CostTypes;
import com.ixrilin.wishbeen.common.init.data.Countries;
import com.ixrilin.wishbeen.common.init.data.Currencies;
import com.ixrilin.wishbeen.common.init.data.DefaultImages;
import com.ixrilin.wishbeen.common.init.data.Durations;
import com.ixrilin.wishbeen.common.init.data.PostTags;
import com.ixrilin.wishbeen.common.init.data.SpotCategories;
import com.ixrilin.wishbeen.common.init.data.TourThemes;
import com.ixrilin.wishbeen.common.init.data.TransportTypes;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Initializer {

  /*-----------------------------------------------------------------------*/
  /*   Static members                                                      */
  /*-----------------------------------------------------------------------*/

  public static final String URL_ABOUT = "/mobile/service?isMobileApp=true";
  /**
   * Relative paths here are prefixed with requestHostVersion in load; the commerce paths take the
   * app type through %s and are prefixed with requestHostRoot; the notice URLs are used unchanged.
   */
  public static final String URL_PRIVACY_POLICY = "/ajax/privacyPolicy";
  public static final String URL_PRIVACY_POLICY2 = "/ajax/policy";
  public static final String URL_PRIVACY_POLICY3 = "/ajax/policyOptional";
  public static final String URL_TERMS_OF_SERVICE = "/ajax/term";
  public static final String URL_TERMS_OF_SERVICE2 = "/ajax/term";
  public static final String URL_NOTICE_EN = "http://notice.example/p/notice.html";
  public static final String URL_NOTICE_KO = "http://blog.example/PostList.nhn?blogId=example&categoryNo=35&logCode=0&categoryName=공지사항";
  public static final String URL_WISHBEEN_HOTEL = "/commerce/widget?target=hotel&osType=android&appType=%s";
  public static final String URL_WISHBEEN_FLIGHT = "/commerce/widget?target=flight&osType=android&appType=%s";
  public static final String URL_WISHBEEN_CASHBACK = "/cashBack/page?osType=android&appType=%s";

  /**
   * Created and loaded on the first getInstance call.
   */
  public static Initializer initializer;
  /**
   * The currentVer object from stored version info; static, and null until that file is read or
   * saveVersionInfo runs. getCurrentPlanVer and isNeedToUpdate expect it to be set.
   */
  public static JsonNode nodeCurrentVer;

  /*-----------------------------------------------------------------------*/
  /*   Referenced members                                                  */
  /*-----------------------------------------------------------------------*/

  public CostTypes costTypes;
  public Durations durations;
  public TransportTypes transportTypes;

  public Currencies currencies;
  public WishBeenServiceHelper serviceHelper;
  public Countries countries;
  public Account account;
  public TourThemes tourThemes;
  public PostTags postTags;
  public DefaultImages defaultImages;
  public SpotCategories spotCategories;
  public WishBeenLocale locale;
  public String urlPrivacyPolicy;
  public String urlPrivacyPolicy2;
  public String urlPrivacyPolicy3;
  public String urlAbout;
  public String urlTermsOfService;
  public String urlTermsOfService2;
  public String urlNotice;
  public String urlWishBeenHotel;
  public String urlWishBeenFlight;
  public String urlWishBeenCashback;
  /**
   * Last saved on/off value; stays 0 when the status file does not exist.
   */
  public int onOffStatus;
  /**
   * Whole hours of the default zone's standard offset, truncated by toHours: 9 for UTC+9, 5 for
   * UTC+5:30.
   */
  public long timeOffset;

  public String requestHostRoot;
  public String requestHostVersion;
  public String requestHostUrl;

  /*-----------------------------------------------------------------------*/
  /*   Methods...                                                          */
  /*-----------------------------------------------------------------------*/

  public static synchronized Initializer getInstance() {
    // synchronized ensures concurrent first calls create and load only one instance.
    if (null == initializer) {
      initializer = new Initializer();
      initializer.load();
    }

    return initializer;
  }

  private void load() {
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    // ZONE_OFFSET excludes daylight saving, so summer time is not reflected.
    long lCurrTimeZone = TimeUnit.MILLISECONDS.toHours(cal.get(Calendar.ZONE_OFFSET));
    this.timeOffset = lCurrTimeZone;

    Constants.ServerEnv serverEnv = WishBeenUtils.getServerEnv();
    String serverPrefix = BaseWishBeenApplication.wishbeenApplication.getRequestHostPrefix();
    String serverSuffix = BaseWishBeenApplication.wishbeenApplication.getRequestHostSurfix();
    String serverApiVersion = BaseWishBeenApplication.wishbeenApplication.getServerApiVersion();

    // Example for REAL or TEST outside Korea with prefix p, API version v2 and suffix s: root
    // p.com, version p.com/v2, url p.com/v2/s. DEV adds neither the domain ending nor the API
    // version, giving root p and url p/s.
    switch (serverEnv) {
      case REAL:
      case TEST:
        if (Locale.getDefault().equals(Locale.KOREA))
          this.requestHostRoot = serverPrefix + ".co.kr";
        else
          this.requestHostRoot = serverPrefix + ".com";
        this.requestHostVersion = this.requestHostRoot + "/" + serverApiVersion;
        this.requestHostUrl = this.requestHostVersion + "/" + serverSuffix;
        break;
      case DEV:
        this.requestHostRoot = serverPrefix;
        this.requestHostVersion = this.requestHostRoot;
        this.requestHostUrl = this.requestHostVersion + "/" + serverSuffix;
        break;
    }

    // The locale comes from the w_lang cookie of the host root, so the host must be computed
    // first; with no activity, no configuration is applied here.
    this.locale = new WishBeenLocale(null, requestHostRoot);
    final String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();

    // Notice URL follows the resolved app locale, which can differ from the device locale that
    // chose the domain ending above.
    if (this.locale.isKorea()) {
      urlNotice = URL_NOTICE_KO;
    } else {
      urlNotice = URL_NOTICE_EN;
    }

    this.urlWishBeenHotel = requestHostRoot + String.format(URL_WISHBEEN_HOTEL, appType);
    this.urlWishBeenFlight = requestHostRoot + String.format(URL_WISHBEEN_FLIGHT, appType);
    this.urlWishBeenCashback = requestHostRoot + String.format(URL_WISHBEEN_CASHBACK, appType);

    // This app type uses fixed external pages for about, terms and privacy; all others use paths
    // on the versioned host.
    if (appType.equals("marieinjeju")) {
      this.urlAbout = "http://event.partner.example/";
      this.urlTermsOfService = "http://m.partner-wedding.example/app/?TID2=#stipulation";
      this.urlTermsOfService2 = "http://m.partner-wedding.example/app/?TID2=#stipulation";
      this.urlPrivacyPolicy = "http://m.partner-wedding.example/app/?TID2=#privacy";
      this.urlPrivacyPolicy2 = "http://m.partner-wedding.example/app/?TID2=#privacy";
      this.urlPrivacyPolicy3 = "http://m.partner-wedding.example/app/?TID2=#privacy";
    } else {
      this.urlAbout = requestHostVersion + URL_ABOUT;
      this.urlTermsOfService = requestHostVersion + URL_TERMS_OF_SERVICE;
      this.urlTermsOfService2 = requestHostVersion + URL_TERMS_OF_SERVICE2;
      this.urlPrivacyPolicy = requestHostVersion + URL_PRIVACY_POLICY;
      this.urlPrivacyPolicy2 = requestHostVersion + URL_PRIVACY_POLICY2;
      this.urlPrivacyPolicy3 = requestHostVersion + URL_PRIVACY_POLICY3;
    }

    try {
      // A missing version file is ignored and leaves nodeCurrentVer unchanged; other read errors
      // end loading with a RuntimeException.
      JsonNode nodeVersionInfo = JsonUtils.stringToJsonNode(WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_VERSION_INFO));
      if (nodeVersionInfo != null)
        nodeCurrentVer = nodeVersionInfo.get("currentVer");
    } catch (FileNotFoundException ignore) {
    } catch (IOException e) {
      throw new RuntimeException();
    }

    try {
      String strOnOffStatus = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_ON_OFF_STATUS);
      // The file holds the number as decimal text, as written by saveOnOffStatus.
      this.onOffStatus = Integer.parseInt(strOnOffStatus);
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      throw new RuntimeException();
    }

    this.account = Account.getInstance();

    String strJson = null;
    try {
      strJson = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA);
    } catch (IOException e) {
      // Any read failure, including a missing file, falls back to an empty string, so the parse
      // below starts from no data.
      strJson = "";
    }

    // A NullPointerException in this block is logged and ends it, so tables after the failing step
    // keep their earlier values, null on the first load.
    try {
      JsonNode nodeInitData = JsonUtils.stringToJsonNode(strJson);
      this.currencies = new Currencies(nodeInitData.path("currencies"));

      this.postTags = new PostTags(nodeInitData.path("postTags"));
      this.defaultImages = new DefaultImages(nodeInitData.path("defaultImage"));

      this.spotCategories = new SpotCategories(nodeInitData.path("define").get("category"));
      this.countries = new Countries(nodeInitData.path("define").path("country"));
      this.tourThemes = new TourThemes(nodeInitData.path("define").path("tourtheme"));
      this.durations = new Durations(nodeInitData.path("define").path("duration"));
      this.costTypes = new CostTypes(nodeInitData.path("define").path("costType"));
      this.transportTypes = new TransportTypes(nodeInitData.path("define").path("transportType"));
      this.serviceHelper = new WishBeenServiceHelper(nodeInitData.path("serviceType"));
    } catch (NullPointerException e) {
      Log.w(BaseWishBeenApplication.packageName, e);
    }
  }

  public String getCurrentPlanVer() {
    return nodeCurrentVer.get("planVer").asText();
  }

  /**
   * True only when currentVer.publish reads as boolean true.
   */
  public boolean isNeedToUpdate() {
    boolean result = false;
    if (nodeCurrentVer.get("publish").asBoolean())
      result = true;

    return result;
  }

  public void removeInitData() {
    // Fields already built from the init data stay in memory until load runs again.
    WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA);
  }

  public void saveOnOffStatus(int onOffStatus) {
    WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ON_OFF_STATUS, "" + onOffStatus);
    this.onOffStatus = onOffStatus;
  }

  public void saveVersionInfo(JsonNode nodeRes) {
    WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_VERSION_INFO, nodeRes.toString());
    // The whole response is stored but only its currentVer is kept in memory, the same part load
    // extracts.
    this.nodeCurrentVer = nodeRes.get("currentVer");
  }

  public void setInitData(final ScreenPage p, final DefaultEventListener<Void> listener) {
    new InitRequester.Fetch(p).req(new Requester.OnRequestFinishListener() {
      @Override
      public void onSuccess(Response response) {
        JsonNode data = response.nodeData;
        // A null response or an empty text response is treated as fatal.
        if (data == null || (data.isTextual() && data.asText().equals(""))) {
          throw new RuntimeException("no init data!!!");
        }

        // A missing me entry clears the stored user; otherwise the user is replaced with it.
        JsonNode nodeMe = response.nodeData.get("me");
        if (nodeMe == null) {
          User.getInstance().remove();
        } else {
          User.getInstance().set(nodeMe);
        }

        // Written before load because load reads init data only from this file.
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA, response.nodeData.toString());

        // Rebuilds every field, including hosts, URLs and locale, then notifies the optional
        // listener.
        Initializer.this.load();
        if (listener != null)
          listener.onEvent(null);
      }
    });
  }

}
