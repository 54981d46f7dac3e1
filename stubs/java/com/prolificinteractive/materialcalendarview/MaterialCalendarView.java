// Stand-in for material-calendarview's MaterialCalendarView (com.prolificinteractive.materialcalendarview),
// written from the app's callers (account_wrapper, its calendar layout): one month drawn by
// MonthView under a title with previous/next month buttons; tapping a day selects it.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    private final TextView title;
    private final MonthView monthView;
    private final Calendar shownMonth = CalendarUtils.getInstance();
    /**
     * In this stub, today is selected from construction on. The library starts with nothing
     * selected, and its getSelectedDate then gives null.
     */
    private CalendarDay selectedDate = new CalendarDay();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context);
        monthView.setCallbacks(new MonthView.Callbacks() {
            @Override
            public void onDateChanged(CalendarDay day) {
                selectedDate = day;
            }
        });
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        setSelectedDate(selectedDate);
    }

    public void setDateTextAppearance(int resourceId) {
        monthView.setDateTextAppearance(resourceId);
    }

    /** Selects the date and shows its month. */
    public void setSelectedDate(Calendar calendar) {
        // In this stub a null calendar throws, because new CalendarDay reads it. The library takes
        // null to clear the selection.
        setSelectedDate(new CalendarDay(calendar));
    }

    private void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        monthView.setSelectedDate(day);
        day.copyTo(shownMonth);
        showMonth(0);
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    // Moves the shown month by the given number of months.
    private void showMonth(int months) {
        CalendarUtils.setToFirstDay(shownMonth);
        shownMonth.add(Calendar.MONTH, months);
        monthView.setDate(new CalendarDay(shownMonth));
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
    }
}
