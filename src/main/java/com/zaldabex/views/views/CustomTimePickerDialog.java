/*
 * A time picker dialog that tracks the shown time in its own fields and reports it through its own
 * listener, after snapping it to the interval and the minimum. The framework's onTimeChanged and
 * updateTime keep hour and minute current; onClick turns them into the time the listener gets.
 */
package com.zaldabex.views.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A time picker whose minutes move in steps of the given interval and whose time can be kept at
 * or after a minimum.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener listener;
    private final int interval;
    private int hour;
    private int minute;
    /**
     * -1 means setMin was never called, so no minimum applies.
     */
    private int minHour = -1;
    private int minMinute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView, int interval) {
        // The caller's listener is kept in this class and called only from onClick below, which
        // does not call the superclass's handler.
        super(context, null, hourOfDay, minute, is24HourView);
        this.listener = listener;
        this.interval = interval;
        this.hour = hourOfDay;
        this.minute = minute;
    }

    /** The earliest time that can be set. */
    public void setMin(int hourOfDay, int minute) {
        minHour = hourOfDay;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.hour = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        super.updateTime(hourOfDay, minuteOfHour);
        this.hour = hourOfDay;
        this.minute = minuteOfHour;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // Minutes are rounded down to the interval, e.g. 9:37 with interval 15 gives 570
            // (9:30); interval must not be 0, or this divides by zero.
            int total = hour * 60 + minute / interval * interval;
            if (minHour >= 0 && total < minHour * 60 + minMinute) {
                // The minimum is rounded up to the interval: minimum 10:05 with interval 15 gives
                // (605 + 14) / 15 * 15 = 615, i.e. 10:15.
                total = (minHour * 60 + minMinute + interval - 1) / interval * interval;
            }
            // A minimum of 23:50 with interval 15 rounds to 1440, which the % 24 reports as 0:00.
            listener.onTimeSet(null, total / 60 % 24, total % 60);
        }
    }
}
