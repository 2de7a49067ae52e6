/*
 * Callbacks through which DatePickerFragment hands its hosting activity either the chosen slot or
 * a cancel.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

public interface DatePickerListener {
    void selectedEventTimeInfo(String id, int originDate, int originTime, int date, int time, int duration);
    void cancel();
}
