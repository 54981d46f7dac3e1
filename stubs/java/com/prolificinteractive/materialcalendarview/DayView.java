// Stand-in for material-calendarview's DayView (com.prolificinteractive.materialcalendarview),
// written from the app's callers (MonthView): one day of the month grid, drawn with the selection
// color behind it while checked.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

class DayView extends CheckedTextView {

    private CalendarDay date = new CalendarDay();
    private int selectionColor = Color.GRAY;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setDay(CalendarDay date) {
        this.date = date;
        setText(String.valueOf(date.getDay()));
    }

    public CalendarDay getDate() {
        return date;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        setChecked(isChecked());
    }

    /**
     * Days outside the range or the month cannot be picked; days outside the month are only shown
     * when showOtherDates is set.
     */
    public void setupSelection(boolean showOtherDates, boolean inRange, boolean inMonth) {
        setEnabled(inRange && inMonth);
        setVisibility(inMonth || showOtherDates ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setBackgroundColor(checked ? selectionColor : Color.TRANSPARENT);
    }
}
