/*
 * Lets the user choose a plan day, a half-hour start time from 6:00 to 23:30 and a duration,
 * starting from a JSON string passed as the "param" argument. onCreateView parses that JSON into
 * three lists, each padded with two empty rows at both ends, and wires three WishbeenPicker
 * columns, the plus and minus buttons, and the close and done buttons. Every change goes through
 * updateTime, which clamps indices, shows the time, caps the duration and then calls
 * updateDuration. Done checks the start slot against the day's "invalid" list and reports back
 * through the hosting activity, which must implement DatePickerListener.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishbeenPicker;

import java.util.ArrayList;

public class DatePickerFragment extends BaseFragment {

    public static final int MAX_TIME_INDEX = 38;

    public TextView mTvTime;
    public TextView mTvDuration;
    public TextView mTvMessage;
    public WishbeenPicker mPickerDate;
    public WishbeenPicker mPickerHour;
    public WishbeenPicker mPickerMin;
    /**
     * Duration in minutes, a multiple of 30; the JSON and the listener both count it in 30-minute
     * slots instead.
     */
    public int mDuration = 30;
    /**
     * Picker positions that include the two leading padding rows, so 2 is the first real row;
     * mOriginDate uses the same scale, while mOriginTime holds the unpadded time index from the
     * JSON.
     */
    public int mDateIdx = 2;
    public int mHourIdx = 2;
    public int mMinIdx = 2;
    public int mOriginDate = 2;
    public int mOriginTime = 2;
    public ArrayList<String> mPickerList;
    public ArrayList<String> mHourList;
    public ArrayList<String> mMinList;
    public ArrayNode mInvalidTimes;
    public String mId;
    /**
     * Only the value 1 changes behaviour, in checkAvailable; -1 means no purpose was set.
     */
    public int purpose = -1;

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_date_picker_dialog , null);
        mPickerList = new ArrayList<>();
        mHourList = new ArrayList<>();
        mMinList = new ArrayList<>();

        // A missing "param" cancels the hosting activity and returns no view.
        String param = getArguments().getString("param");
        if (param == null) {
            ((DatePickerListener) getActivity()).cancel();
            return null;
        }
        JsonNode jsonNode = JsonUtils.stringToJsonNode(param);
        mId = jsonNode.path("id").asText();

        ArrayNode datePeriodArray = (ArrayNode) jsonNode.get("period");
        JsonNode current = jsonNode.get("current");
        // The JSON date is one-based and the date list starts with two padding rows, so day 1 maps
        // to position 2. Anything below that is clamped to the first day, and the clamped value is
        // what is later reported as the origin.
        mDateIdx = current.get("date").asInt() + 1;
        if (mDateIdx < 2) mDateIdx = 2;
        mOriginDate = mDateIdx;

        // A time index counts half-hour slots from 6:00, so hour row = index / 2 + 2 and minute
        // row = index % 2 + 2. For example, index 5 gives hour row 4 ("8") and minute row 3
        // ("30"), which is 8:30.
        int data = current.get("time").asInt();
        mOriginTime = data;
        mMinIdx = data % 2 + 2;
        mHourIdx = data / 2 + 2;
        // Zero slots is treated as one, and slots are then converted to minutes.
        mDuration = current.get("duration").asInt();
        if (mDuration == 0) mDuration = 1;
        mDuration *= 30;

        for (JsonNode jsonNode1 : datePeriodArray) {
            mPickerList.add(jsonNode1.asText());
        }
        mPickerList.add(0, "");
        mPickerList.add(1, "");
        mPickerList.add("");
        mPickerList.add("");

        mHourList.add("");
        mHourList.add("");
        // Hours 6 to 23 give 18 real rows, at positions 2 to 19 of a 22-row list.
        for(int i = 6; i <= 23; i++) {
            mHourList.add(String.valueOf(i));
        }
        mHourList.add("");
        mHourList.add("");

        mMinList.add("");
        mMinList.add("");
        mMinList.add("00");
        mMinList.add("30");
        mMinList.add("");
        mMinList.add("");

        mInvalidTimes = (ArrayNode) jsonNode.path("invalid");

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DatePickerListener) getActivity()).cancel();
            }
        });
        
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Converts back to the JSON's scales: a one-based day, a time index and a duration
                // in slots. For example, hour row 4 and minute row 3 give (4 - 2) * 2 + 1 = 5. A
                // blocked slot shows a warning instead and leaves the picker open.
                if (checkAvailable()) {
                    ((DatePickerListener) getActivity()).selectedEventTimeInfo(
                            mId,
                            mOriginDate - 1,
                            mOriginTime,
                            mDateIdx - 1,
                            (mHourIdx - 2) * 2 + mMinIdx - 2,
                            mDuration / 30);
                } else {
                    mTvMessage.setTextColor(getResources().getColor(R.color.font_warn));
                    mTvMessage.setText(R.string.message_066);
                }
            }
        });

        // The click listeners above read mTvMessage only when clicked, which is after this
        // assignment has run.
        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mTvMessage.setTextColor(getResources().getColor(R.color.font_default));
        mTvMessage.setText(R.string.message_064);

        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mTvDuration = (TextView) view.findViewById(R.id.tv_duration);

        final View btnMinus = view.findViewById(R.id.btn_minus);
        final View btnPlus = view.findViewById(R.id.btn_plus);

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the duration at 30 minutes or more; each press changes it by one 30-minute
                // slot.
                if (mDuration >= 60) {
                    mDuration -= 30;
                    updateTime();
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button stops at 1080 minutes (18 hours), and updateTime may still lower
                // the result so the event ends by midnight.
                if (mDuration < 1080) {
                    mDuration += 30;
                    updateTime();
                }
            }
        });

        mPickerDate = (WishbeenPicker) view.findViewById(R.id.picker_date);
        mPickerHour = (WishbeenPicker) view.findViewById(R.id.picker_hour);
        mPickerMin = (WishbeenPicker) view.findViewById(R.id.picker_min);

        // date picker init
        mPickerDate.setData(mPickerList);
        mPickerDate.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mDateIdx = position;
                updateTime();
            }
        });

        mPickerDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on padding rows are ignored. A tapped real row is marked selected among the
                // visible children, and the list is scrolled with setSelection(position - 2), the
                // same offset init uses. The index and the display are then updated.
                if (position > 1 && position < mPickerList.size() - 2) {
                    int firstVisibleIdx = parent.getFirstVisiblePosition();
                    int lastVisibleIdx = parent.getLastVisiblePosition();
                    int realIdx = position - firstVisibleIdx;

                    for (int i=0; i <= lastVisibleIdx ; i++) {
                        try {
                            WishbeenPicker.PickerAdapter.BaseViewHolder viewHolder = (WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag();
                            viewHolder.txtItem.setSelected(i == realIdx);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mPickerDate.setSelection(position - 2);
                    mDateIdx = position;
                    updateTime();
                }
            }
        });

        // hour picker init
        mPickerHour.setData(mHourList);
        mPickerHour.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mHourIdx = position;
                updateTime();
            }
        });

        mPickerHour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same handling as the date column, limited to the real hour rows 2 to 19.
                if (position > 1 && position < mHourList.size() - 2) {
                    int firstVisibleIdx = parent.getFirstVisiblePosition();
                    int lastVisibleIdx = parent.getLastVisiblePosition();
                    int realIdx = position - firstVisibleIdx;

                    for (int i=0; i <= lastVisibleIdx ; i++) {
                        try {
                            WishbeenPicker.PickerAdapter.BaseViewHolder viewHolder = (WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag();
                            viewHolder.txtItem.setSelected(i == realIdx);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mPickerHour.setSelection(position - 2);
                    mHourIdx = position;
                    updateTime();
                }
            }
        });

        // minute picker init
        mPickerMin.setData(mMinList);
        mPickerMin.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mMinIdx = position;
                updateTime();
            }
        });

        mPickerMin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same handling, limited to the two minute rows, 2 and 3.
                if (position > 1 && position < mMinList.size() - 2) {
                    int firstVisibleIdx = parent.getFirstVisiblePosition();
                    int lastVisibleIdx = parent.getLastVisiblePosition();
                    int realIdx = position - firstVisibleIdx;

                    for (int i=0; i <= lastVisibleIdx ; i++) {
                        try {
                            WishbeenPicker.PickerAdapter.BaseViewHolder viewHolder = (WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag();
                            viewHolder.txtItem.setSelected(i == realIdx);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mPickerMin.setSelection(position - 2);
                    mMinIdx = position;
                    updateTime();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with a created view so the pickers move back to the stored rows.
        if (mPickerDate != null) init();
    }

    private boolean checkAvailable() {
        // The outer array is indexed by zero-based day, so position 2 reads entry 0. Jackson's get
        // returns null for an index past the end, which counts as no blocked slots.
        ArrayNode invalidTimes = (ArrayNode) mInvalidTimes.get(mDateIdx - 2);
        if (invalidTimes != null && invalidTimes.size() != 0) {
            // purpose 1: the event's own original slot stays selectable
            if (purpose != -1 && purpose == 1 && mOriginDate == mDateIdx && mOriginTime == ((mHourIdx - 2) * 2 + mMinIdx - 2)) {
                return true;
            }

            // Each existing event is compared by its start slot only; event durations play no part
            // in this check.
            for (int i = 0 ; i < invalidTimes.size() ; i++) {
                if (invalidTimes.get(i).asInt() == ((mHourIdx - 2) * 2 + mMinIdx - 2)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void init() {
        // updateTime runs first so that out-of-range indices are clamped before they are used as
        // scroll positions.
        updateTime();

        mPickerDate.setSelection(mDateIdx - 2);
        mPickerHour.setSelection(mHourIdx - 2);
        mPickerMin.setSelection(mMinIdx - 2);
    }


    private synchronized void updateDuration() {
        String durationStr = "";

        // For example, 90 minutes gives 1 hour and 30 minutes, so both the time_hour and time_min
        // texts are shown. 60 shows only the hour text, and 30 shows only the minute text.
        int durationHour = mDuration / 60;
        int durationMin = mDuration % 60;

        if(durationHour == 0) {
            durationStr = String.format(getString(R.string.time_min), durationMin);
        } else {
            if(durationMin == 0) {
               durationStr = String.format(getString(R.string.time_hour), durationHour);
            } else {
               durationStr = String.format(getString(R.string.time_hour), durationHour) + " " + String.format(getString(R.string.time_min), durationMin);
            }
        }

        mTvDuration.setText(durationStr);
    }

    private  synchronized void updateTime() {
        int hourTime;

        try {
            // Each index outside its real rows falls back to position 2, the first real row. For
            // example, a negative time index from before 6:00 becomes 6:00.
            if (!(mHourIdx >= 2 && mHourIdx < mHourList.size() - 2)) mHourIdx = 2;
            if (!(mMinIdx >= 2 && mMinIdx < mMinList.size() - 2)) mMinIdx = 2;
            if (!(mDateIdx >= 2 && mDateIdx < mPickerList.size() - 2)) mDateIdx = 2;


            // Hours of 12 or more get PM and are shown modulo 12, with 0 replaced by 12, so row
            // "12" shows 12 PM and "18" shows 6 PM.
            String amPm = Integer.valueOf(mHourList.get(mHourIdx)) >= 12 ? " PM" : " AM";
            hourTime = Integer.valueOf(mHourList.get(mHourIdx)) % 12;
            if(hourTime == 0) hourTime = 12;
            String time = mPickerList.get(mDateIdx) + " " + hourTime + ":" + mMinList.get(mMinIdx) + amPm;

            mTvTime.setText(time);

            // keep the event from running past midnight
            if (mHourIdx * 2 + mMinIdx + mDuration / 30 > 42) {
                mDuration = (42 - (mHourIdx * 2 + mMinIdx)) * 30;
            }
        } catch (Exception e) {
           // Any failure is rethrown with the id in the message.
           throw new RuntimeException("##### PLAN_ID : " + mId, e);
        }

        // Runs after the cap, so the displayed duration is the capped one.
        updateDuration();
    }

    /**
     * Formats a time index as 12-hour text. For example, 13 gives 12:30 PM, and 36 wraps to hour 0
     * and gives 12:00 AM.
     */
    public String calcTime(int time) {

        int hourTime = time / 2 + 6;
        hourTime %= 24;
        boolean isAm = hourTime < 12;
        String hour = String.valueOf(isAm ? hourTime : hourTime - 12);
        if (hourTime == 12 || hourTime == 24 || hourTime == 0) {
            hour = "12";
        }

        return hour + (time % 2 == 0 ? ":00 " : ":30 ") + (isAm ? "AM" : "PM");
    }
}
