/*
 * Turns a timestamp into a short label and a millisecond duration into mm:ss. The label is today,
 * yesterday, a weekday name for two to seven days back, or a yyyy-MM-dd date otherwise. The words
 * come from app resources through AppContext.
 */
package com.solnevik.share.util;

import android.text.format.DateUtils;

import com.solnevik.share.R;
import com.solnevik.share.base.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Loaded once when the class initializes, so AppContext must be ready before first use; the
     * array is indexed from 0 for Sunday to 6 for Saturday and needs seven entries.
     */
    private static String[] weekNames = AppContext.getContext().getResources().getStringArray(R.array.weeks);

    public static String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar calendarNow = Calendar.getInstance();

        // Counts whole local days since the epoch, so equal keys mean the same calendar day and
        // compareNow - 1 is the day before, across the end of a month or a year.
        int compareDate = (int) ((time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS);
        int compareNow = (int) ((calendarNow.getTimeInMillis() + calendarNow.get(Calendar.ZONE_OFFSET) + calendarNow.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS);
        if (compareDate == compareNow) {
            return AppContext.getContext().getString(R.string.key_today);
        } else if (compareDate == compareNow - 1) {
            return AppContext.getContext().getString(R.string.key_yesterday);
        } else if (compareDate <= compareNow - 2 && compareDate >= compareNow - 7) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index runs from 0 to 6.
            int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (index >= 0 && index < 7)
                return weekNames[index];
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(time);
    }

    public static String formatDuration(int duration) {
        // Cuts the duration to whole seconds and doesn't roll minutes into hours, so 3,725,000 ms
        // gives "62:05".
        int totalSecond = duration / 1000;
        int minutes = totalSecond / 60;
        int second = totalSecond % 60;
        String minuteString = String.valueOf(minutes);
        if (minutes < 10)
            minuteString = "0" + minuteString;
        String secondString = String.valueOf(second);
        if (second < 10)
            secondString = "0" + secondString;

        return minuteString + ":" + secondString;
    }
}
