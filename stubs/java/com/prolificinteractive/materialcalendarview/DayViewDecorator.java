// Stand-in for material-calendarview's DayViewDecorator (com.prolificinteractive.materialcalendarview),
// written from the app's callers (MonthView).
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
