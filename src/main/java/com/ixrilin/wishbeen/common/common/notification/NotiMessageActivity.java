/*
 * Shows the notification message layout in a window that can appear over the lock screen.
 */
package com.ixrilin.wishbeen.common.common.notification;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class NotiMessageActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags show the window over the keyguard, turn the screen on, dismiss the keyguard
		// and keep the screen on while it is visible.
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_noti_message);
	}
}
