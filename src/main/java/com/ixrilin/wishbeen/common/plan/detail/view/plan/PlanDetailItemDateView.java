/*
 * Day header row in the plan detail list: it shows a formatted day label with a date line below
 * it, and it hides its connecting vertical line when it is the last row.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

/**
 * 제목 : Day 상품
 */
public class PlanDetailItemDateView extends BasePlanDetailItemView {
    public TextView mTvDate;
    public TextView mTvDateDetail;

    public PlanDetailItemDateView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_plan_detail_day, this);
        this.mTvDate = (TextView) this.findViewById(R.id.tv_date);
        this.mTvDateDetail = (TextView) this.findViewById(R.id.tv_date_detail);
    }

    public void setData(int day, String dateWithDayOfWeek) {
        // The day number is placed into the plan_cur_day format string; for example, day 3 fills
        // that string's number slot with 3.
        String sb = String.format(getResources().getString(R.string.plan_cur_day), day);
        this.mTvDate.setText(sb);
        this.mTvDateDetail.setText(dateWithDayOfWeek);
    }

    public void setIsLastView(boolean isLast) {
        // The last row drops the vertical line, so the timeline does not run past the final entry.
        this.findViewById(R.id.vertical_line).setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
