/*
 * Builds the settings screen. onCreateView inflates the layout, stores each menu view in the
 * fields and then calls initButtonProperty, which sets labels and click handlers and ends by
 * loading the currency, the linked social accounts and the push state. Social linking, Google
 * sign-out and language changes start other activities with request codes 5, 6, 34 and 19, and
 * onActivityResult dispatches on those codes. Sign-out first unregisters push, then picks a Google
 * or server logout path. A completed sign-in re-runs initButtonProperty, and each resume refreshes
 * the currency label.
 */
package com.ixrilin.wishbeen.common.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushInfo;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.WishBeenLocale;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.view.SettingMenuButton;
import com.ixrilin.wishbeen.common.sign.sns.facebook.FacebookAccessTokenGetterActivity;
import com.ixrilin.wishbeen.common.sign.sns.google.GoogleAccessTokenGetterActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.ExtScrollView;
import com.ixrilin.wishbeen.common.view.MenuButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SettingFragment extends BaseFragment {
	public View mRootView;
	public View mLayoutUser;
	public SettingMenuButton mBtnLoginFb;
	public SettingMenuButton mBtnLoginGp;
	public MenuButton mBtnEmail;
	public SettingMenuButton mBtnPush;
	public MenuButton mTvCurrency;
	public MenuButton mTvLanguage;
	public MenuButton mTvAbout, mTvTerms, mTvPolicy, mTvFeedback;
	public View mBtnSignOut;
	public SettingMenuButton mTvVersion;
	public MenuButton mAccountInfo;
	/**
	 * Created in onCreateView before initButtonProperty runs, because setData and the push switch
	 * handler both call it.
	 */
	public PushConfigure mPushInfoHelper;

	/**
	 * Asks the server to unlink one provider and, on success, turns off the matching switch and
	 * reloads the user. The loading view is shown before the request and hidden in the success
	 * callback.
	 */
	private void disconnectSns(final String providerCode) {

		Map<UUID, Object> param = new HashMap<>();
		param.put(SignRequester.AccountDisconnectionWithSns.PARAM_PROVIDER_CODE, providerCode);

		getBaseActivity().showLoadingView();
		new SignRequester.AccountDisconnectionWithSns(this, param).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {

				getBaseActivity().hideLoadingView();

				// The provider code is read back from the request's own parameters, so the switch
				// that gets turned off is the one that was actually sent.
				String code = (String) response.httpQuery.getParam().get(SignRequester.AccountDisconnectionWithSns.PARAM_PROVIDER_CODE);

				// Any code other than "fa" or "go" leaves both switches unchanged, but the user is
				// still reloaded below.
				if (code.equals("fa")) {
					// 페북 연결끊기에 성공하면.
					mBtnLoginFb.setOn(false);

				} else if (code.equals("go")) {
					// 구글 연결끊기에 성공하면.
					mBtnLoginGp.setOn(false);
				}

				// 사용자 정보를 다시 받아온다.
				User.getInstance().reset(null);
			}
		});
	}

	/**
	 * Runs from onCreateView and again from onSignCompleted, so every listener is reassigned on
	 * each call. Only the user area and sign-out button depend on login state; all other menu
	 * items are wired either way.
	 */
	private void initButtonProperty() {
		if (User.getInstance().isLogined()) {
			// 로그인 한 경우 정보표시 영역이 보인다.
			mLayoutUser.setVisibility(View.VISIBLE);

			// 로그아웃 버튼이 보인다.
			mBtnSignOut.setVisibility(View.VISIBLE);

			// Both social switches start off here. resetControllsAsSign, called at the end of this
			// method, turns on only the ones the user has linked.
			mBtnLoginFb.setValue(R.drawable.ico_social_facebook_00, getResources().getString(R.string.setting_signin_fb), false);
			mBtnLoginGp.setValue(R.drawable.ico_social_google_00, getResources().getString(R.string.setting_signin_gp), false);

			// When the user has no email account, a generic prompt label is shown instead of an
			// address. setEmailSettingButton applies the same rule after a profile update.
			if (User.getInstance().getStateConnectedEmail().equals("noEmailAccount")) {
				mBtnEmail.setValue(getString(R.string.setting_email_account), null);
			} else {
				mBtnEmail.setValue(User.getInstance().getEmailAddress(), null);
			}

			mBtnSignOut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sign-out only proceeds after the user confirms the dialog.
					getBaseActivity().dialogs.showConfirmDialog(R.string.message_006, new OnDialogBtnClickListener() {

						@Override public void onClick() {
							unregisterPushAndLogout();
						}

					});
				}
			});

		} else {
			mLayoutUser.setVisibility(View.GONE);
			mBtnSignOut.setVisibility(View.GONE);
		}

		mTvCurrency.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), CurrencySettingActivity.class);
				startActivity(intent);
			}
		});

		mTvLanguage.setValue(Initializer.getInstance().locale.getCurrentLocaleName(), null);
		mTvLanguage.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), LanguageSettingActivity.class);
				// Request code 19 is matched in onActivityResult, where RESULT_OK restarts the app
				// so the new language takes effect.
				startActivityForResult(intent, 19);
			}
		});

		// Reads the running app's own package info for its versionName. That lookup is not
		// expected to fail, so the checked exception is rethrown unchecked.
		String packageName = BaseWishBeenApplication.context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = BaseWishBeenApplication.context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}

		mTvVersion.setValue(-1, getString(R.string.setting_version), packageInfo.versionName, false, false);
		// The version row only displays text; it is made non-clickable.
		mTvVersion.setClickable(false);

		mBtnLoginFb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state decides the action: on means linked, so a tap unlinks; off
				// starts the token activity with code 5, and onActivityResult sends the returned
				// token to the server.
				if (mBtnLoginFb.isOn()) {
					disconnectSns("fa");
				} else {
					// 페이스북 연동을 시작.
					Intent intent = new Intent(getContext(), FacebookAccessTokenGetterActivity.class);
					startActivityForResult(intent, 5);
				}
			}
		});
		mBtnLoginGp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as Facebook, using request code 6 and provider code "go".
				if (mBtnLoginGp.isOn()) {
					disconnectSns("go");
				} else {
					// 구글 연동을 시작.
					Intent intent = new Intent(getContext(), GoogleAccessTokenGetterActivity.class);
					startActivityForResult(intent, 6);
				}
			}

		});

		mBtnEmail.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), SettingEmailActivity.class);
				startActivity(intent);
			}
		});

		mBtnPush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				getBaseActivity().showLoadingView();
				// The requested state is the inverse of what the switch currently shows.
				final boolean isPushOn = !mBtnPush.isOn();
				mPushInfoHelper.setPushOnOff(isPushOn, new PushConfigure.PushConfigureListener() {
					@Override
					public void onError(Exception error) {
						getBaseActivity().handleException(error);
					}

					@Override
					public void onSuccess() {
						getBaseActivity().hideLoadingView();
						// On success the switch is flipped from whatever it currently shows.
						mBtnPush.setOn(!mBtnPush.isOn());
					}
				});
			}
		});

		// 회원중에서 한국을 선택하면, 계정정보를 볼수 있다.
		if (Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR")) {
			// Only wired for the ko-KR language; in other cases onCreateView hides this button.
			mAccountInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseActivity(), AccountInfoActivity.class);
					startActivity(intent);
				}
			});
		}

		mTvAbout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), AboutWebviewActivity.class);
				startActivity(intent);
			}
		});

		mTvTerms.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
				// The "screen_type" extra selects which page and title SimpleWebviewActivity
				// shows.
				intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
				startActivity(intent);
			}
		});

		mTvPolicy.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
				intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_PRIVACY_POLICY);
				startActivity(intent);
			}
		});

		mTvFeedback.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				WishBeenUtils.sendFeedback(getBaseActivity());
			}
		});

		// Order on each call: currency label, then linked-account switches, then an asynchronous
		// push state fetch that hides the content until it answers.
		setCurrentCurrency();
		resetControllsAsSign();
		setData();
	}

	/**
	 * Logs out on the server. On success it clears the stored login, re-applies the current
	 * locale, and only after that finishes broadcasts sign completion with false.
	 */
	private void logout() {
		new SignRequester.Logout(this).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				// 로그아웃 성공시, 로그인 정보를 삭제한다.
				Initializer.getInstance().account.clearLogin();

				WishBeenLocale appLocale = Initializer.getInstance().locale;
				appLocale.updateLocale(getBaseActivity(), appLocale.getCurrentLocale(), new DefaultEventListener<Locale>() {
					@Override
					public void onEvent(Locale result) {
						BroadcastHandler.sendSignComplete(getContext(), false);
					}
				});

			}
		});
	}

	/**
	 * Google sign-out goes through the token activity with the "isSignOut" flag. Request 34 comes
	 * back to onActivityResult, where RESULT_OK continues with logout and any other result only
	 * hides the loading view.
	 */
	private void logoutGoogle() {
		Intent intent = new Intent(getContext(), GoogleAccessTokenGetterActivity.class);
		intent.putExtra("isSignOut", true);
		startActivityForResult(intent, 34);
	}

	/**
	 * Turns on each social switch whose provider code appears in the user's providers array. It
	 * never turns a switch off, so it relies on initButtonProperty resetting both first. Example:
	 * providers [{"provider":"go"}] turns on only Google. A logged-out user changes nothing.
	 */
	private void resetControllsAsSign() {
		if (User.getInstance().isLogined()) {

			JsonNode providers = User.getInstance().getProviders();
			for (int i = 0; i < providers.size(); i++) {

				String connectedAccount = providers.get(i).get("provider").asText();
				if (connectedAccount.equals("fa")) {
					mBtnLoginFb.setOn(true);

				} else if (connectedAccount.equals("go")) {
					mBtnLoginGp.setOn(true);
				}
			}
		}
	}

	private void setActionBar() {
		WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
		actionBar.reset();
		actionBar.showTitle(R.string.title_settings);
		actionBar.hideRightBtn();
		actionBar.hideRightBtn2();
	}

	/**
	 * Hides the content area until push info arrives, so the push switch never shows before its
	 * state is known.
	 */
	private void setData() {

		getBaseActivity().showLoadingView();
		mRootView.findViewById(R.id.layout_content).setVisibility(View.GONE);

		mPushInfoHelper.getPushInfo(new DefaultEventListener<PushInfo>() {
			@Override
			public void onEvent(PushInfo data) {
				getBaseActivity().hideLoadingView();

				// The callback can arrive after the fragment is detached. getResources would then
				// fail, so the method returns early; the loading view is hidden before this check
				// either way.
				if (!isAdded()) {
					return;
				}

				// A null PushInfo is shown as push off.
				if (data != null) {
					boolean onOff = data.isOn();
					mBtnPush.setValue(-1, getResources().getString(R.string.setting_push_noti), onOff);
				} else {
					mBtnPush.setValue(-1, getResources().getString(R.string.setting_push_noti), false);
				}

				mRootView.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Logout continues whether push unregistration succeeds or fails; a failure is only logged.
	 * Login type 4 goes through logoutGoogle and every other type calls logout directly.
	 */
	private void unregisterPushAndLogout() {

		getBaseActivity().showLoadingView();
		mPushInfoHelper.unregisterUserPush(new PushConfigure.PushConfigureListener() {

			@Override
			public void onError(Exception error) {
				Log.e(BaseWishBeenApplication.packageName, error.getMessage(), error);

				if (Initializer.getInstance().account.getLoginType() == 4) {
					logoutGoogle();
				} else {
					logout();
				}
			}

			@Override
			public void onSuccess() {
				if (Initializer.getInstance().account.getLoginType() == 4) {
					logoutGoogle();
				} else {
					logout();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves everything unchanged for codes 5 and 6. Code 5
		// carries an "accessToken" extra that is sent to the Facebook connection request.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				String accessToken = data.getStringExtra("accessToken");


				Map<UUID, Object> param = new HashMap<>();
				param.put(SignRequester.AccountConnectionWithFacebook.PARAM_ACCESS_TOKEN, accessToken);

				getBaseActivity().showLoadingView();
				new SignRequester.AccountConnectionWithFacebook(this, param).req(new Requester.OnRequestFinishListener() {
					@Override
					public void onSuccess(Response response) {

						// 페북 연결 성공.
						mBtnLoginFb.setOn(true);

						// 사용자 정보를 다시 받아온다.
						User.getInstance().reset(null);
						getBaseActivity().hideLoadingView();
                    }
                });
            }

		} else if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				// The Google token activity returns a "code" extra rather than an access token,
				// and that is what the connection request sends.
				String code = data.getStringExtra("code");

				Map<UUID, Object> param = new HashMap<>();
				param.put(SignRequester.AccountConnectionWithGoogle.PARAM_CODE, code);

				getBaseActivity().showLoadingView();
				new SignRequester.AccountConnectionWithGoogle(this, param).req(new Requester.OnRequestFinishListener() {
					@Override
					public void onSuccess(Response response) {

						// 구글 연결 성공.
						mBtnLoginGp.setOn(true);

						// 사용자 정보를 다시 받아온다.
						User.getInstance().reset(null);
						getBaseActivity().hideLoadingView();
					}
				});
			}
		} else if (requestCode == 34) {
			// A failed or cancelled Google sign-out must still hide the loading view that
			// unregisterPushAndLogout showed.
			if (resultCode == Activity.RESULT_OK) {
				logout();
			} else {
				getBaseActivity().hideLoadingView();
			}
		} else if (requestCode == 19) {
			// 언어를 변경하면, 앱을 다시 시작한다.
			if (resultCode == Activity.RESULT_OK) {
				((MainActivity)getBaseActivity()).restartApp();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false inflates with the container's layout params but leaves attaching the view
		// to the fragment framework.
		mRootView = inflater.inflate(R.layout.activity_setting, container, false);

		// The action bar is reset and titled before any views are read, and the push helper is
		// created before initButtonProperty needs it.
		setActionBar();
		mPushInfoHelper = new PushConfigure(getBaseActivity());
		mLayoutUser = mRootView.findViewById(R.id.layout_user);
		mBtnLoginFb = (SettingMenuButton)mRootView.findViewById(R.id.btn_signin_fb);
		mBtnLoginGp = (SettingMenuButton)mRootView.findViewById(R.id.btn_signin_gp);
		mBtnEmail = (MenuButton)mRootView.findViewById(R.id.btn_email);
		mBtnPush = (SettingMenuButton)mRootView.findViewById(R.id.btn_notification);
		mTvCurrency = (MenuButton)mRootView.findViewById(R.id.btn_currency);
		mTvLanguage = (MenuButton)mRootView.findViewById(R.id.btn_language);

		// 계정정보 버튼은 로그인한 사용자가 한국어를 선택한 경우에만 보여 준다.
		if (User.getInstance().isLogined() && Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR")) {
			mAccountInfo = (MenuButton) mRootView.findViewById(R.id.btn_account_info);
			mAccountInfo.setValue(getString(R.string.setting_account_info), null);
		} else {
			mAccountInfo = (MenuButton) mRootView.findViewById(R.id.btn_account_info);
			mAccountInfo.setVisibility(View.GONE);
		}

		mTvAbout = (MenuButton)mRootView.findViewById(R.id.btn_introduce);
		mTvAbout.setValue(getString(R.string.main_menu_etc_about), null);

		mTvTerms = (MenuButton)mRootView.findViewById(R.id.btn_terms);
		mTvTerms.setValue(getString(R.string.setting_terms_of_service), null);

		mTvPolicy = (MenuButton)mRootView.findViewById(R.id.btn_rule);
		mTvPolicy.setValue(getString(R.string.setting_privacy_policy), null);

		mTvFeedback = (MenuButton)mRootView.findViewById(R.id.btn_feedback);
		mTvFeedback.setValue(getString(R.string.main_menu_etc_inquiries), null);

		mTvVersion = (SettingMenuButton)mRootView.findViewById(R.id.btn_version);
		mBtnSignOut = mRootView.findViewById(R.id.btn_sign_out);

		// Drives the top action bar's visibility from the scroll view's vertical offset t on each
		// scroll change.
		final VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
		final ExtScrollView scrollView = (ExtScrollView)mRootView.findViewById(R.id.scrollView);
		scrollView.setOnScrollChanged(new ExtScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				visibleLayoutController.setVisibility(scrollView, t);
			}
			@Override
			public void onScrollStopped() {}
		});

		// Called last because it uses every field assigned above.
		initButtonProperty();
		return mRootView;
	}

	/**
	 * Reloads the user from the server, then refreshes only the email label.
	 */
	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
		// 회원 정보를 다시 받아와 이메일 버튼을 갱신한다.
		User.getInstance().reset(getBaseActivity(), new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void result) {
				setEmailSettingButton();
			}
		});
	}

	/**
	 * Refreshing on resume shows a currency picked in CurrencySettingActivity once the user
	 * returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setCurrentCurrency();
	}

	/**
	 * Re-runs the full setup so the login-dependent views and switches match the new sign state.
	 */
	@Override
	public void onSignCompleted(boolean firstSignUp) {

		initButtonProperty();
	}

	/**
	 * Searches the currency list linearly for the entry whose "value" equals the current value and
	 * shows its "currency" text. Example: current value 2 with entries [{value:1}, {value:2,
	 * currency:"USD"}] shows "USD". If nothing matches, the label keeps its previous text.
	 */
	@SuppressLint("DefaultLocale")
	public void setCurrentCurrency() {
		ArrayNode currencies = Initializer.getInstance().currencies.get();
		int currentValue = Initializer.getInstance().currencies.getCurrentCurrencyValue();

		for (int i = 0, l = currencies.size(); i < l; i++) {
			int currencyValue = currencies.get(i).get("value").asInt();

			if(currencyValue == currentValue) {
				String value = currencies.get(i).get("currency").asText();
				mTvCurrency.setValue(value, null);
				break;
			}
		}
	}

	public void setEmailSettingButton() {
		if (User.getInstance().getStateConnectedEmail().equals("noEmailAccount")) {
			mBtnEmail.setValue(getString(R.string.setting_email_account), null);
		} else {
			mBtnEmail.setValue(User.getInstance().getEmailAddress(), null);
		}
	}

}
