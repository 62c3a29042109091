/*
 * Keeps month, day and years back in the fragment arguments, so a dialog rebuilt by the system
 * opens on the same date. onCreateDialog places a spinner-only DatePicker, capped at the present
 * moment, inside an alert dialog. OK passes the picked date to the listener. The listener is a
 * plain field, not an argument, so a rebuilt dialog has none until setListener is called again,
 * and OK then reports nothing.
 */
package com.zaldabex.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zaldabex.R;

import java.util.Calendar;

/**
 * A date of birth picker with year, month and day spinners. The listener gets the month 1-based
 * (March is 3).
 */
public class MonthYearPickerDialog extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    /** Opens at the given month (1-based) and day, the given number of years before today. */
    public static MonthYearPickerDialog newInstance(int month, int day, int yearsBack) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("day", day);
        args.putInt("yearsBack", yearsBack);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final DatePicker picker = new DatePicker(requireContext());
        picker.setCalendarViewShown(false);
        // Caps the picker at the present moment, so a future date cannot be chosen.
        picker.setMaxDate(System.currentTimeMillis());
        // DatePicker months are 0-based. With month 3, day 15 and yearsBack 18, the picker opens
        // on 15 March, eighteen years before the current year, passing 2 as the month.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - args.getInt("yearsBack"),
                args.getInt("month") - 1, args.getInt("day"));
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // Adds one to the picker's 0-based month, so March reaches the listener as
                        // 3.
                        listener.onDateSet(picker, picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
