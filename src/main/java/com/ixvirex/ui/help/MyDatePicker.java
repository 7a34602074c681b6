/*
 * Extends the platform date dialog so that each change of the wheels, after the platform's own
 * handling, is also passed to an optional DateChangeListener with the picker view, year, month and
 * day.
 */
package com.ixvirex.ui.help;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

/**
 * The platform date picker, reporting each change of the wheels (month 0-based).
 */
public class MyDatePicker extends DatePickerDialog {

    public interface DateChangeListener {
        void onDateChange(View v, int year, int month, int day);
    }

    private DateChangeListener mListener = null;

    public MyDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setDateChangeListener(DateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // The platform handling runs first, then the listener; with no listener set, only the
        // platform handling happens.
        super.onDateChanged(view, year, month, day);
        if (mListener != null) {
            mListener.onDateChange(view, year, month, day);
        }
    }
}
