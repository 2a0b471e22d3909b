package com.renlalin.evoiture_appli_android.evoiture.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.adapter.CalendarAdapter;
import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Custom view for calendar view
 */
public class CalendarView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener{
    /** The calendar gridview */
    private CalendarGridView mCalendarGridView;

    /** The calendar adapter */
    private CalendarAdapter mAdapter;

    /** The textview holding date component * */
    private TextView mDateTextView;

    /** The button for going to the previous month* */
    private RelativeLayout mPreviousMonthRelativeLayout;

    /** The button for going to the next month* */
    private RelativeLayout mNextMonthRelativeLayout;

    /** The context of the view*/
    private Context mContext;


    /**
     * Returns the currently selected date.
     * @return The currently selected date.
     */
    public Date getSelectedDate() {
        return mAdapter.getSelectedDate();
    }

    /**
     * Changes the currently selected date.
     * @param date Changes the selected date.
     * @return The date returned by the adapter.
     */
    public Date setSelectedDate(Date date) {
       // The adapter's return value is passed on unchanged. The month label is not refreshed here.
       return mAdapter.setSelectedDate(date);
    }

    /*
     *********************
     * 		Methods
     *********************
     */

    /**
     * Initializes internal fields of the view.
     */
    private void init(Context context) {
        mContext = context;

        // Set locale
        Locale.setDefault(Locale.US);
        // The line above changes the process-wide default locale to US every time a CalendarView
        // is built. The month label below uses Locale.FRANCE explicitly.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_calendar, this, true);

        // Initialize calendar
        mAdapter = new CalendarAdapter(mContext);

        mCalendarGridView = (CalendarGridView) findViewById(R.id.calendarViewGridView);
        mCalendarGridView.setAdapter(mAdapter);
        mCalendarGridView.setOnItemClickListener(this);

        // Initialize month widget
        mDateTextView = (TextView) findViewById(R.id.calendarViewDateTextView);
        // The label starts on the current month, shown as the full French month name followed by a
        // four-digit year, upper-cased as refreshCalendar does.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.LONG, Locale.FRANCE);
        df.applyLocalizedPattern(DateUtils.MonthAndYearFormat);
        mDateTextView
                .setText(df.format(Calendar.getInstance(Locale.FRANCE).getTime()).toUpperCase());

        // Initialize previous month button
        mPreviousMonthRelativeLayout = (RelativeLayout) findViewById(R.id.calendarViewPreviousMonthRelativeLayout);
        mPreviousMonthRelativeLayout.setOnClickListener(this);
        // The button starts hidden. It comes back only after moving forward and hides again when
        // the adapter refuses an earlier month.
        mPreviousMonthRelativeLayout.setVisibility(View.INVISIBLE);

        // Initialize next month button
        mNextMonthRelativeLayout = (RelativeLayout) findViewById(R.id.calendarViewNextMonthRelativeLayout);
        mNextMonthRelativeLayout.setOnClickListener(this);
    }


    /**
     * Refresh the displayed month
     */
    public void refreshCalendar() {

        // The month is read from the adapter's calendar and then upper-cased, so the label follows
        // whatever month the adapter moved to.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.LONG, Locale.FRANCE);
        df.applyLocalizedPattern(DateUtils.MonthAndYearFormat);
        mDateTextView.setText(df.format(mAdapter.getCalendar().getTime())
                .toUpperCase());
    }




    /**
     * Constructors
     */
    public CalendarView(Context context) {
        // Every constructor runs init, so all fields are set once construction returns.
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	/*
	 *********************
	 *  Event listeners
	 *********************
	 */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendarViewPreviousMonthRelativeLayout:
                // Display previous month
                if (!mAdapter.setPreviousMonth()) {
                    mPreviousMonthRelativeLayout.setVisibility(View.INVISIBLE);
                }
                refreshCalendar();
                break;
            case R.id.calendarViewNextMonthRelativeLayout:
                // Display next month
                mAdapter.setNextMonth();
                // Any forward move makes going back possible again.
                mPreviousMonthRelativeLayout.setVisibility(View.VISIBLE);
                refreshCalendar();
                break;
        }
    }

    /**
     * The grid position is handed to the adapter, which maps it to a date. The month label is not
     * refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the date that was clicked
        mAdapter.setSelectedDate(position);
    }
}
