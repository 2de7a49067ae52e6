/*
 * Picks the app's display locale and applies it. Construction builds the two offered locales, US
 * and Korea, and reads the w_lang cookie for the given domain: a value such as ko-KR becomes the
 * current locale, otherwise the device default chooses between Korea and the US. updateLocale
 * sends a chosen language to the server and, on success, repeats the cookie lookup, applies the
 * result to the page's activity and calls the listener.
 */
package com.ixrilin.wishbeen.common.init;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class WishBeenLocale {

  public Locale mCurrentLocale;
  /**
   * Offered locales, US then Korea, rebuilt on each cookie lookup.
   */
  public List<Locale> mListLocale;

  public WishBeenLocale(Activity activity, String domain) {
    this.setContextLocale(activity, domain);
  }

  private String getParamLanguage(Locale locale) {
    // Converts the underscore form to the hyphen form sent to the server: en_US becomes en-US.
    return locale.toString().replaceAll("_", "-");
  }

  public Locale getCurrentLocale() {
    return mCurrentLocale;
  }

  public String getCurrentParamLanguage() {
    return mCurrentLocale.toString().replaceAll("_", "-");
  }

  public String getCurrentLocaleName()
  {
    return mCurrentLocale.getDisplayLanguage(mCurrentLocale);
  }

  /**
   * Each entry holds the locale's underscore form and its language name written in that language.
   */
  public ArrayNode getNodeLocales() {
    ArrayNode nodeLocales = new ObjectMapper().createArrayNode();
    for (Locale locale : mListLocale) {
      ObjectNode item = new ObjectMapper().createObjectNode();
      item.put("locale", locale.toString());
      item.put("name", locale.getDisplayLanguage(locale));
      nodeLocales.add(item);
    }

    return nodeLocales;
  }

  public static Locale parseLocale(String str) {
    // Accepts hyphen or underscore and expects both a language and a region part: ko-KR gives
    // ko_KR.
    String[] temp = str.replaceAll("-", "_").split("_");
    return new Locale(temp[0], temp[1]);
  }

  public boolean isKorea() {
    // Locale.equals compares language, region and variant, so Korean without a region does not
    // count.
    return mCurrentLocale.equals(Locale.KOREA);
  }

  public String getLanguage() {
    return mCurrentLocale.getLanguage();
  }

  public void setContextLocale(Activity activity) {
    Configuration config = new Configuration();
    config.locale = this.mCurrentLocale;
    activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
  }

  public void updateLocale(final ScreenPage page, final Locale locale, final DefaultEventListener<Locale> listener) {
    String paramLang = getParamLanguage(locale);
    Map<UUID, Object> _param = new HashMap<UUID, Object>();
    _param.put(InitRequester.SetLanguage.PARAM_LANGUAGE, paramLang);

    new InitRequester.SetLanguage(page, _param).req(new Requester.OnRequestFinishListener() {
      @Override
      public void onSuccess(Response response) {
        // The current locale is re-read from the host root's cookie; the locale argument is only
        // passed to the listener.
        setContextLocale(page.getBaseActivity(), Initializer.getInstance().requestHostRoot);
        listener.onEvent(locale);
      }
    });
  }

  private void setContextLocale(Activity activity, String domain) {
    mListLocale = new ArrayList<Locale>();
    mListLocale.add(Locale.US);
    mListLocale.add(Locale.KOREA);

    String cookie = "";
    String wishbeenlang = "";
    CookieSyncManager.createInstance(BaseWishBeenApplication.context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookie = cookieManager.getCookie(domain);

    if (cookie != null) {
      // Spaces are removed so keys match after each semicolon: a=1; w_lang=ko-KR yields ko-KR.
      cookie = cookie.replaceAll(" ", "");
      String[] cookies = cookie.split(";");
      for (int i = 0; i < cookies.length; ++i) {
        String[] keyValue = cookies[i].split("=");
        String key = keyValue[0];

        if (key.equals("w_lang")) {
          // A key with no value counts as empty and falls back to the device default below.
          wishbeenlang = keyValue.length > 1 ? keyValue[1] : "";
          break;
        }
      }
    }

    if (wishbeenlang == null || wishbeenlang.length() == 0) {
      if (Locale.getDefault().equals(Locale.KOREA)) {
        this.mCurrentLocale = Locale.KOREA;
      } else {
        this.mCurrentLocale = Locale.US;
      }
    } else {
      this.mCurrentLocale = parseLocale(wishbeenlang);
    }

    // With no activity, as when Initializer builds this, only the fields are set.
    if (activity != null)
      setContextLocale(activity);
  }
}
