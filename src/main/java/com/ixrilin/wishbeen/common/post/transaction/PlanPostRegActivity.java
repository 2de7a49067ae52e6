/*
 * Registers a post in the context of a plan. It reads the plan name, day, time, duration and an
 * optional spot from the launching intent, and shows the name and duration in the action bar.
 * Instead of sending the post to the server, it returns the post JSON to the caller as the
 * activity result, together with the same day, time and duration values.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class PlanPostRegActivity extends PostRegActivity {

	public static int RESULT_SELECT_POST_REG_METHOD = 999;

	/**
	 * Slot values from the caller, -1 when absent; they are echoed back unchanged in the result.
	 */
	public int mDay;
	public int mTime;
	public int mDuration;

	@Override
	public void checkValidation(final DefaultEventListener<Void> listener) {

		super.checkValidation(new DefaultEventListener<Void>() {
			
			@Override
			public void onEvent(Void data) {
				
				if (mNodeSpot == null) {
					dialogs.showConfirmDialog(R.string.message_123,
							new OnDialogBtnClickListener() {
								
								@Override
								public void onClick() {
									listener.onEvent(null);
								}
							});
				} else {
					listener.onEvent(null);
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String strPlanName = intent.getStringExtra("planName");
		mDay = intent.getIntExtra("day", -1);
		mTime = intent.getIntExtra("time", -1);
		mDuration = intent.getIntExtra("duration", -1);
		final String strDuration = intent.getStringExtra("strDuration");
		final String jsonSpot = intent.getStringExtra("jsonSpot");
		mTxtActionBarTitle.setText(strPlanName);

		if (strDuration != null) {
			mTxtActionBarDuration.setText(strDuration);
			mTxtActionBarDuration.setVisibility(View.VISIBLE);
		}

		// A passed-in spot is parsed and stored in the original post as wroteAtSpot before the
		// spot layout is updated.
		if (jsonSpot != null) {
			mNodeSpot = JsonUtils.stringToJsonNode(jsonSpot);
			mNodeOrgPost.put("wroteAtSpot",
					mNodeSpot);
			setLayoutSpotPost(false);
		}
	}

	@Override
	public void saveAfterSavingImages(ObjectNode nodePost) {

		Intent intent = new Intent();
		intent.putExtra("jsonPost", nodePost.toString());
		if(mNodeSpot !=null)
			intent.putExtra("jsonSpot", mNodeSpot.toString());
		intent.putExtra("day", mDay);
		intent.putExtra("time", mTime);
		intent.putExtra("duration", mDuration);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
