package com.ixvirex.ui.help;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

/**
 * The platform time picker, reporting each change of the wheels. It takes the Holo dialog theme:
 * the app theme's old-style wheels end the app at their first +/- tap on Android 14 and later.
 */
public class MyTimePicker extends TimePickerDialog {

    public interface TimeChangeListener {
        void onTimeChange(View v, int hour, int min);
    }

    private TimeChangeListener mListener = null;

    /** show() puts the platform's own handler on the positive button; onClick hands on to this one. */
    private OnClickListener mPositiveListener = null;

    public MyTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, hourOfDay, minute, is24HourView);
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        if (whichButton == BUTTON_POSITIVE) {
            mPositiveListener = listener;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == BUTTON_POSITIVE && mPositiveListener != null) {
            mPositiveListener.onClick(dialog, which);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (mListener != null) {
            mListener.onTimeChange(view, hourOfDay, minute);
        }
    }
}
