package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Display one month of a calendar
 */
class MonthView extends LinearLayout implements View.OnClickListener {

    protected final static int DEFAULT_DAYS_IN_WEEK = 7;
    protected final static int DEFAULT_MAX_WEEKS = 6;
    /**
     * Seven rows in all: six week rows plus the weekday header row.
     */
    protected final static int DEFAULT_MONTH_TILE_HEIGHT = DEFAULT_MAX_WEEKS + 1;

    private List<DayViewDecorator> decorators;

    /**
     * To remove more allocations during drawing
     */
    private final ArrayList<WeekDayView> weekDayViews = new ArrayList<>();
    /**
     * Holds 42 day views in row-major order, so index 0 is the first cell of the top week row.
     */
    private final ArrayList<DayView> monthDayViews = new ArrayList<>();

    /**
     * The current month showing
     */
    private final Calendar calanderOfRecord = CalendarUtils.getInstance();
    /**
     * Scratch calendar reused so redraws don't allocate. resetAndGetWorkingCalendar returns this
     * same object, so a caller must finish with it before the next reset.
     */
    private final Calendar tempWorkingCalendar = CalendarUtils.getInstance();
    private int firstDayOfWeek = Calendar.SUNDAY;

    private CalendarDay selection = null;
    private CalendarDay minDate = null;
    private CalendarDay maxDate = null;
    private boolean showOtherDates = false;

    private Callbacks callbacks;

    /**
     * Create a new view of a month's worth of days
     *
     * @param context        context to use
     */
    public MonthView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);

        // Adds header row
        LinearLayout header = makeRow(this);
        for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {
            WeekDayView dayOfWeek = new WeekDayView(context);
            weekDayViews.add(dayOfWeek);
            header.addView(dayOfWeek, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }

        for (int w = 0; w < DEFAULT_MAX_WEEKS; w++) {
            LinearLayout row = makeRow(this);
            for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {
                DayView dv = new DayView(context);
                dv.setOnClickListener(this);
                monthDayViews.add(dv);
                row.addView(dv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
        }

        // Labels the header first, then setSelectedDate runs updateUi to fill every cell.
        // Decorators are still null here, and applyDecorators allows for that.
        setFirstDayOfWeek(firstDayOfWeek);
        setSelectedDate(new CalendarDay());
    }

    /**
     * @param decorators Decorators to use
     */
    public void setDayViewDecorators(List<DayViewDecorator> decorators) {
        this.decorators = decorators;
        updateUi();
    }

    /**
     * Makes row and adds it to linear layout
     *
     * @param group layout to add to
     * @return the row added
     */
    private static LinearLayout makeRow(LinearLayout group) {
        LinearLayout row = new LinearLayout(group.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        group.addView(
                row,
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        0,
                        1.0f
                )
        );
        return row;
    }

    /**
     * @param appearance TextAppearance resource id.
     */
    public void setWeekDayTextAppearance(int appearance) {
        for (WeekDayView dayView : weekDayViews) {
            dayView.setTextAppearance(getContext(), appearance);
        }
    }

    /**
     * @param appearance TextAppearance resource id.
     */
    public void setDateTextAppearance(int appearance) {
        for (DayView dayView : monthDayViews) {
            dayView.setTextAppearance(getContext(), appearance);
        }
    }

    /**
     * @param showOtherDates either to draw background on dates that are not in current month
     */
    public void setShowOtherDates(boolean showOtherDates) {
        this.showOtherDates = showOtherDates;
        updateUi();
    }

    /**
     * @return true if we are set to draw dates outside of this month
     */
    public boolean getShowOtherDates() {
        return showOtherDates;
    }

    /**
     * Set the color used to draw behind selected dates. The current _may_ be used for dates
     * outside of this month if {@linkplain #showOtherDates} is set.
     *
     * @param color color to use as background
     */
    public void setSelectionColor(int color) {
        for (DayView dayView : monthDayViews) {
            dayView.setSelectionColor(color);
        }
    }

    // Moves the working calendar back to the first day shown in the grid
    private Calendar resetAndGetWorkingCalendar() {
        // Steps back from the month's first day to the nearest preceding firstDayOfWeek. Example:
        // the 1st is a Wednesday (4) and weeks start Sunday (1), so delta is -3 and the grid opens
        // three days early.
        CalendarUtils.copyDateTo(calanderOfRecord, tempWorkingCalendar);
        int dow = CalendarUtils.getDayOfWeek(tempWorkingCalendar);
        int delta = firstDayOfWeek - dow;

        // When other dates are shown and the 1st already falls on firstDayOfWeek, delta 0 becomes
        // -7. A whole leading week of the previous month is then shown, so delta ends in -7..-1.
        if (showOtherDates) {
            if (delta >= 0) {
                delta -= DEFAULT_DAYS_IN_WEEK;
            }
        } else {
            // Otherwise delta 0 is kept and the 1st sits in the first cell. Example: the 1st is a
            // Sunday (1) and weeks start Monday (2), so delta 1 becomes -6, the previous Monday.
            if (delta > 0) {
                delta -= DEFAULT_DAYS_IN_WEEK;
            }
        }

        tempWorkingCalendar.add(Calendar.DATE, delta);
        return tempWorkingCalendar;
    }

    /**
     * Set first day of week. Range from 1 to 7, inclusive.
     *
     * @param day 1 = Sunday, 2 = Monday...
     */
    public void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;

        Calendar calendar = resetAndGetWorkingCalendar();
        // Only the weekday matters for the labels, so the working date moves to weekday `day`
        // within its week and counts on from there.
        calendar.set(Calendar.DAY_OF_WEEK, day);

        // Add the titles of the days
        for (WeekDayView dayView : weekDayViews) {
            dayView.setDayOfWeek(calendar);
            calendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * Set custom formatter to format week day strings
     *
     * @param formatter formatter to use
     */
    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        for (WeekDayView dayView : weekDayViews) {
            dayView.setWeekDayFormatter(formatter);
        }
    }

    /**
     * @param calendarDay minimum date in range
     */
    public void setMinimumDate(CalendarDay calendarDay) {
        minDate = calendarDay;
        updateUi();
    }

    /**
     * @param calendarDay maximum date in range
     */
    public void setMaximumDate(CalendarDay calendarDay) {
        maxDate = calendarDay;
        updateUi();
    }


    /**
     * Sets the month that this is drawing. Date will be converted to the first day in month.
     *
     * @param day date that represents month to draw
     */
    public void setDate(CalendarDay day) {
        day.copyTo(calanderOfRecord);
        CalendarUtils.setToFirstDay(calanderOfRecord);

        updateUi();
    }

    /**
     * Sets the selected date
     *
     * @param day Date to select
     */
    public void setSelectedDate(CalendarDay day) {
        selection = day;
        updateUi();
    }

    /**
     * Called when view needs to updated. This is called after any change in this month view, like
     * range selection, decorators, etc.
     */
    protected void updateUi() {
        // Month of the shown month, used to flag cells that spill into the neighbouring months.
        int month = CalendarUtils.getMonth(calanderOfRecord);

        Calendar calendar = resetAndGetWorkingCalendar();
        for (DayView dv : monthDayViews) {
            CalendarDay day = new CalendarDay(calendar);
            dv.setDay(day);
            // Arguments: whether other-month cells are drawn, whether the day lies between minDate
            // and maxDate, and whether it belongs to this month.
            dv.setupSelection(showOtherDates, day.isInRange(minDate, maxDate), day.getMonth() == month);
            // Exactly one cell is checked when the selection falls in the grid, and none
            // otherwise.
            dv.setChecked(day.equals(selection));
            applyDecorators(dv, day);
            // Advances one day per cell, covering 42 consecutive days from the grid's start.
            calendar.add(Calendar.DATE, 1);
        }

        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    /**
     * Decorators run in list order, so a later decorator is applied after an earlier one on the
     * same day. The facade points at this day view only once a decorator matches.
     */
    private void applyDecorators(DayView dayView, CalendarDay day) {
        if (decorators == null) {
            return;
        }
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                facade.setDayView(dayView);
                decorator.decorate(facade);
            }
        }
    }

    /**
     * Set callbacks used when user interactions occur
     *
     * @param callbacks callbacks to use, or null to clear
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override public void onClick(View v) {
        if (v instanceof DayView) {
            // Unchecks every cell first so only the tapped one stays checked.
            for (DayView dayView : monthDayViews) {
                dayView.setChecked(false);
            }
            final DayView dayView = (DayView) v;
            dayView.setChecked(true);
            final CalendarDay date = dayView.getDate();
            // Tapping the already selected date stops here, so the callback fires only on a real
            // change.
            if(date.equals(selection)) {
                return;
            }
            // Selection is updated without updateUi, because the checked state was already set
            // above.
            selection = date;
            if (callbacks != null) {
                callbacks.onDateChanged(dayView.getDate());
            }
        }
    }

    public static interface Callbacks {
        void onDateChanged(CalendarDay day);
    }
}
