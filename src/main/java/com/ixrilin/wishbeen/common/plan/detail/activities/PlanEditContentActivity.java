/*
 * Editor for a plan's title and description. Both fields are prefilled from intent extras; the
 * right action button returns the current text under the same keys with RESULT_OK, and the left
 * one finishes with RESULT_CANCELED.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class PlanEditContentActivity extends BaseActivity {

	/**
	 * Each key names both the incoming extra and the matching returned extra.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DESCRIPTION = "description";
	
	public EditText mEdtTitle;
	public EditText mEdtContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String strMessage = intent.getStringExtra(KEY_MESSAGE);
		String strDescription = intent.getStringExtra(KEY_DESCRIPTION);

		setContentView(R.layout.activity_plan_content_edit);

		mEdtTitle = (EditText) findViewById(R.id.edt_plan_small_title);
		mEdtTitle.setText(strMessage);
		mEdtContent = (EditText) findViewById(R.id.edt_plan_content);
		mEdtContent.setText(strDescription);

		// The action bar is set up after both EditTexts are assigned; the save listener reads them
		// only when clicked.
		setActionBar();
	}

	private void setActionBar() {
		FrameLayout flActionBar = setTopActionBar(R.layout.action_bar_plan_edit_content, false);

		flActionBar.findViewById(R.id.img_actionBar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// Returns the current text of both fields, even when nothing was edited.
		flActionBar.findViewById(R.id.img_actionBar_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra(KEY_MESSAGE, mEdtTitle.getText().toString());
				intent.putExtra(KEY_DESCRIPTION, mEdtContent.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
