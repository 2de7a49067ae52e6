/*
 * Builds a report form for a plan, spot or post and sends it to the server. The launching intent
 * supplies the category and content id. onCreate picks the spot or content cause table, labels six
 * radio buttons from it, and sets up the action bar whose right button calls sendReport.
 * sendReport maps the checked button to a cause code, builds the parameter map for the category,
 * and hands it to the requester getRequester picks; on success a dialog's button closes the
 * activity. The screen closes at once when checkLogin fails.
 */
package com.ixrilin.wishbeen.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.ReportRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.UUID;

public class ReportActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate: the category int and the content id string.
	 */
	public static final String REPORT_CATEGORY = "reportCategory";
	public static final String CONTENT_ID = "contentId";

	/**
	 * Values of the category extra; any other value gets no title and makes sendReport throw.
	 */
	public static final int REPORT_CATEGORY_PLAN = 0;
	public static final int REPORT_CATEGORY_SPOT = 1;
	public static final int REPORT_CATEGORY_POST = 2;

	public RadioGroup mRadioGroup;
	public EditText mEditDetail;
	public int mReportCategory;
	public int mReportType;
	/**
	 * Six rows of pairs: column 0 is the code sent as report type, column 1 the label resource;
	 * row i belongs to button i+1.
	 */
	public int[][] mReportCause;
	public String mId;

	/**
	 * Chooses the request class by category; an unknown category returns null, but sendReport
	 * throws before reaching this in that case.
	 */
	private ReportRequester.Report getRequester(HashMap<UUID, Object> param) {
		if (mReportCategory == REPORT_CATEGORY_SPOT)
			return new ReportRequester.SpotReport(this, param);
		else if (mReportCategory == REPORT_CATEGORY_PLAN)
			return new ReportRequester.PlanReport(this, param);
		else if (mReportCategory == REPORT_CATEGORY_POST)
			return new ReportRequester.PostReport(this, param);
		else
			return null;
	}

	private void sendReport() {
		// With nothing checked, getCheckedRadioButtonId gives -1, which lands in the else branch:
		// a message dialog and no request. Example: third button checked gives mReportType =
		// mReportCause[2][0].
		int checkId = mRadioGroup.getCheckedRadioButtonId();
		if (checkId == R.id.btn_cause_1) {
			mReportType = mReportCause[0][0];
		} else if (checkId == R.id.btn_cause_2) {
			mReportType = mReportCause[1][0];
		} else if (checkId == R.id.btn_cause_3) {
			mReportType = mReportCause[2][0];
		} else if (checkId == R.id.btn_cause_4) {
			mReportType = mReportCause[3][0];
		} else if (checkId == R.id.btn_cause_5) {
			mReportType = mReportCause[4][0];
		} else if (checkId == R.id.btn_cause_6) {
			mReportType = mReportCause[5][0];
		} else {
			dialogs.showSimpleDialog(R.string.message_121);
			return;
		}

		String detail = mEditDetail.getText().toString();

		// Spots send only the id; plans and posts also send a target type, "plan" or "note".
		HashMap<UUID, Object> param = new HashMap<>();
		if (mReportCategory == REPORT_CATEGORY_SPOT) {
			param.put(ReportRequester.Report.PARAM_REPORT_SPOT_ID, mId);
		} else if (mReportCategory == REPORT_CATEGORY_PLAN) {
			param.put(ReportRequester.Report.PARAM_REPORT_TARGET_TYPE, "plan");
			param.put(ReportRequester.Report.PARAM_REPORT_PLAN_ID, mId);
		} else if (mReportCategory == REPORT_CATEGORY_POST) {
			param.put(ReportRequester.Report.PARAM_REPORT_TARGET_TYPE, "note");
			param.put(ReportRequester.Report.PARAM_REPORT_POST_ID, mId);
		} else {
			throw new RuntimeException("No Condition!");
		}
		param.put(ReportRequester.Report.PARAM_REPORT_TYPE, mReportType);
		param.put(ReportRequester.Report.PARAM_REPORT_DETAIL, detail);

		// On success the loading view is hidden and a confirmation dialog is shown whose button
		// finishes the activity.
		getRequester(param).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				hideLoadingView();
				dialogs.showSimpleDialog(getString(R.string.report_send_success), new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
			}
		});

		showLoadingView();
	}

	private void setActionBar() {
		WishBeenDefaultActionBar rightArrowActionBar = setDefaultTopActionBar(false);
		rightArrowActionBar.showLeftBackBtn();

		// Plan and post share one title string; spot uses another.
		if (mReportCategory == REPORT_CATEGORY_POST || mReportCategory == REPORT_CATEGORY_PLAN) {
			rightArrowActionBar.showTitle(R.string.report);
		} else if (mReportCategory == REPORT_CATEGORY_SPOT) {
			rightArrowActionBar.showTitle(R.string.title_report);
		}

		rightArrowActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendReport();
			}
		});
		rightArrowActionBar.requestFocus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// A missing extras bundle throws here and is only logged, leaving category 0 (plan) and a
		// null id.
		try {
			Bundle extras = getIntent().getExtras();
			mReportCategory = extras.getInt(REPORT_CATEGORY);
			mId = extras.getString(CONTENT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.group_report_cause);
		mEditDetail = (EditText) findViewById(R.id.edit_report_detail);
		RadioButton btnCause1 = (RadioButton) findViewById(R.id.btn_cause_1);
		RadioButton btnCause2 = (RadioButton) findViewById(R.id.btn_cause_2);
		RadioButton btnCause3 = (RadioButton) findViewById(R.id.btn_cause_3);
		RadioButton btnCause4 = (RadioButton) findViewById(R.id.btn_cause_4);
		RadioButton btnCause5 = (RadioButton) findViewById(R.id.btn_cause_5);
		RadioButton btnCause6 = (RadioButton) findViewById(R.id.btn_cause_6);

		// Spot reports use the spot cause table, plans and posts share the content table; each
		// table needs at least six rows.
		boolean isSPOT = mReportCategory == REPORT_CATEGORY_SPOT;
		mReportCause = isSPOT ? Constants.REPORT_SPOT_CAUSE : Constants.REPORT_CONTENT_CAUSE;
		btnCause1.setText(mReportCause[0][1]);
		btnCause2.setText(mReportCause[1][1]);
		btnCause3.setText(mReportCause[2][1]);
		btnCause4.setText(mReportCause[3][1]);
		btnCause5.setText(mReportCause[4][1]);
		btnCause6.setText(mReportCause[5][1]);

		setActionBar();
		// Checked after the layout is built; when the user is not signed in, the activity
		// finishes.
		if (!WishBeenUtils.checkLogin(this))
			finish();
	}


	@Override
	public void onSignCompleted(boolean isSuccess) {
		if (!isSuccess) {
			Intent intent = getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
	}
}
