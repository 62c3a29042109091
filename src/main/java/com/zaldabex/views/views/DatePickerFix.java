package com.zaldabex.views.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

/**
 * On Android 5.0 and 5.1 a DatePicker inflated with the Material theme can crash when a date is
 * picked. There it is built under the Holo theme instead; elsewhere nothing is replaced.
 */
public class DatePickerFix {

    /** A replacement view for the one being inflated, or null to inflate it normally. */
    public static View fixDatePicker(View parent, String name, Context context, AttributeSet attrs) {
        if ("DatePicker".equals(name) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new DatePicker(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog), attrs);
        }
        return null;
    }
}
