/*
 * Entry screen for a tapped notification. It stores the intent's NotiMessage in NotiProcessor. If
 * other screens already exist in this task, it handles the message at once. Otherwise it starts
 * the app's startup activity and finishes, leaving the message pending for
 * NotiProcessor.checkAndStart.
 */
package com.ixrilin.wishbeen.common.launcher.noti;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.NotiMessage;

public class NotiLauncherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotiMessage notiMessage = (NotiMessage) getIntent().getSerializableExtra("notiMessage");
        NotiProcessor.set(notiMessage);

        // 태스크에 다른 화면이 이미 있을 때
        if (!isTaskRoot()) {
            // With no message there is nothing to open, so the screen just closes.
            if (notiMessage == null) {
                finish();
                return;
            }
            // launch calls this listener after starting the target screen, which closes this
            // launcher screen.
            NotiProcessor.launch(NotiLauncherActivity.this, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else {
            Intent startIntent = new Intent(NotiLauncherActivity.this, BaseWishBeenApplication.wishbeenApplication.getStartupActivityClass());
            startActivity(startIntent);
            finish();
        }
    }
}
