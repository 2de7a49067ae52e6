/*
 * Registers the device for push and manages push settings on the server. configPush runs
 * registration unless the Initializer's onOffStatus is 2. registerPush stores the listener, checks
 * Play Services, and then retries GCM registration on one-second timers. success sends the id to
 * the server and reports back through the stored listener. setPushOnOff, getPushInfo and
 * unregisterUserPush are independent server requests that report through the listener passed to
 * each.
 */
package com.ixrilin.wishbeen.common.common.notification.gcm;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class PushConfigure {

	public static final String INTERNAL_FILENAME_PUSH_INFO = "push_info";

	public BaseActivity mActivity;
	public PushConfigureListener mListener;

	public static final int MAX_REQ_CNT = 10;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public int mReqCnt = 0;

	public PushConfigure(BaseActivity activity) {
        this.mActivity = activity;
    }

	public static void configPush(final BaseActivity activity) {
		PushConfigure pushConfigure = new PushConfigure(activity);
		if (pushConfigure.isNeededToRegister()) {
			pushConfigure.registerPush(new PushConfigureListener() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onError(Exception e) {
					// A null exception comes from failed(), which covers missing Play Services or
					// retries running out.
					if (e != null) {
						activity.handleException(e);
					} else {
						Log.w(BaseWishBeenApplication.packageName, "Failed to set push registration id!");
					}
				}
			});
		}
	}

	/**
	 * Returns true only on SUCCESS. For a recoverable error it also shows the Play Services
	 * resolution dialog, using request code 9000, and still returns false.
	 */
	private boolean checkPlayServices() {
		int resultCode;
		boolean result = false;

		resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				try {
					GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} catch (Exception e) {
					// 알수없는 에러시 발생할 수 있는 문제 방어.
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	private void failed() {
		if(this.mListener != null)	{
			this.mListener.onError(null);
		}
	}

	private boolean isNeededToRegister() {
		Initializer initializer = Initializer.getInstance();
		return initializer.onOffStatus != 2;
	}

	private void registerInBackground() {
		// Each attempt gets its own Timer. run cancels it first so the timer thread ends after
		// this one-shot task. The blocking register call runs on that thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				String regId = "";

				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
					regId = gcm.register(BaseWishBeenApplication.wishbeenApplication.getGoogleProjectNo());
				} catch (IOException ex) {
					Log.e(BaseWishBeenApplication.packageName, ex.getMessage(), ex);
				}

				// An IOException leaves regId empty. mReqCnt is checked before it is incremented,
				// so attempts see counts 0 through 11, giving up to 12 register calls before
				// failed().
				if (!regId.equals("")) {
					success(regId);
				} else {
					if(mReqCnt > MAX_REQ_CNT)	{
						failed();
					} else {
						registerInBackground();
						mReqCnt++;
					}
				}
			}
		};

		final long delgay = 1 * 1000;
		timer.schedule(task, delgay);
	}

	private void success(String regId) {
		Map<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(InitRequester.PushRegistration.PARAM_REGISTRATION_ID, regId);

		// Posts the registration id to the server. Only the server's answer decides whether the
		// listener hears success.
		InitRequester.PushRegistration pushRegistrationRequester = new InitRequester.PushRegistration(null, params);
		pushRegistrationRequester.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onSuccess(final Response response) {
				if(mListener != null)	{
					mListener.onSuccess();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
				mListener.onError(e);
			}
		});
	}

	public interface PushConfigureListener {
		public void onSuccess();
		public void onError(Exception e);
	}

	public void registerPush(PushConfigureListener listener) {
		// The listener must be stored before registration starts, because failed() and success()
		// read mListener later from other callbacks.
		this.mListener = listener;
		if(checkPlayServices()) {
			registerInBackground();
		} else {
			this.failed();
		}
	}

	public void setPushOnOff(boolean isOn, final PushConfigureListener listener)	{
		Map<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(InitRequester.PushSetting.PARAM_IS_RECEIVED, isOn);

		InitRequester.PushSetting requester = new InitRequester.PushSetting(null, params);
		requester.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				listener.onSuccess();
			}

			@Override
			public void onError(Exception e) {
				Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
				listener.onError(e);
			}
		});
	}

	public void getPushInfo(final DefaultEventListener<PushInfo> listener) {
		InitRequester.GetPushInfo getPushInfo = new InitRequester.GetPushInfo(null);
		getPushInfo.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onSuccess(final Response response) {
				PushInfo pushInfo = new PushInfo(response.nodeData);
				listener.onEvent(pushInfo);
			}

			@Override
			public void onError(Exception e) {
				// On error, the activity handles the exception, and the listener then receives
				// null instead of a PushInfo.
				mActivity.handleException(e);
				listener.onEvent(null);
			}
		});
	}

	public void unregisterUserPush(final PushConfigureListener listener) {
		InitRequester.PushUnregistration requester = new InitRequester.PushUnregistration(null);
		requester.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				listener.onSuccess();
			}

			@Override
			public void onError(Exception e) {
				Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
				listener.onError(e);
			}
		});
    }
}
