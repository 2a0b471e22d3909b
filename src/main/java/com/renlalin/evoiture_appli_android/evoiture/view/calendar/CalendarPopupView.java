package com.renlalin.evoiture_appli_android.evoiture.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Custom view representing a Calendar Popup Fragment
 */
public class CalendarPopupView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "CalendarPopupView";


    /** Listener to send the date selected to the parent activity */
    private WeakReference<CalendarPopupViewListener> mWeakListener = new WeakReference<>(null);

    /** The popup Calendar */
    private CalendarView mCalendarView;

    /** Layout Container for the View */
    private LinearLayout mRootLinearLayout;

    /** On Click button to confirm the date selected */
    private Button mValidateButton;

    /** Button to cancel any date choice */
    private Button mCancelButton;

    /** Calling activity context */
    private Context mContext;


    /**
     * Defines the CalendarPopupViewListener interface used to notify its registered
     * implementors and handle callbacks.
     *
     */
    public interface CalendarPopupViewListener {
       /**
        * Callback method of the Listener to get the date selected in the Calendar
        * @param date The date selected in the Calendar.
        */
        void onDateSelected(Date date);
    }


    /**
     * Set the Listener.
     *
     * @param listener Interface to expose event to the parent activity.
     */
    public void setListener(CalendarPopupViewListener listener){
        // A null listener is ignored, so this method cannot clear a listener once one is set.
        if(listener!=null) {
            // Only a weak reference is kept, so the caller must hold the listener elsewhere or the
            // date is never delivered.
            mWeakListener = new WeakReference<>(listener);
        }
    }

    /**
     * Set the selected date of the Calendar
     * @param date The date to show on the calendar
     */
    public void setSelectedDate(Date date) {
        mCalendarView.setSelectedDate(date);
    }

    /**
     * Initializes internal fields of the view.
     */
    private void init(Context context) {
        mContext = context;
        // With attachToRoot true, inflate returns this view itself, so the cast holds because this
        // class is a LinearLayout.
        mRootLinearLayout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_popup_calendar, this, true);

        mCalendarView = (CalendarView) mRootLinearLayout.findViewById(R.id.viewPopupCalendarCalendar);

        mCancelButton = (Button) mRootLinearLayout.findViewById(R.id.viewPopupCalendarCancelButton);
        mCancelButton.setOnClickListener(this);


        mValidateButton = (Button) mRootLinearLayout.findViewById(R.id.viewPopupCalendarValidateButton);
        mValidateButton.setOnClickListener(this);
    }


    /**
     * Both constructors run init, so the calendar and both buttons exist before any public method
     * is called.
     */
    public CalendarPopupView(Context context) {
        super(context);
        init(context);
    }

    public CalendarPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons cast the context to AbstractActivity, so this view must be created with
            // such an activity or a click throws ClassCastException.
            case R.id.viewPopupCalendarCancelButton:
                // Hide fragment when cancel button is clicked
                ((AbstractActivity) mContext).hidePopupFragment();
                break;
            case R.id.viewPopupCalendarValidateButton:
                // Sends back to the parent the date chosen
                if(mWeakListener!=null && mWeakListener.get()!=null){
                    // The listener gets the date before the popup is hidden, and the popup is
                    // hidden even when no listener is left.
                    mWeakListener.get().onDateSelected(mCalendarView.getSelectedDate());
                }
                // Hide the fragment
                ((AbstractActivity) mContext).hidePopupFragment();
                break;
        }
    }
}
