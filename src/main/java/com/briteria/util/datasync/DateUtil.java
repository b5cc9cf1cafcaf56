/*
 * Converts between Date and text with a new SimpleDateFormat on each call, so no formatter
 * instance is shared, and checks whether a Time is the first of its month.
 */
package com.briteria.util.datasync;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates to and from text. */
public class DateUtil {

    public static String dateTimeToStr(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /** The date text in format denotes, or null when it does not parse. */
    public static Date strToDate(String text, String format) {
        try {
            // DateFormat.parse may stop before the end of text, so trailing characters after a
            // matching date do not make it fail.
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when time falls on the first day of its month. */
    public static boolean isMonthFirstDay(Time time) {
        return time.monthDay == 1;
    }
}
