/*
 * Opens a TimePickerDialog in 24-hour mode on the current hour and minute, and passes the chosen
 * time to the listener set through setListener. The listener is handed straight to the dialog, so
 * setListener has to be called before the dialog is created.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog letting the user pick a time, opened on the current time, in 24 hour format.
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * This is kept only in memory, not in the arguments, so it is gone if the system recreates the
     * dialog.
     */
    private TimePickerListener mListener;

    public void setListener(TimePickerListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The time is read each time the dialog is created, not when the fragment is built.
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), mListener,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    /**
     * Gets the chosen time: onTimeSet(TimePicker view, int hourOfDay, int minute).
     */
    public interface TimePickerListener extends TimePickerDialog.OnTimeSetListener {
    }
}
