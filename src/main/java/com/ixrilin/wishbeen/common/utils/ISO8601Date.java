/*
 * Formats a Calendar as an ISO-8601 timestamp in UTC with milliseconds and no zone suffix. It also
 * parses such timestamps, with an optional Z or numeric offset, back into a Calendar set to the
 * parsed zone.
 */
package com.ixrilin.wishbeen.common.utils;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ISO8601Date {
    public static DecimalFormat xxFormat = new DecimalFormat("00");
    public static String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static String format(Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.getDefault());

        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(cal.getTime());
    }

    public static Calendar parse(String date) {
        String dateToParse = date;
        TimeZone timeZone;
        int i = date.indexOf('Z');
        if (i == -1) {
            // look for an explicit offset
            i = date.indexOf('+');
            if (i == -1) {
                // The search starts at index 8 because the date dashes sit at indices 4 and 7, so
                // for text ending in -05:00 it finds the offset's dash.
                i = date.indexOf('-', 8); // skip the dashes of yyyy-MM-dd
            }
            if (i == -1) {
                // no timezone = GMT
                timeZone = TimeZone.getTimeZone("GMT");
            }
            else {
                // Use specified timezone
                timeZone = TimeZone.getTimeZone("GMT" + date.substring(i));
                dateToParse = date.substring(0, i);
            }
        }
        else {
            // UTC timezone
            timeZone = TimeZone.getTimeZone("GMT");
            dateToParse = date.substring(0, i);
        }

        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.getDefault());
        // Parsing is strict and the pattern requires milliseconds, so input without ".SSS" gives
        // null, as does any other mismatch, because the ParsePosition overload returns null
        // instead of throwing.
        format.setLenient(false);
        format.setTimeZone(timeZone);
        Date parsedDate = format.parse(dateToParse, new ParsePosition(0));
        if (parsedDate == null) {
            return null;
        }
        // The Calendar uses the input's zone, so its fields show the local time as written.
        Calendar out = Calendar.getInstance(timeZone);
        out.setTime(parsedDate);
        return out;
    }
}
