/*
 * Builds the JSON that DatePickerFragment reads as its "param" argument, and the JSON that
 * DateTimePickerActivity returns as its result. All the makeTimePickerParam overloads end in the
 * five-argument version, filling in an empty id, the current time index or a duration of one slot.
 * The generateBundle overloads put that JSON as a string under "param". The param holds "id",
 * "period" (one label per plan day), "current" (date, time, duration) and "invalid" (the event
 * time indices for each day).
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerUtil {

    /**
     * Produces one label per day for getMaxDay days from the plan's start date, formatted for the
     * current locale; these become the rows of the date column.
     */
    public static ArrayNode getPlanDateList(PlanInfo planInfo) {
        ArrayNode resultNodes = new ObjectMapper().createArrayNode();
        Date startDate = WishBeenUtils.getDateFromPlanDateStr(planInfo.getBasicInfo().getStartDate());
        for (int i = 0 ; i < planInfo.getBasicInfo().getMaxDay() ; i++) {
            resultNodes.add(WishBeenUtils.getStrPlanDay(WishBeenUtils.addDays(startDate, i), Initializer.getInstance().locale.getCurrentLocale()));
        }
        return resultNodes;
    }

    /**
     * Produces one inner array per DayInfo, in getDayList order, holding the time index of each
     * event on that day. The fragment reads entry day - 1 for a one-based day.
     */
    public static ArrayNode getInvalidTime(PlanInfo planInfo) {

        ArrayNode invalidEvents = new ObjectMapper().createArrayNode();
        for (DayInfo dayInfo : planInfo.getDayList()) {
            ArrayNode invalidDayEvents = new ObjectMapper().createArrayNode();
            for (EventInfo eventInfo : dayInfo.getEventInfoList()) {
                invalidDayEvents.add(eventInfo.getTime());
            }
            invalidEvents.add(invalidDayEvents);
        }

        return invalidEvents;
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, int dayIdx) {
        return makeTimePickerParam(planInfo, dayIdx, getCurrentTimeIndex());
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, int dayIdx, int timeIdx) {
        return makeTimePickerParam(planInfo, "", dayIdx, timeIdx);
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String id, int dayIdx) {
        return makeTimePickerParam(planInfo, id, dayIdx, getCurrentTimeIndex());
    }

    /**
     * The JSON is stored as a string because the fragment parses it back from getString("param").
     */
    public static Bundle generateBundle(PlanInfo planInfo, int dayIdx) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo, dayIdx).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, String id, int dayIdx) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo, id, dayIdx).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, int dayIdx, int timeIdx) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo, dayIdx, timeIdx).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, String id, int dayIdx, int timeIdx) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo, id, dayIdx, timeIdx).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, EventInfo eventInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo, eventInfo).toString());
        return bundle;
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String id, int dayIdx, int timeIdx) {
        return makeTimePickerParam(planInfo, id, dayIdx, timeIdx, 1);
    }

    /**
     * Counts half-hour slots from 6:00; for example, 14:45 gives (14 - 6) * 2 + 1 = 17. Times
     * before 6:00 give negative values, which the fragment's updateTime clamps to 6:00.
     */
    public static int getCurrentTimeIndex() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute =  Calendar.getInstance().get(Calendar.MINUTE);

        return (hour - 6) * 2 + minute / 30;
    }

    /**
     * A null event gets the defaults for a new one: day 1, the current time and one slot.
     */
    public static JsonNode makeTimePickerParam(PlanInfo planInfo, EventInfo eventInfo) {
        if (eventInfo == null) {
            return makeTimePickerParam(planInfo, "", 1, getCurrentTimeIndex(), 1);
        }
        return makeTimePickerParam(planInfo, eventInfo.getId(), eventInfo.getDay(), eventInfo.getTime(), eventInfo.getDuration());
    }

    /**
     * dayIdx is one-based, timeIdx is a half-hour slot from 6:00, and duration counts 30-minute
     * slots; the fragment converts the duration to minutes.
     */
    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String id, int dayIdx, int timeIdx, int duration) {

        ObjectNode resultNode = new ObjectMapper().createObjectNode();
        resultNode.put("id", id);
        resultNode.put("period", getPlanDateList(planInfo));

        ObjectNode currentTimeInfo = new ObjectMapper().createObjectNode();
        currentTimeInfo.put("date", dayIdx);
        currentTimeInfo.put("time", timeIdx);
        currentTimeInfo.put("duration", duration);
        resultNode.put("current", currentTimeInfo);
        resultNode.put("invalid", getInvalidTime(planInfo));

        return resultNode;
    }


    /**
     * Uses the scales the fragment reports: one-based days, time indices and a duration in slots.
     * "origin" holds the values the picker opened with.
     */
    public static JsonNode makePickerReturnParam(String id, int originDateIndex, int originTimeIndex, int dateIndex, int timeIndex, int duration) {
        ObjectNode resultNode = new ObjectMapper().createObjectNode();
        resultNode.put("id", id);

        ObjectNode originTimeInfo = new ObjectMapper().createObjectNode();
        originTimeInfo.put("date", originDateIndex);
        originTimeInfo.put("time", originTimeIndex);
        resultNode.put("origin", originTimeInfo);

        ObjectNode currentTimeInfo = new ObjectMapper().createObjectNode();
        currentTimeInfo.put("date", dateIndex);
        currentTimeInfo.put("time", timeIndex);
        currentTimeInfo.put("duration", duration);
        resultNode.put("current", currentTimeInfo);

        return resultNode;
    }
}
