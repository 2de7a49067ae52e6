/*
 * Collects the basic details of a new travel plan (name, departure and arrival dates, a
 * before/after-trip flag, head count, visibility and themes) and registers it with the server.
 * Each TextView keeps its current choice in its view tag, either a Date or a SelectableDialogItem.
 * Dialog listeners write those tags, and validation and save read them back, so initActivity must
 * seed every tag before any click or save. The action-bar confirm button validates the name, the
 * date order and the themes, then asks for confirmation before calling save. save builds the
 * request parameters and posts them through PlanRequester.Registration; on success it opens the
 * plan detail screen, broadcasts the insert and closes this screen.
 */
package com.ixrilin.wishbeen.common.plan.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.CalendarDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Single-screen form whose state lives in its views and their tags rather than in separate model
 * fields.
 */
public class PlanBasicInfoRegActivity extends BaseActivity {

    /**
     * Display fields for each choice; besides the visible text, each holds its current value in
     * its tag, which validation and save read back.
     */
    public TextView mTxtDepartureDate, mTxtArrivalDate, mTxtBeforeAfter
            , mTxtNumberOfPeople, mTxtPublicPrivate, mTxtPlanName;

    /**
     * Holds one WishbeenToggleButton per selectable theme, tagged with the theme's int value;
     * every child is cast to that type, so only those buttons may be added.
     */
    public FitGridLayout mLayoutThemes;

    /**
     * Date pickers for the two ends of the trip; setInfo copies their initial dates into the
     * display.
     */
    public CalendarDialog mDepartureCalendarDialog, mArrivalCalendarDialog;

    /**
     * Picker for before or after the trip, with item values false and true.
     */
    public SelectableDialog mBeforeAfterPickerDialog;
    /**
     * Picker for head counts 1 to 20, defaulting to 2.
     */
    public SelectableDialog mNumberOfPeoplePickerDialog;
    /**
     * Picker for visibility, where true means public and false means private.
     */
    public SelectableDialog mPublicPrivatePickerDialog;

    /**
     * Item lists filled in initActivity; a second call to initActivity would append another full
     * set of items.
     */
    public ArrayList<SelectableDialog.SelectableDialogItem> mListBeforeAfterItem = new ArrayList<>(),
            mListNumberOfPeopleItem = new ArrayList<>(),
            mListPublicPrivateItem = new ArrayList<>();

    @Override
    public void onCreate(Bundle onSavedInstanceState){
        // The layout must be set before initActivity, since every findViewById there depends on
        // it.
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_plan_basic_info_reg);

        setActionBar();
        initActivity();

    }

    private void setActionBar(){
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_travel_basic_info);
        // Checks run in order, and the first failure shows its message and returns, so at most one
        // message appears per tap.
        actionBar.showRightBtn2(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A name of only spaces counts as empty.
                if(mTxtPlanName.getText().toString().trim().equals("")){
                    dialogs.showSimpleDialog(R.string.message_112);
                    return;
                }

                // Only a negative day difference is rejected; zero passes, and save then sends a
                // duration of 1.
                int diffDays = getCurrentDiffDays();
                if(diffDays < 0){
                    dialogs.showSimpleDialog(R.string.message_082);
                    return;
                }

                // This loop only checks that at least one theme is on; save repeats the same loop
                // to build its parameter, so both must read the buttons the same way.
                ArrayNode arrayThemeData = new ObjectMapper().createArrayNode();
                for(int i = 0 ; i < mLayoutThemes.getChildCount() ; i++){
                    WishbeenToggleButton button = (WishbeenToggleButton)mLayoutThemes.getChildAt(i);
                    if(button.isChecked()){
                        arrayThemeData.add((int)button.getTag());
                    }
                }

                if(arrayThemeData.size() == 0){
                    dialogs.showSimpleDialog(R.string.message_111);
                    return;
                }

                // save runs only from the confirm button's listener.
                dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        save();
                    }
                });
            }
        });
    }

    private void setLayoutThemeButtons(){

        // Clearing first keeps repeated calls from stacking duplicate buttons.
        mLayoutThemes.removeAllViewsInLayout();

        // Each theme node needs a "value" read as int and a "name" read as text; the value goes
        // into the tag, so the later (int) casts unbox an Integer.
        JsonNode arrayTheme = Initializer.getInstance().tourThemes.getSelectableThemes();
        for(int i = 0 ; i < arrayTheme.size() ; i++){
            JsonNode theme = arrayTheme.get(i);
            int themeValue = theme.get("value").asInt();
            String themeName = theme.get("name").asText();
            WishbeenToggleButton button = new WishbeenToggleButton(this, R.layout.view_button_toggle);
            button.setText(themeName);
            button.setTag(themeValue);
            mLayoutThemes.addView(button);
        }
    }

    /**
     * Binds views, builds three pickers, two calendars and the theme buttons, then sets defaults;
     * every tag gets a value here before any listener can read it.
     */
    public void initActivity() {

        mTxtDepartureDate = (TextView)findViewById(R.id.txt_departure_date);
        mTxtArrivalDate = (TextView)findViewById(R.id.txt_arrival_date);
        mTxtBeforeAfter = (TextView)findViewById(R.id.txt_beforeAfter);
        mTxtNumberOfPeople = (TextView)findViewById(R.id.txt_number_of_people);
        mTxtPublicPrivate = (TextView)findViewById(R.id.txt_publicPrivate);
        mTxtPlanName = (TextView)findViewById(R.id.txt_plan_name);

        mLayoutThemes = (FitGridLayout) findViewById(R.id.layout_themes);

        /*mListBeforeAfterItem*/
        SelectableDialog.SelectableDialogItem dialogItem = new SelectableDialog.SelectableDialogItem();
        // Item order sets the order shown in the picker.
        dialogItem.setText(R.string.before_travel);
        dialogItem.value = false;
        mListBeforeAfterItem.add(dialogItem);

        dialogItem = new SelectableDialog.SelectableDialogItem();
        dialogItem.setText(R.string.after_travel);
        dialogItem.value = true;
        mListBeforeAfterItem.add(dialogItem);

        mBeforeAfterPickerDialog = new SelectableDialog(this);
        mBeforeAfterPickerDialog.setItems(mListBeforeAfterItem);
        mBeforeAfterPickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem data) {
                mTxtBeforeAfter.setText(data.getText(PlanBasicInfoRegActivity.this));
                mTxtBeforeAfter.setTag(data);
            }
        });
        // Defaults to the before-trip item; storing it in the tag lets save and the next opening
        // of the picker see it.
        SelectableDialog.SelectableDialogItem beforeAfterItem = mBeforeAfterPickerDialog.findDialogItemByValue(false);
        mTxtBeforeAfter.setText(beforeAfterItem.getText(this));
        mTxtBeforeAfter.setTag(beforeAfterItem);

        findViewById(R.id.layout_beforeAfter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening marks the current choice as selected in the list.
                SelectableDialog.SelectableDialogItem beforeAfterItem = (SelectableDialog.SelectableDialogItem) mTxtBeforeAfter.getTag();
                mBeforeAfterPickerDialog.setSelectedDialogItem(beforeAfterItem);
                mBeforeAfterPickerDialog.show();
            }
        });

        /*mListNumberOfPeopleItem*/
        for(int i = 1 ; i <= 20 ; i++){
            // Values run from 1 through 20 inclusive; each label fills the number_of_people format
            // with the count, so for i = 3 the placeholder gets 3.
            dialogItem = new SelectableDialog.SelectableDialogItem();
            dialogItem.setText(String.format(BaseWishBeenApplication.context.getResources().getString(R.string.number_of_people), i));
            dialogItem.value = i;
            mListNumberOfPeopleItem.add(dialogItem);
        }

        mNumberOfPeoplePickerDialog = new SelectableDialog(this);
        mNumberOfPeoplePickerDialog.setItems(mListNumberOfPeopleItem);
        mNumberOfPeoplePickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem data) {
                // The label is rebuilt from the item's int value rather than from its stored text,
                // matching how the default label below is built.
                String valueText = String.format(getResources().getString(R.string.number_of_people), (int)data.value);
                mTxtNumberOfPeople.setText(valueText);
                mTxtNumberOfPeople.setTag(data);
            }
        });
        // Default head count of two, the value of the second list item.
        SelectableDialog.SelectableDialogItem numberOfPeopleItem = mNumberOfPeoplePickerDialog.findDialogItemByValue(2);
        String valueText = String.format(getResources().getString(R.string.number_of_people), (int)numberOfPeopleItem.value);
        mTxtNumberOfPeople.setText(valueText);
        mTxtNumberOfPeople.setTag(numberOfPeopleItem);

        findViewById(R.id.layout_number_of_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableDialog.SelectableDialogItem numberOfPeopleItem = (SelectableDialog.SelectableDialogItem)mTxtNumberOfPeople.getTag();
                mNumberOfPeoplePickerDialog.setSelectedDialogItem(numberOfPeopleItem);
                mNumberOfPeoplePickerDialog.show();
            }
        });

        /*mListPublicPrivateItem*/
        dialogItem = new SelectableDialog.SelectableDialogItem();
        dialogItem.setText(R.string.txt_public);
        dialogItem.value = true;
        mListPublicPrivateItem.add(dialogItem);

        dialogItem = new SelectableDialog.SelectableDialogItem();
        dialogItem.setText(R.string.txt_private);
        dialogItem.value = false;
        mListPublicPrivateItem.add(dialogItem);

        mPublicPrivatePickerDialog = new SelectableDialog(this);
        mPublicPrivatePickerDialog.setItems(mListPublicPrivateItem);
        mPublicPrivatePickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem data) {
                mTxtPublicPrivate.setText(data.getText(PlanBasicInfoRegActivity.this));
                mTxtPublicPrivate.setTag(data);
            }
        });
        // Visibility defaults to public.
        SelectableDialog.SelectableDialogItem publicPrivateItem = mPublicPrivatePickerDialog.findDialogItemByValue(true);
        mTxtPublicPrivate.setText(publicPrivateItem.getText(this));
        mTxtPublicPrivate.setTag(publicPrivateItem);

        findViewById(R.id.layout_publicPrivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableDialog.SelectableDialogItem publicPrivateItem = (SelectableDialog.SelectableDialogItem)mTxtPublicPrivate.getTag();
                mPublicPrivatePickerDialog.setSelectedDialogItem(publicPrivateItem);
                mPublicPrivatePickerDialog.show();
            }
        });

        // Only the OK listener copies the picked date into the text view and its tag.
        mDepartureCalendarDialog = new CalendarDialog(this, -1);
        mDepartureCalendarDialog.setOnOkClickListener(new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                setDate(mTxtDepartureDate, mDepartureCalendarDialog.getDate());
            }
        });

        mArrivalCalendarDialog = new CalendarDialog(this, -1);
        mArrivalCalendarDialog.setOnOkClickListener(new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                setDate(mTxtArrivalDate, mArrivalCalendarDialog.getDate());
            }
        });

        findViewById(R.id.layout_departure_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date last confirmed, read from the tag rather than from
                // the dialog.
                Date tag = (Date)mTxtDepartureDate.getTag();
                mDepartureCalendarDialog.setDate(tag);
                mDepartureCalendarDialog.show();
            }
        });

        findViewById(R.id.layout_arrival_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date tag = (Date)mTxtArrivalDate.getTag();
                mArrivalCalendarDialog.setDate(tag);
                mArrivalCalendarDialog.show();
            }
        });

        // Themes are built after the pickers, and setInfo runs last, once both calendar dialogs
        // exist.
        setLayoutThemeButtons();

        setInfo();
    }

    /**
     * Copies each calendar's initial date into its text view and tag, so the date tags are set
     * before validation or save reads them.
     */
    public void setInfo(){

        setDate(mTxtDepartureDate, mDepartureCalendarDialog.getDate());
        setDate(mTxtArrivalDate, mArrivalCalendarDialog.getDate());
    }

    /**
     * Both dates are formatted to yyyyMMdd day strings first, so only the calendar day counts and
     * the time of day is dropped; the long result is cast to int.
     */
    public int getCurrentDiffDays(){
        Date dateDeparture = (Date)mTxtDepartureDate.getTag();
        Date dateArrival = (Date)mTxtArrivalDate.getTag();

        String departureDay = DateUtils.getDate(this, dateDeparture, "yyyyMMdd");
        String arrivalDay = DateUtils.getDate(this, dateArrival, "yyyyMMdd");

        return (int)DateUtils.getDifferDays(departureDay, arrivalDay);
    }

    /**
     * The text gets the display format, while the tag keeps the Date itself for the day arithmetic
     * and the request.
     */
    public void setDate(TextView textView, Date date){
        textView.setText(DateUtils.getDate(this, date, "yyyy. MM. dd (E)"));
        textView.setTag(date);
    }

    public void save(){

        String planName = mTxtPlanName.getText().toString();

        ArrayNode themes = new ObjectMapper().createArrayNode();
        for(int i = 0 ; i < mLayoutThemes.getChildCount() ; i++){
            WishbeenToggleButton button = (WishbeenToggleButton)mLayoutThemes.getChildAt(i);
            if(button.isChecked()){
                themes.add((int)button.getTag());
            }
        }

        // A day difference of 2 gives a duration of 3, and a difference of 0 gives 1.
        Date departureDate = (Date)mTxtDepartureDate.getTag();
        // duration counts both the departure and arrival day
        int duration = getCurrentDiffDays() + 1;
        // The start date goes out in dash-separated yyyy-MM-dd form, unlike the display and
        // difference formats.
        String travelStartDate = DateUtils.getDate(this, departureDate, "yyyy-MM-dd");
        // These casts rely on the item values set in initActivity, Boolean for before/after and
        // visibility and Integer for head count; any other value type would throw
        // ClassCastException.
        boolean isTourAfter = (Boolean)((SelectableDialog.SelectableDialogItem)mTxtBeforeAfter.getTag()).value;
        int numberOfPeople = (int)((SelectableDialog.SelectableDialogItem)mTxtNumberOfPeople.getTag()).value;
        boolean isPublic = (Boolean)((SelectableDialog.SelectableDialogItem)mTxtPublicPrivate.getTag()).value;

        // The loading view is shown before the request and hidden in onSuccess.
        showLoadingView();
        // Keys are UUID constants from PlanRequester.Registration, and the themes are passed as
        // the Jackson ArrayNode itself.
        Map<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.Registration.PARAM_PLAN_NAME, planName);
        params.put(PlanRequester.Registration.PARAM_THEMES, themes);
        params.put(PlanRequester.Registration.PARAM_TRAVEL_START_DATE, travelStartDate);
        params.put(PlanRequester.Registration.PARAM_DURATION, duration);
        params.put(PlanRequester.Registration.PARAM_IS_TOUR_AFTER, isTourAfter);
        params.put(PlanRequester.Registration.PARAM_NUMBER_OF_PEOPLE, numberOfPeople);
        params.put(PlanRequester.Registration.PARAM_IS_PUBLIC, isPublic);

        new PlanRequester.Registration(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response r) {

                hideLoadingView();

                // The new plan's id comes from the "_id" field of the response data and is used
                // for both the detail screen and the broadcast.
                String planId = r.nodeData.get("_id").asText();

                Intent intent = new Intent(PlanBasicInfoRegActivity.this, PlanDetailActivity.class);
                // The extras ask the detail screen to open this plan with isEdit set to true, and
                // onOffType is passed as 1.
                intent.putExtra("onOffType", 1);
                intent.putExtra("planId", planId);
                intent.putExtra("isEdit", true);
                startActivity(intent);

                // notify
                ObjectNode postData = new ObjectMapper().createObjectNode();
                // Listeners get an INSERT for the plan carrying only its id, then a plan-count
                // update for the user's info.
                postData.put("_id", planId);
                BroadcastHandler.sendPlanUpdated(getApplicationContext(), postData, BroadcastHandler.CRUDCommand.INSERT);
                BroadcastHandler.sendMyInfoUpdated(getApplicationContext(), BroadcastHandler.MyInfoUpdateCommand.PLAN_COUNT);

                // Finishing here means going back from the detail screen skips this form.
                finish();
            }
        });
    }
}
