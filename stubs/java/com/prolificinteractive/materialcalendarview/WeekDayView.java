// Stand-in for material-calendarview's WeekDayView (com.prolificinteractive.materialcalendarview),
// written from the app's callers (MonthView): the title of one day of the week.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.Calendar;
import java.util.Locale;

class WeekDayView extends TextView {

    private WeekDayFormatter formatter = new WeekDayFormatter() {
        @Override
        public CharSequence format(int dayOfWeek) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        }
    };
    private int dayOfWeek;

    public WeekDayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        this.formatter = formatter;
        setDayOfWeek(dayOfWeek);
    }

    public void setDayOfWeek(Calendar calendar) {
        setDayOfWeek(CalendarUtils.getDayOfWeek(calendar));
    }

    private void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
        setText(formatter.format(dayOfWeek));
    }
}
