// Stand-in for material-calendarview's CalendarUtils (com.prolificinteractive.materialcalendarview),
// written from the app's callers (MonthView).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public class CalendarUtils {

    /** Today, at midnight. */
    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        copyDateTo(calendar, calendar);
        return calendar;
    }

    /** Sets to the date of from, at midnight. */
    public static void copyDateTo(Calendar from, Calendar to) {
        int year = from.get(Calendar.YEAR);
        int month = from.get(Calendar.MONTH);
        int day = from.get(Calendar.DATE);
        to.clear();
        to.set(year, month, day);
    }

    public static void setToFirstDay(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
