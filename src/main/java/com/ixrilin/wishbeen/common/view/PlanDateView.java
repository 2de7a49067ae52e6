/*
 * Popup view that shows a plan's day label and that day's calendar date, using the layout handed
 * to ToastStyleView. initialize looks up the two text views and parses the plan start date. setDay
 * then formats both strings and returns the view, so calls can be chained. The two-argument
 * constructor does not call initialize, so its callers must call initialize before setDay.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Date;

public class PlanDateView extends ToastStyleView {
    public TextView mTvDay;
    public TextView mTvDate;

    public Date mStartDate;

    public PlanDateView(Context context, ViewGroup parent) {
        super(context, parent, R.layout.view_popup_date);
    }

    private PlanDateView makeText(String strDay, String strDate) {
        mTvDay.setText(strDay);
        mTvDate.setText(strDate);

        return this;
    }

    public void initialize(String startDate) {
        // The null checks mean repeated calls skip the view lookups, so initialize can be called
        // again just to change the start date.
        if(mTvDay == null) mTvDay = (TextView) mLayout.findViewById(R.id.tv_day);
        if(mTvDate == null) mTvDate = (TextView) mLayout.findViewById(R.id.tv_date);

        mStartDate = WishBeenUtils.getDateFromPlanDateStr(startDate);
    }

    public PlanDateView setDay(int day) {
        // Day 1 shows the start date itself because day-1 days are added; for example, day 3 from
        // a start on the 10th shows the 12th.
        return makeText(String.format(mContext.getString(R.string.plan_cur_day), day), WishBeenUtils.getStrPlanDay(WishBeenUtils.addDays(mStartDate, day-1), Initializer.getInstance().locale.getCurrentLocale()));
    }

    public PlanDateView(Context context, ViewGroup parent, String startDate) {
        super(context, parent, R.layout.view_popup_date);

        initialize(startDate);
    }

    @Override
    public PlanDateView setAlpha(float alpha) {
        mLayout.setAlpha(alpha);
        return this;
    }
}
