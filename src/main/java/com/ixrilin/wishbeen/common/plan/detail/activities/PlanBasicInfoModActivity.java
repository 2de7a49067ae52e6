/*
 * Edit form for a plan's basic info, built on the registration form it extends. setInfo fills the
 * inherited widgets from intent extras, and save returns the edited values under the same keys
 * with RESULT_OK. Duration arrives as maxDay and is turned into a day difference (maxDay − 1) for
 * the date math; save2 adds 1 back. Saving a shorter trip than the initial one first asks for
 * confirmation.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PlanBasicInfoModActivity extends PlanBasicInfoRegActivity {

	/**
	 * These keys name both the incoming extras and the extras of the returned result.
	 */
	public static final String PARAM_NAME = "name";
	public static final String PARAM_THEMES = "tags";
	public static final String PARAM_TRAVEL_START_DATE = "startDay";
	public static final String PARAM_DURATION = "maxDay";
	public static final String PARAM_IS_TOUR_AFTER = "isTourAfter";
	public static final String PARAM_NUMBER_OF_PEOPLE = "persons";
	public static final String PARAM_IS_PUBLIC = "publish";

	/**
	 * Day difference of the plan as opened; -1 until setInfo runs, and e.g. maxDay 3 gives 2.
	 */
	public int mInitDiffDays = -1;

	/**
	 * Checks each theme toggle whose Integer tag equals interestId; the comparison unboxes the
	 * tag, so every child tag must be a non-null Integer.
	 */
	private void setInitThemeInfo(int interestId) {
		for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {

			Integer id = (Integer) mLayoutThemes.getChildAt(i).getTag();
			if (id == interestId) {
				((WishbeenToggleButton) mLayoutThemes.getChildAt(i)).setChecked(true);
			}
		}
	}

	@Override
	public void setInfo() {

		String strStartDayStr = getIntent().getStringExtra(PARAM_TRAVEL_START_DATE);
		// A missing duration defaults to maxDay 1, which is a difference of 0 days.
		mInitDiffDays = getIntent().getIntExtra(PARAM_DURATION, 1) - 1;
		String strName = getIntent().getStringExtra(PARAM_NAME);
		int nNumberOfPeople = getIntent().getIntExtra(PARAM_NUMBER_OF_PEOPLE, 2);
		boolean bAfter = getIntent().getBooleanExtra(PARAM_IS_TOUR_AFTER, false);
		boolean bPublic = getIntent().getBooleanExtra(PARAM_IS_PUBLIC, false);

		// The themes extra is a JSON array string of integer theme ids, matched against the toggle
		// tags below.
		ArrayNode nodeTags = (ArrayNode) JsonUtils.stringToJsonNode(getIntent().getStringExtra(PARAM_THEMES));

		Date startDay;
		Date endDay;
		try {
			// strStartDayStr은
			// "yyyy-MM-dd"형식(ex.2016-02-11)으로 넘어오므로 파싱처리한다.
			startDay = DateUtils.getDateFromStringFormat("yyyy-MM-dd", strStartDayStr);
			// The end date is the start date plus mInitDiffDays days; e.g. maxDay 3 ends two days
			// after the start.
			String startDayWithNoDashFormat = DateUtils.getDate(this, startDay, "yyyyMMdd");
			String endDayStr = DateUtils.getOpDate(this, Calendar.DATE, mInitDiffDays, startDayWithNoDashFormat);
			endDay = DateUtils.getDateFromStringFormat("yyyyMMdd", endDayStr);

			setDate(mTxtDepartureDate, startDay);
			setDate(mTxtArrivalDate, endDay);

		} catch (ParseException e) {
			// A date that can't be parsed is rethrown unchecked.
			throw new RuntimeException(e);
		}

		mTxtPlanName.setText(strName);

		// The picker items are kept as view tags so that save2 can read the chosen values back.
		SelectableDialog.SelectableDialogItem item = mBeforeAfterPickerDialog.findDialogItemByValue(bAfter);
		mTxtBeforeAfter.setText(item.getText(this));
		mTxtBeforeAfter.setTag(item);

		item = mNumberOfPeoplePickerDialog.findDialogItemByValue(nNumberOfPeople);
		// The visible text comes from a format resource filled with the count, not from the picker
		// item's text.
		String strNumberOfPeople = String.format(getResources().getString(R.string.number_of_people),
												 nNumberOfPeople);
		mTxtNumberOfPeople.setText(strNumberOfPeople);
		mTxtNumberOfPeople.setTag(item);

		item = mPublicPrivatePickerDialog.findDialogItemByValue(bPublic);
		mTxtPublicPrivate.setText(item.getText(this));
		mTxtPublicPrivate.setTag(item);

		for (int i = 0; i < nodeTags.size(); i++) {
			setInitThemeInfo(nodeTags.get(i).asInt());
		}
	}

	/**
	 * Rebuilds the result from the form: diffDays plus one becomes maxDay, and checked themes are
	 * collected in child order as integer tags.
	 */
	private void save2(int diffDays) {
		Intent intent = new Intent();

		int myPlanDiffDays = diffDays;
		myPlanDiffDays += 1;

		String strName = mTxtPlanName.getText().toString();

		ArrayNode nodeTags = new ObjectMapper().createArrayNode();
		int nCount = mLayoutThemes.getChildCount();
		for (int i = 0; i < nCount; i++) {
			WishbeenToggleButton btnTheme = (WishbeenToggleButton) mLayoutThemes.getChildAt(i);
			if (btnTheme.isChecked()) {
				nodeTags.add((Integer) btnTheme.getTag());
			}
		}

		// "yyyy-MM-dd"형식(ex.2016-02-11)으로 변환.
		Date startDay = (Date) mTxtDepartureDate.getTag();

		SelectableDialog.SelectableDialogItem selectedDialogItem = (SelectableDialog.SelectableDialogItem) mTxtBeforeAfter.getTag();
		// These casts need the tag items' values to be a Boolean, an Integer and a Boolean
		// respectively.
		boolean bBeforeOrAfter = (boolean) selectedDialogItem.value;

		selectedDialogItem = (SelectableDialog.SelectableDialogItem) mTxtNumberOfPeople.getTag();
		int nNumberOfPeople = (int) selectedDialogItem.value;

		selectedDialogItem = (SelectableDialog.SelectableDialogItem) mTxtPublicPrivate.getTag();
		boolean bPublic = (boolean) selectedDialogItem.value;

		intent.putExtra(PARAM_NAME, strName);
		intent.putExtra(PARAM_THEMES, nodeTags.toString());
		// The departure view's tag must hold a Date, which is formatted back into the yyyy-MM-dd
		// form setInfo parsed.
		intent.putExtra(PARAM_TRAVEL_START_DATE, DateUtils.getDate(PlanBasicInfoModActivity.this, startDay, "yyyy-MM-dd"));
		intent.putExtra(PARAM_DURATION, myPlanDiffDays);

		intent.putExtra(PARAM_IS_TOUR_AFTER, bBeforeOrAfter);
		intent.putExtra(PARAM_NUMBER_OF_PEOPLE, nNumberOfPeople);
		intent.putExtra(PARAM_IS_PUBLIC, bPublic);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void save() {
		final int diffDays = getCurrentDiffDays();
		// Confirmation is asked only when the trip got shorter; e.g. opened at 4 days (3) and now
		// 2 days (1) shows the dialog, while an equal or longer trip saves directly.
		if(mInitDiffDays > diffDays) {
			dialogs.showConfirmDialog(R.string.message_067, new OnDialogBtnClickListener() {

				@Override
				public void onClick() {
					save2(diffDays);
				}
			});
		} else {
			save2(diffDays);
		}		 
	}
}
