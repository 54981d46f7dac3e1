// Stand-in for material-calendarview's CalendarDay (com.prolificinteractive.materialcalendarview),
// written from the app's callers (account_wrapper, MonthView): one date; the month is zero-based,
// as in java.util.Calendar.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    /** Today. */
    public CalendarDay() {
        this(CalendarUtils.getInstance());
    }

    public CalendarDay(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
    }

    public int getYear() {
        return year;
    }

    /** Zero-based, as Calendar.MONTH. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Sets calendar to this date, at midnight. */
    public void copyTo(Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
    }

    /** Whether this date is within minDate and maxDate, inclusive; null is unbounded. */
    public boolean isInRange(CalendarDay minDate, CalendarDay maxDate) {
        return (minDate == null || compareTo(minDate) >= 0) && (maxDate == null || compareTo(maxDate) <= 0);
    }

    private int compareTo(CalendarDay other) {
        if (year != other.year) {
            return year - other.year;
        }
        if (month != other.month) {
            return month - other.month;
        }
        return day - other.day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }
}
