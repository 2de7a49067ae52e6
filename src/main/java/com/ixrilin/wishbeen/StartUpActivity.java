/*
 * Supplies five drawable ids as intro images from a shared static array and opens MainActivity
 * from startWishbeen.
 */
package com.ixrilin.wishbeen;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseStartUpActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;

public class StartUpActivity
  extends BaseStartUpActivity
{
  public static final int[] mBgImgs = { R.drawable.img_cover_00, R.drawable.img_cover_01, R.drawable.img_cover_02, R.drawable.img_cover_03, R.drawable.img_cover_04 };
  
  public int[] getIntroImages()
  {
    // Returns the static array itself, so a caller that writes into it changes it for every
    // instance.
    return mBgImgs;
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Calls prepare only after super.onCreate has finished the base creation.
    super.prepare();
  }
  
  public void startWishbeen()
  {
    startActivity(new Intent(this, MainActivity.class));
  }
}
