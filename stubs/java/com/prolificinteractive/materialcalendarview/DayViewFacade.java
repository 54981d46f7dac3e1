// Stand-in for material-calendarview's DayViewFacade (com.prolificinteractive.materialcalendarview),
// written from the app's callers (MonthView): hands a decorator the day view it decorates.
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {

    private DayView dayView;

    void setDayView(DayView dayView) {
        this.dayView = dayView;
    }
}
