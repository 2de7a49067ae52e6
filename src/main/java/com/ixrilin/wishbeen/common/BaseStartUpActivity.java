/*
 * Serves as the base splash screen. onCreate shows a cover image picked by the current time and
 * lets a long press open a server-environment chooser. prepare() clears temp files on a background
 * thread, checks connectivity, then either fetches version info or offers offline mode. Every path
 * that continues ends in initAndStart(), which opens the downloaded-plan list when offline.
 * Otherwise it loads init data and, after DELAY_TIME ms, configures push and calls the subclass's
 * startWishbeen(). The chooser and the delayed launch share isLongClicked and launchGeneration, so
 * opening the chooser or restarting init drops a pending launch.
 */
package com.ixrilin.wishbeen.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.ads.MobileAds;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.download.PlanDownloadListActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.TestClass;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseStartUpActivity extends BaseActivity {

    /**
     * Milliseconds the splash waits after init data arrive before launching; a long press inside
     * this window suppresses the launch.
     */
    public static final int DELAY_TIME = 2000;

    /**
     * Called only from the delayed launch, after push is configured and just before this activity
     * finishes.
     */
    public abstract void startWishbeen();

    /**
     * Must hold at least one drawable id; onCreate takes a modulo by its length, so an empty array
     * throws ArithmeticException.
     */
    public abstract int[] getIntroImages();

    /**
     * Set by the long press and cleared when an environment is picked; while true, a pending
     * delayed launch returns without starting.
     */
    public boolean isLongClicked = false;

    /**
     * Incremented on every initAndStart() call. A delayed launch runs only if no newer call began.
     */
    private int launchGeneration = 0;

    private void initAndStart() {
        // The runnable compares this captured value. If the user picks an environment (generation
        // 2) while generation 1's delay is pending, generation 1's runnable sees 1 != 2 and stops.
        final int generation = ++launchGeneration;
        BaseWishBeenApplication.isStarted = true;

        Log.i(BaseWishBeenApplication.packageName, "=========================================================== ");
        Log.i(BaseWishBeenApplication.packageName, "  Server Host          : " + BaseWishBeenApplication.wishbeenApplication.getRequestHostPrefix());
        Log.i(BaseWishBeenApplication.packageName, "  Image Server Host    : " + BaseWishBeenApplication.wishbeenApplication.getThumbnailRequestHostPrefix());
        Log.i(BaseWishBeenApplication.packageName, "  Server Api Version   : " + BaseWishBeenApplication.wishbeenApplication.getServerApiVersion());
        Log.i(BaseWishBeenApplication.packageName, "=========================================================== ");

        // 2 = offline mode
        if (Initializer.getInstance().onOffStatus == 2) {
            // Offline mode skips init data entirely and goes straight to the list of downloaded
            // plans.
            startActivity(new Intent(this, PlanDownloadListActivity.class));
            finish();
        } else {
            // The listener fires with no payload once init data are set; the test-or-launch
            // decision is made there.
            Initializer.getInstance().setInitData(this, new DefaultEventListener<Void>() {

                @Override
                public void onEvent(Void event) {
                    if (TestClass.instance.isDoingTest()) {
                        // Test mode replaces the normal start with the test activity, with no
                        // delay and no push setup.
                        TestClass.instance.launchTestActivity(BaseStartUpActivity.this);
                        BaseStartUpActivity.this.finish();
                    } else {

                        // The no-argument Handler binds to the calling thread's looper, so this
                        // callback must run on a thread that has one, such as the main thread.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The environment dialog was opened during the wait, or a
                                        // newer initAndStart() began, so this launch is dropped.
                                        // Selecting an item calls initAndStart() again.
                                        if (isLongClicked || generation != launchGeneration) {
                                            return;
                                        }

                                        // Push is configured only for a launch that passed both
                                        // checks above.
                                        PushConfigure.configPush(BaseStartUpActivity.this);
                                        startWishbeen();
                                        BaseStartUpActivity.this.finish();
                                    }
                                },
                                DELAY_TIME
                        );
                    }
                }

            });
        }

    }


    /**
     * Lists REAL, TEST and DEV in that order and marks the current environment; picking one stores
     * it, clears isLongClicked and reruns initAndStart(), whose new generation cancels any older
     * pending launch.
     */
    private void showServerEnvDialog() {
        SelectableDialog.SelectableDialogItem curServerEnvItem = new SelectableDialog.SelectableDialogItem();
        curServerEnvItem.setText(WishBeenUtils.getServerEnv().toString());
        curServerEnvItem.value = WishBeenUtils.getServerEnv();
        SelectableDialog selectableDialog = new SelectableDialog(this);
        List<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();
        SelectableDialog.SelectableDialogItem item1 = new SelectableDialog.SelectableDialogItem();
        item1.setText(Constants.ServerEnv.REAL.toString());
        item1.value = Constants.ServerEnv.REAL;
        items.add(item1);

        SelectableDialog.SelectableDialogItem item2 = new SelectableDialog.SelectableDialogItem();
        item2.setText(Constants.ServerEnv.TEST.toString());
        item2.value = Constants.ServerEnv.TEST;
        items.add(item2);

        SelectableDialog.SelectableDialogItem item3 = new SelectableDialog.SelectableDialogItem();
        item3.setText(Constants.ServerEnv.DEV.toString());
        item3.value = Constants.ServerEnv.DEV;
        items.add(item3);

        selectableDialog.setItems(items);
        selectableDialog.setSelectedDialogItem(curServerEnvItem);
        selectableDialog.show();

        selectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {

            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem event) {
                // The cast holds because every item's value was set to a ServerEnv above.
                WishBeenUtils.setServerEnv((Constants.ServerEnv) event.value);
                isLongClicked = false;

                // 선택 후 초기화 진행
                initAndStart();
            }

        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        int[] introImages = getIntroImages();

        long unixTime = System.currentTimeMillis() / 1000L;
        // Seconds since the epoch pick the image; with 3 images at 1000 s, index is 1000 % 3 = 1.
        int randomIndex = (int) unixTime % introImages.length;
        ImageView coverImageView = (ImageView) findViewById(R.id.img_cover);
        coverImageView.setImageResource(introImages[randomIndex]);

        findViewById(R.id.view_select_server_env).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Set before the dialog opens so a launch already waiting out its delay returns;
                // returning true consumes the press.
                isLongClicked = true;
                showServerEnvDialog();
                return isLongClicked;
            }

        });

        // Initializes the Mobile Ads SDK with this app id and no completion listener.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000", null);
    }


    /**
     * Runs the version request synchronously on the calling thread. Each branch ends in
     * initAndStart(), handleException(), or a dialog whose buttons finish the activity.
     */
    public void prepare() {

        Thread clearTempFilesThread  = new Thread() {
            @Override
            public void run() {
                try {
                    // The deletion is not awaited; an IOException is only logged as a warning.
                    FileUtils.deleteDirectory(new File(Constants.PATH_INTERNAL_DIR_TEMP_ROOT));
                } catch (IOException e) {
                    Log.w(BaseWishBeenApplication.packageName, e);
                }
            }

        };
        clearTempFilesThread.start();

        boolean isDiconnectedNetwork = false;
        try {
            ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            String errorString = getResources().getString(R.string.message_036);
            // Only a null active network counts as offline; the exception is caught just below to
            // set the flag.
            if(activeNetwork == null) {
                throw new NetworkException(errorString);
            }

        } catch (NetworkException e) {
            isDiconnectedNetwork = true;
        }

        if(!isDiconnectedNetwork) {
            try {
                InitRequester.VersionInfo requester = new InitRequester.VersionInfo(this);
                JsonNode nodeData = requester.reqSync().nodeData;
                // Version info is saved before isNeedToUpdate() reads it.
                Initializer.getInstance().saveVersionInfo(nodeData);

                if(Initializer.getInstance().isNeedToUpdate()) {
                    // Both buttons finish the activity, and confirming also opens Google Play; the
                    // return keeps init from running.
                    dialogs.showConfirmDialog(R.string.message_001, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            WishBeenUtils.launchGoolePlay(BaseStartUpActivity.this);
                            BaseStartUpActivity.this.finish();
                        }
                    }, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            BaseStartUpActivity.this.finish();
                        }
                    });
                    return;
                }
            } catch (Exception e) {

                // Request failures go to BaseActivity's handleException; any other failure is
                // logged and shows a dialog that closes the activity.
                if(e instanceof RequestException) {
                    handleException(e);
                    return ;
                } else {
                    Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                    dialogs.showSimpleDialog(R.string.message_050, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            BaseStartUpActivity.this.finish();
                        }
                    });
                    return;
                }
            }
            // 1 = online mode
            Initializer.getInstance().saveOnOffStatus(1);
            // Status 1 is saved first so initAndStart() takes the init-data path rather than the
            // offline one.
            initAndStart();
        } else {

            // 환율 JSON은 오프라인모드시 다운로드 받아서 저장해야함
            if(Initializer.getInstance().currencies == null) {
                // Without cached currencies offline mode cannot continue, so the only button
                // closes the activity.
                dialogs.showSimpleDialog(R.string.message_036, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        BaseStartUpActivity.this.finish();
                    }
                });
            } else {
                String messege = getResources().getString(R.string.message_033);
                // Only this offline branch hides the loading view before its dialog; confirming
                // saves status 2 so initAndStart() opens the downloaded plan list.
                hideLoadingView();
                dialogs.showSimpleDialog(messege, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // 2 = offline mode
                        Initializer.getInstance().saveOnOffStatus(2);
                        initAndStart();
                    }
                });
            }
        }
    }


}
