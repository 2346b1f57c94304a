package com.elvano.sdk.gtarcade.common.view.picker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers of the date picker; dates are local, "year-month-day".
 */
public class DateUtil {

    /** Local midnight of "Y-M-D" (month and day with or without a leading zero); 0 when unreadable. */
    public static long timeMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String getHoursMinutesSeconds(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getMinutesSeconds(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Year, month and day of "Y-M-D" as Integers. */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<Integer>();
        for (String part : date.split("-")) {
            list.add(Integer.valueOf(part.trim()));
        }
        return list;
    }
}
