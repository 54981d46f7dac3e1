// Stand-in for material-calendarview's format.WeekDayFormatter, written from the app's callers
// (MonthView, WeekDayView).
package com.prolificinteractive.materialcalendarview.format;

public interface WeekDayFormatter {

    /** @param dayOfWeek as Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday */
    CharSequence format(int dayOfWeek);
}
