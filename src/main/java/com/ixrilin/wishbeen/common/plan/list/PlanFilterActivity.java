/*
 * Shows a filter sheet for plan lists and hands the edited filter back to the caller. The sheet
 * reads a PlanParam from the "param" intent extra and draws it into the views: the tour step and
 * theme choices become the views' activated state, duration and sort order become the text and tag
 * of two labels, and the day range goes to the range bar. Done reads these values back into the
 * same PlanParam and returns it under "param" with RESULT_OK. Refresh loads the default filter
 * values and redraws the views. Close, or a tap on the dimmed area, closes the sheet without
 * setting a result here.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.RangeBarView;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.util.ArrayList;

/**
 * The views themselves hold the user's selections until Done is pressed; mPlanParam is only
 * written on Done or refresh.
 */
public class PlanFilterActivity extends BaseActivity {
    // Controls.
    public View mDimmedArea;
    public View mBtnClose;
    public View mBtnRefresh;
    public View mBtnDone;
    public TextView txtDuration;
    public TextView txtSortBy;
    public View mBtnStepAll;
    public View mBtnStepBefore;
    public View mBtnStepAfter;
    public View mBtnThemeAll;
    public FitGridLayout mLayoutThemes;
    public RangeBarView mRangeBar;
    // Variables.
    public SelectableDialog mDurationSelectDialog;
    public SelectableDialog mSortTypeSelectDialog;
    public PlanParam mPlanParam;
    /**
     * Makes the three step buttons behave as a radio group: each click clears all three, then
     * activates the one clicked, so exactly one is active afterwards.
     */
    public android.view.View.OnClickListener mOnTourStepBtnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            mBtnStepAll.setActivated(false);
            mBtnStepBefore.setActivated(false);
            mBtnStepAfter.setActivated(false);
            view.setActivated(true);
        }
    };

    // Initializers.
    private void initSearchDialogs() {
        // Item list for select search period.
        ArrayList<SelectableDialog.SelectableDialogItem> durationList = new ArrayList<>();
        // Duration choices are stored as the strings "day", "week", "month" and "all", and
        // findDialogItemByValue later matches PlanParam's duration against these values.
        SelectableDialog.SelectableDialogItem dayItem = new SelectableDialog.SelectableDialogItem();
        dayItem.setText(R.string.search_recent_duration_day);
        dayItem.value = "day";
        durationList.add(dayItem);
        SelectableDialog.SelectableDialogItem weekItem = new SelectableDialog.SelectableDialogItem();
        weekItem.setText(R.string.search_recent_duration_week);
        weekItem.value = "week";
        durationList.add(weekItem);
        SelectableDialog.SelectableDialogItem monthItem = new SelectableDialog.SelectableDialogItem();
        monthItem.setText(R.string.search_recent_duration_month);
        monthItem.value = "month";
        durationList.add(monthItem);
        SelectableDialog.SelectableDialogItem allItem = new SelectableDialog.SelectableDialogItem();
        allItem.setText(R.string.all);
        allItem.value = "all";
        durationList.add(allItem);
        // Item list for search sort type.
        ArrayList<SelectableDialog.SelectableDialogItem> sortTypeList = new ArrayList<>();
        // Sort values "latestCreated", "useful" and "popular" are matched against PlanParam's
        // sortBy in the same way.
        SelectableDialog.SelectableDialogItem item0 = new SelectableDialog.SelectableDialogItem();
        item0.setText(R.string.sort_recent);
        item0.value = "latestCreated";
        sortTypeList.add(item0);
        SelectableDialog.SelectableDialogItem item1 = new SelectableDialog.SelectableDialogItem();
        item1.setText(R.string.sort_usful);
        item1.value = "useful";
        sortTypeList.add(item1);
        SelectableDialog.SelectableDialogItem item2 = new SelectableDialog.SelectableDialogItem();
        item2.setText(R.string.sort_popular);
        item2.value = "popular";
        sortTypeList.add(item2);

        // Add on click listeners.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if(view.getId() == R.id.btn_duration) {
                    // Before the dialog opens, it preselects the item whose value equals the
                    // duration stored in mPlanParam, not the label's current tag.
                    mDurationSelectDialog.setSelectedDialogItem(mDurationSelectDialog.findDialogItemByValue(mPlanParam.getDuration()));
                    mDurationSelectDialog.show();
                } else if(view.getId() == R.id.btn_sortBy) {
                    mSortTypeSelectDialog.setSelectedDialogItem(mSortTypeSelectDialog.findDialogItemByValue(mPlanParam.getSortBy()));
                    mSortTypeSelectDialog.show();
                }
            }
        };
        findViewById(R.id.btn_duration).setOnClickListener(onClickListener);
        findViewById(R.id.btn_sortBy).setOnClickListener(onClickListener);

        SelectableDialog dialog = new SelectableDialog(getBaseActivity());
        dialog.setItems(durationList);
        mDurationSelectDialog = dialog;
        // Picking an item only updates the label text and tag; mPlanParam takes the value later,
        // when Done reads the tag.
        mDurationSelectDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            public void onEvent(SelectableDialog.SelectableDialogItem dialogItem) {
                setDuration(dialogItem);
            }
        });

        SelectableDialog dialog2 = new SelectableDialog(getBaseActivity());
        dialog2.setItems(sortTypeList);
        mSortTypeSelectDialog = dialog2;
        mSortTypeSelectDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            public void onEvent(SelectableDialog.SelectableDialogItem dialogItem) {
                setSortBy(dialogItem);
            }
        });
    }

    private void setLayoutThemeButtons() {
        // Keeps the "all themes" button consistent with the grid. An active theme turns it off,
        // and when the clicked theme is inactive and no theme at all is active, it turns back on.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.isActivated())
                    mBtnThemeAll.setActivated(false);
                else if (getSelectedThemeList().size() == 0)
                    mBtnThemeAll.setActivated(true);
            }
        };

        // Each theme button's tag is the theme's "value" string. initControls and
        // getSelectedThemeList identify themes only by this tag, and the visible text is the
        // "name".
        mLayoutThemes.removeAllViewsInLayout();
        ArrayNode themes = Initializer.getInstance().tourThemes.getAllThemes();
        for (int i = 0; i < themes.size(); i++) {
            JsonNode theme = themes.get(i);
            String value = theme.get("value").asText();
            String title = theme.get("name").asText();
            WishbeenToggleButton button = new WishbeenToggleButton(this, R.layout.view_button_toggle);
            button.setText(title);
            button.setTag(value);
            button.setOnClickListener(onClickListener);
            mLayoutThemes.addView(button);
        }
    }

    /**
     * Deactivates every child of the theme grid. The "all themes" button is set separately by its
     * callers.
     */
    private void clearAllThemeButton() {
        for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
            View button = mLayoutThemes.getChildAt(i);
            button.setActivated(false);
        }
    }

    /**
     * The tag keeps the machine value, for example "week", which Done copies back into the param.
     * The text keeps the localized label.
     */
    private void setDuration(SelectableDialog.SelectableDialogItem mDuration) {
        txtDuration.setText(mDuration.getText(this));
        txtDuration.setTag(mDuration.value);
    }

    private void setSortBy(SelectableDialog.SelectableDialogItem mSortBy) {
        txtSortBy.setText(mSortBy.getText(this));
        txtSortBy.setTag(mSortBy.value);
    }

    /**
     * Checks Before, then After, then All. If no button is active it still returns ALL.
     */
    private PlanParam.TourStpe getTourStep() {
        if (mBtnStepBefore.isActivated()) return PlanParam.TourStpe.BEFORE;
        else if (mBtnStepAfter.isActivated()) return PlanParam.TourStpe.AFTER;
        else if (mBtnStepAll.isActivated()) return PlanParam.TourStpe.ALL;
        else return PlanParam.TourStpe.ALL;
    }

    /**
     * Collects the tags of active theme buttons in grid order. With three buttons tagged a, b and
     * c where only a and c are active, the result is [a, c]. An empty list means no theme filter.
     */
    private ArrayList<String> getSelectedThemeList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
            View tmp = mLayoutThemes.getChildAt(i);
            if (tmp.isActivated()) {
                list.add(String.valueOf(tmp.getTag()));
            }
        }
        return list;
    }

    /**
     * Needs the theme buttons and both dialogs to exist already, because it matches theme tags
     * against the grid's children and looks up dialog items by value. Theme buttons are only
     * switched on here, never off.
     */
    public void initControls(PlanParam param) {
        mPlanParam = param;

        // Set tour step.
        PlanParam.TourStpe step = mPlanParam.getTourStep();
        mBtnStepAll.setActivated(false);
        mBtnStepBefore.setActivated(false);
        mBtnStepAfter.setActivated(false);
        if (step == PlanParam.TourStpe.BEFORE)
            mBtnStepBefore.setActivated(true);
        else if (step == PlanParam.TourStpe.AFTER)
            mBtnStepAfter.setActivated(true);
        else
            mBtnStepAll.setActivated(true);

        // Set duration in day.
        mRangeBar.setInitialValue(mPlanParam.getMinDay(), mPlanParam.getMaxDay());

        // Activate every theme button contained in the parameter's theme list.
        for (String t : mPlanParam.getListTheme()) {
            // Nested scan: each theme in the param is compared with every button's tag. A theme
            // whose value has no button is skipped silently.
            int childCount = mLayoutThemes.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tmp = mLayoutThemes.getChildAt(i);
                if (tmp.getTag().equals(t))
                    tmp.setActivated(true);
            }
        }
        // The "all themes" button is active exactly when no theme button ended up activated.
        mBtnThemeAll.setActivated(getSelectedThemeList().size() == 0);
        // Both labels are filled from the dialog items that match the param's values, so the Done
        // button reads back the same strings it was given.
        setDuration(mDurationSelectDialog.findDialogItemByValue(mPlanParam.getDuration()));
        setSortBy(mSortTypeSelectDialog.findDialogItemByValue(mPlanParam.getSortBy()));
    }

    /**
     * Clears the dim immediately and replaces the closing transition with the slide animations.
     */
    @Override
    public void finish() {
        super.finish();
        mDimmedArea.setAlpha(0);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same slide animation pair is used when the sheet opens and when it closes.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        setContentView(R.layout.layout_plan_filter);

        // Get parameters.
        mPlanParam = (PlanParam)getIntent().getSerializableExtra("param");

        // Init control variables.
        mDimmedArea = findViewById(R.id.dimmed_area);
        // The dim starts fully transparent and fades in over 500 ms. A tap on it closes the sheet
        // just like the close button.
        mDimmedArea.setAlpha(0);
        mDimmedArea.animate().alpha(1).setDuration(500).start();
        mDimmedArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mBtnRefresh = findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // initControls only turns theme buttons on and never off, so every button is
                // cleared first or themes selected before the refresh would stay selected.
                // The default filter values go into this screen's param, which keeps its region,
                // text and title; the shared default is left as it is.
                clearAllThemeButton();
                PlanParam defaults = PlanParam.defaultFilterParam;
                mPlanParam.setTourStep(defaults.getTourStep());
                mPlanParam.setMinDay(defaults.getMinDay());
                mPlanParam.setMaxDay(defaults.getMaxDay());
                mPlanParam.setListTheme(defaults.getListTheme());
                mPlanParam.setDuration(defaults.getDuration());
                mPlanParam.setSortBy(defaults.getSortBy());
                initControls(mPlanParam);
            }
        });
        mBtnDone = findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies every control's current state into mPlanParam before returning it.
                // Duration and sort come from the label tags, not the label text.
                Intent intent = new Intent();
                mPlanParam.setDuration((String)txtDuration.getTag());
                mPlanParam.setSortBy((String)txtSortBy.getTag());
                mPlanParam.setTourStep(getTourStep());
                mPlanParam.setMinDay(mRangeBar.getStartValue());
                mPlanParam.setMaxDay(mRangeBar.getEndValue());
                mPlanParam.setListTheme(getSelectedThemeList());
                intent.putExtra("param", mPlanParam);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        txtDuration = (TextView) findViewById(R.id.txt_duration);
        txtSortBy = (TextView) findViewById(R.id.txt_sortBy);
        mBtnStepAll = findViewById(R.id.btn_stepAll);
        mBtnStepBefore = findViewById(R.id.btn_stepBefore);
        mBtnStepAfter = findViewById(R.id.btn_stepAfter);
        mBtnStepAll.setOnClickListener(mOnTourStepBtnClickListener);
        mBtnStepBefore.setOnClickListener(mOnTourStepBtnClickListener);
        mBtnStepAfter.setOnClickListener(mOnTourStepBtnClickListener);
        // Gives the step group an initial selection of All. initControls later overrides it with
        // the step stored in the param.
        mBtnStepAll.callOnClick();
        mLayoutThemes = (FitGridLayout) findViewById(R.id.layout_themes);
        mRangeBar = (RangeBarView) findViewById(R.id.rangebar_component);
        mBtnThemeAll = findViewById(R.id.layout_themeAll);
        mBtnThemeAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBtnThemeAll.isActivated()) {
                    clearAllThemeButton();
                } else {
                    mBtnThemeAll.setActivated(true);
                }
            }
        });
        // Runs before the theme grid is filled, so whichever branch it takes, it has no theme
        // buttons to clear.
        mBtnThemeAll.callOnClick();

        // Init view contents.
        setLayoutThemeButtons();
        // Order matters: the dialogs and theme buttons must exist before initControls reads from
        // them.
        initSearchDialogs();
        initControls(mPlanParam);
    }

    /**
     * Only delegates to the base class. Nothing is reloaded on resume, so selections stay in the
     * views until the sheet finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
