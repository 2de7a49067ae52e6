/*
 * Asks for runtime permissions on behalf of one activity. Each get*Permission call stores the
 * caller's listener, then either reports true at once or starts a system request. The activity
 * must forward the system's answer to onResult, which reports to the stored listener. A new call
 * replaces that listener, so only one request should be pending at a time. Before Android M,
 * location consent is an in-app flag confirmed through a dialog, while storage and contacts are
 * reported granted at once.
 */
package com.ixrilin.wishbeen.common.base.permissions;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PermissionRequester {

    /**
     * GRANTED means no system dialog was shown and the caller may go on; ASKED means the answer
     * arrives later through onResult.
     */
    public enum Result {
        GRANTED, ASKED
    }

    /**
     * Passed to requestPermissions and compared in onResult to pick the message shown after a
     * permanent denial; PHONE has no request method here but still has a message.
     */
    public static int PERMISSIONS_REQUEST_CD_LOCATION = 1;
    public static int PERMISSIONS_REQUEST_CD_STORAGE  = 2;
    public static int PERMISSIONS_REQUEST_CD_PHONE    = 3;
    public static int PERMISSIONS_REQUEST_CD_CONTACTS = 4;

    public BaseActivity                mActivity;
    public DefaultEventListener<Boolean> mOnPermissionListener;

    public PermissionRequester(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the first permission is checked. For location, coarse granted with fine not granted
     * gives GRANTED with no request. When it is ASKED, the whole array is requested. The array
     * must not be empty.
     */
    public Result ask(String[] permissionList, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(mActivity, permissionList[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, permissionList, code);
            return Result.ASKED;
        } else {
            return Result.GRANTED;
        }
    }

    public void getLocationPermission(DefaultEventListener<Boolean> listener) {
        mOnPermissionListener = listener;

        String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On ASKED nothing is reported now; the listener waits for onResult.
            if (ask(PERMISSIONS_LOCATION, PERMISSIONS_REQUEST_CD_LOCATION) == Result.GRANTED) {
                mOnPermissionListener.onEvent(true);
            }
        } else {
            // Agreeing in the dialog saves the flag through Utils.setAllowLBS, so the next call
            // reports true without asking again.
            if (Utils.isAllowLBS(BaseWishBeenApplication.context)) {
                mOnPermissionListener.onEvent(true);
            } else {
                mActivity.dialogs.showConfirmDialog(R.string.message_049,
                        new OnDialogBtnClickListener(R.string.agree) {
                            @Override
                            public void onClick() {
                                Utils.setAllowLBS(BaseWishBeenApplication.context, true);
                                mOnPermissionListener.onEvent(true);
                            }
                        }, new OnDialogBtnClickListener(R.string.not_agree) {
                            @Override
                            public void onClick() {
                                mOnPermissionListener.onEvent(false);
                            }
                        });
            }
        }
    }

    public void getStoragePermission(DefaultEventListener<Boolean> listener) {
        mOnPermissionListener = listener;

        String[] PERMISSIONS_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE, };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ask(PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_CD_STORAGE) == Result.GRANTED) {
                mOnPermissionListener.onEvent(true);
            }
        } else {
            mOnPermissionListener.onEvent(true);
        }
    }

    public void getContactsPermission(DefaultEventListener<Boolean> listener) {
        mOnPermissionListener = listener;

        String[] PERMISSIONS_CONTACTS = { Manifest.permission.GET_ACCOUNTS, };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ask(PERMISSIONS_CONTACTS, PERMISSIONS_REQUEST_CD_CONTACTS) == Result.GRANTED) {
                mOnPermissionListener.onEvent(true);
            }
        } else {
            mOnPermissionListener.onEvent(true);
        }
    }

    /**
     * requestCode and permissions must come from the same request as the stored listener. An empty
     * grantResults counts as denied.
     */
    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starting from length > 0 makes an empty result, as from an interrupted request, count as
        // denied; any single denied entry fails the whole group.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
            }
        }

        if (allGranted) {
            mOnPermissionListener.onEvent(true);
        } else {
            // After a denial, a false rationale answer means the system will no longer show its
            // prompt. So a message picked by request code is shown, and false is reported only
            // when it is dismissed. Example: location denied this way shows message_072. Otherwise
            // false is reported at once.
            if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                int msgId = -1;
                if (requestCode == PERMISSIONS_REQUEST_CD_LOCATION) {
                    msgId = R.string.message_072;
                } else if (requestCode == PERMISSIONS_REQUEST_CD_STORAGE) {
                    msgId = R.string.message_073;
                } else if (requestCode == PERMISSIONS_REQUEST_CD_PHONE) {
                    msgId = R.string.message_074;
                } else if (requestCode == PERMISSIONS_REQUEST_CD_CONTACTS) {
                    msgId = R.string.message_075;
                }
                mActivity.dialogs.showSimpleDialog(msgId, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        mOnPermissionListener.onEvent(false);
                    }
                });
            } else {
                mOnPermissionListener.onEvent(false);
            }
        }
    }
}
