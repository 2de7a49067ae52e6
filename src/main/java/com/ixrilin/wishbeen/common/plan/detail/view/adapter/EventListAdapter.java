/*
 * Lists a plan's days and events as one flat row list: resetList walks the activity's day list and
 * adds a day header row, then that day's event rows, and finally one trailing blank row. Row types
 * are 1 for a day header, 2 for an event and -9999 for the blank, and getItemViewType reads them
 * from mInfoList, which every other method shares. Event rows work out their shown duration from
 * the row after them, and taps on day rows report the row position to the listener set with
 * setOnItemClickListener. Until resetList runs, mInfoList is empty and no rows show.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.TimeTableItemView;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter implements PlanAdapter {
    public final PlanDetailActivity mActivity;
    /**
     * Holds every row in display order; positions given to the listener and to getEventIndex index
     * into this list.
     */
    public ArrayList<PlanListItem> mInfoList = new ArrayList<>();
    public final int mOnOffType;
    public DefaultEventListener<Integer> mEventListener;

    public EventListAdapter(PlanDetailActivity activity, int onOffType) {
        mActivity = activity;
        mOnOffType = onOffType;
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public EventViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        if (type == 1) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            view = inflater.inflate(R.layout.view_plan_detail_side_date, parent, false);
        } else if (type == 2) {
            view = new TimeTableItemView(mActivity);
        } else if (type == -9999) {
            // Trailing blank row so the last items can scroll up below the map
            final Point size = Utils.getScreenSize(mActivity);
            final int mapHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.map_height_plan);
            final int addPlanLabelHeight = Utils.getPixelFormDp(mActivity, 140);
            // The height is the screen height minus the map height minus 140dp; a 2000px screen, a
            // 600px map and 140dp at density 3 (420px) give 980px.
            view = WishBeenUtils.createEmptyView(size.y - (mapHeight + addPlanLabelHeight));
        }

        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final EventViewHolder holder = (EventViewHolder) viewHolder;
        int type = getItemViewType(position);
        PlanListItem info = mInfoList.get(position);
        if (type == 1) {
            TextView tvDay = (TextView) holder.view.findViewById(R.id.tv_day);
            TextView tvDate = (TextView) holder.view.findViewById(R.id.tv_date_n_country);
            // str[0] is the day label and str[1] the date and country.
            final String[] str = getDayString((DayInfo) info.object);
            tvDay.setText(str[0]);
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(str[1]);

            // The listener receives the adapter position of the day row as captured at bind time,
            // not a day number.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        if (mEventListener != null) {
                            mEventListener.onEvent(position);
                        }

                    }
                }
            });

        } else if (type == 2) {
            final EventInfo eventInfo = (EventInfo) info.object;
            // Kept as the event's own duration unless a following event replaces it below.
            int duration = eventInfo.getDuration();

            int viewType;
            // Steps forward past any rows of type 3; the scan stops before the final row, so
            // nextIndex ends at most at the last index unless this row is itself the last.
            int nextIndex = position + 1;
            for (; nextIndex < mInfoList.size() - 1; nextIndex++) {
                viewType = getItemViewType(nextIndex);
                if (viewType != 3) {
                    break;
                }
            }
            // After resetList the blank row follows the last event, so an event row always has a
            // next row and is bound here.
            if (nextIndex < mInfoList.size()) {
                boolean isLastEvent = false;
                info = mInfoList.get(nextIndex);
                viewType = getItemViewType(nextIndex);
                // When the next row is an event, the duration is the gap between the two start
                // times; events at 600 and 690 give 90.
                if (viewType == 2) {
                    EventInfo nextEventInfo = (EventInfo) info.object;
                    duration = nextEventInfo.getTime() - eventInfo.getTime();
                    isLastEvent = false;
                } else {
                    // A day header or the trailing blank next marks this as the day's last event,
                    // and the duration stays the event's own.
                    isLastEvent = true;
                }

                TimeTableItemView timeTableItemView = ((TimeTableItemView) holder.view);
                timeTableItemView.setData(eventInfo, mOnOffType, duration, isLastEvent, position, mEventListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        PlanListItem item = mInfoList.get(position);
        return item.type;
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    /**
     * Rebuilds every row from mActivity.planInfo; with an empty day list only the blank row
     * remains, holding a null day.
     */
    public void resetList() {
        mInfoList.clear();
        ArrayList<DayInfo> dayList = mActivity.planInfo.getDayList();
        DayInfo tempDayInfo = null;
        for (int i = 0; i < dayList.size(); i++) {
            tempDayInfo = dayList.get(i);
            mInfoList.add(new PlanListItem(1, tempDayInfo, tempDayInfo));
            ArrayList<EventInfo> eventInfoList = tempDayInfo.getEventInfoList();
            for (int j = 0; j < eventInfoList.size(); j++) {
                EventInfo eventInfo = eventInfoList.get(j);
                mInfoList.add(new PlanListItem(2, eventInfo, tempDayInfo));
            }
        }
        // The blank row carries the last day built, so it still has a day attached.
        mInfoList.add(new PlanListItem(-9999, null, tempDayInfo));
    }

    public String[] getDayString(DayInfo dayInfo) {
        String[] str = new String[2];
        str[0] = String.format(mActivity.getString(R.string.plan_cur_day), dayInfo.getDay());
        str[1] = dayInfo.getStrDate() + " / " + dayInfo.getCountry();

        return str;
    }

    /**
     * Counts event rows from the latest day header up to curPosition, giving the zero-based index
     * of the event within its day, or -1 on a day header; rows [day, event, event, day, event]
     * give 1 at position 2, -1 at 3 and 0 at 4. The blank row changes nothing, so its position
     * yields the last day's final event index.
     */
    public int getEventIndex(int curPosition) {
        final int size = mInfoList.size();
        int eventIndex = -1;
        for (int i = 0; i <= curPosition && i < size; i++) {
            switch (mInfoList.get(i).type) {
                case 1:
                    eventIndex = -1;
                    break;
                case 2:
                    ++eventIndex;
                    break;
            }
        }

        return eventIndex;
    }

    public void setOnItemClickListener(DefaultEventListener<Integer> listener) {
        mEventListener = listener;
    }

    /**
     * Returns the PlanListItem for the row, as PlanAdapter requires.
     */
    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

}
