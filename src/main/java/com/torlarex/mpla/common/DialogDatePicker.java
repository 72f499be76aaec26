/*
 * Turns a millisecond date into a picker and back. onCreateDialog splits the "date" argument into
 * year, month and day. onDateSet rebuilds millis from the picked fields and passes them on through
 * DateListener.
 */
package com.torlarex.mpla.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

/**
 * Date picker that opens at the "date" argument (millis) and hands the picked date, with the
 * "requestCode" argument, to the host activity's onSetDate.
 */
public class DialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The host activity must implement this, because onDateSet casts getActivity() to it.
     */
    public interface DateListener {
        void onSetDate(int requestCode, long date);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GregorianCalendar calendar = new GregorianCalendar();
        // A missing "date" argument reads as 0, so the picker then opens at the epoch.
        calendar.setTimeInMillis(getArguments().getLong("date"));
        return new DatePickerDialog(getActivity(), this, calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH), calendar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The rebuilt date is midnight in the default time zone, and the month is zero-based as in
        // the picker, so 1990, 2, 5 gives 5 March 1990.
        GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
        ((DateListener) getActivity()).onSetDate(getArguments().getInt("requestCode"), calendar.getTimeInMillis());
    }
}
