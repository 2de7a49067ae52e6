/*
 * Answers configuration getters by reading string resources through getString, so each value comes
 * from the build's resources rather than from code. It also names StartUpActivity as the startup
 * activity class.
 */
package com.ixrilin.wishbeen;

import com.ixrilin.wishbeen.common.BaseStartUpActivity;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

public class WishBeenApplication
  extends BaseWishBeenApplication
{
  /**
   * Holds eight drawable ids ordered 00 to 07. The array is public and its elements are writable,
   * so any write is seen by every reader.
   */
  public static final int[] RES_IMG_LOADING = { R.drawable.img_loading_ico_00, R.drawable.img_loading_ico_01, R.drawable.img_loading_ico_02, R.drawable.img_loading_ico_03, R.drawable.img_loading_ico_04, R.drawable.img_loading_ico_05, R.drawable.img_loading_ico_06, R.drawable.img_loading_ico_07 };
  
  /**
   * Each getter looks up its resource on every call and keeps no cached copy.
   */
  public String getGoogleApiKey()
  {
    return getString(R.string.google_api_key);
  }
  
  public String getGoogleOauthClientId()
  {
    return getString(R.string.google_oauth_client_id);
  }
  
  public String getGoogleProjectNo()
  {
    return getString(R.string.google_project_no);
  }
  
  public String getGoogleWebOauthClientId()
  {
    return getString(R.string.google_web_oauth_client_id);
  }
  
  public String getRequestHostSurfix()
  {
    return getString(R.string.request_host_surfix);
  }
  
  public String getServerApiVersion()
  {
    return getString(R.string.server_api_version);
  }
  
  /**
   * Returns a Class object, not an instance. StartUpActivity meets the bound because it extends
   * BaseStartUpActivity.
   */
  public Class<? extends BaseStartUpActivity> getStartupActivityClass()
  {
    return StartUpActivity.class;
  }
  
  /**
   * Only defers to super.onCreate and adds no setup of its own.
   */
  public void onCreate()
  {
    super.onCreate();
  }
}
