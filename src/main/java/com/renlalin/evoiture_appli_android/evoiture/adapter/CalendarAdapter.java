package com.renlalin.evoiture_appli_android.evoiture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalin.evoiture_appli_android.evoiture.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid adapter whose rows start on Monday; cells are midnight Dates from the last days of
 * the previous month through the first days of the next.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context mContext;


    private GregorianCalendar pmonth; // calendar instance for previous month

    /**
     * calendar instance for previous month for getting complete view
     */
    private GregorianCalendar pmonthmaxset;
    private Date mSelectedDate;
    private GregorianCalendar mCalendarMinSelectedDay;
    private int firstDay;
    private int maxWeeknumber;
    private int mnthlength;
    private int calMaxP;

    private GregorianCalendar mCalendarMonthSelected;
    /**
     * Cells per grid row.
     */
    private final int mNumberOfDays = 7;
    private DateFormat df;

    private List<Date> mDays;

    public CalendarAdapter(Context context) {

        this.mContext = context;

        mCalendarMonthSelected = (GregorianCalendar) GregorianCalendar
                .getInstance(Locale.FRANCE);
        mCalendarMonthSelected.set(Calendar.DAY_OF_MONTH, 1);

        // mCalendarMinSelectedDay stores the minimum date that can be selected
        mCalendarMinSelectedDay = (GregorianCalendar) GregorianCalendar
                .getInstance(Locale.FRANCE);
        mCalendarMinSelectedDay.set(Calendar.HOUR_OF_DAY, 0);
        mCalendarMinSelectedDay.set(Calendar.MINUTE, 0);
        mCalendarMinSelectedDay.set(Calendar.SECOND, 0);
        mCalendarMinSelectedDay.set(Calendar.MILLISECOND, 0);


        mSelectedDate = mCalendarMinSelectedDay.getTime();

        mDays = new ArrayList<>();

        // Changes the process-wide default locale, not just this adapter's.
        Locale.setDefault(Locale.US);
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        refreshDays();

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.item_calendar, null);
        }

        TextView dayView = (TextView)v.findViewById(R.id.date);
        // current Day to display
        Date currentday = mDays.get(position);


        // /////////////////Day color///////////////////
        // Set color to the item based on the date

        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.US);
        String gridvalue = sdf.format(currentday)
                .replaceFirst("^0*", "");

        // The selected check comes first so a selected day keeps its highlight even when a later
        // branch would grey it out.
        if (currentday.equals(mSelectedDate)) {
            v.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
            dayView.setTextColor(Color.WHITE);
        } else if (Integer.parseInt(gridvalue) > 1
                && (position < firstDay)) {
            // Days in the middle of the previous month
            v.setBackgroundColor(mContext.getResources().getColor(R.color.app_grey_very_light));
            dayView.setTextColor(Color.WHITE);
        }
        // Less than the minimum permitted day
        else if (currentday.before(mCalendarMinSelectedDay.getTime())) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.app_grey_very_light));
            dayView.setTextColor(Color.WHITE);
        } else if (Integer.parseInt(gridvalue) <= 7
                && position > 28) {
            // Days in the beginning of the following month
            v.setBackgroundColor(mContext.getResources().getColor(R.color.app_grey_very_light));
            dayView.setTextColor(Color.WHITE);
        } else {
            // Days in the current month
            v.setBackgroundColor(mContext.getResources().getColor(android.R.color.background_light));
            dayView.setTextColor(Color.GRAY);
        }


        dayView.setText(gridvalue);

        // Set the data by the current Day;
        String date = df.format(currentday);
        if (date.length() == 1)
            date = "0" + date;
        String monthStr = "" + (mCalendarMonthSelected.get(Calendar.MONTH) + 1);
        if (monthStr.length() == 1)
            monthStr = "0" + monthStr;

        return v;
    }

    public View setSelected(View view)
    {
        view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
        return view;
    }

    /**
     * Returns the calendar of the currently displayed month.
     *
     * @return the calendar of the displayed month.
     */
    public GregorianCalendar getCalendar()
    {
        // This is the live instance: changing it changes what setNextMonth and setPreviousMonth
        // start from.
        return mCalendarMonthSelected;
    }

    @Override
    public int getCount()
    {
        return mDays.size();
    }


    /**
     * Returns the day in this Calendar at a given index.
     *
     * @param position the index of the desired day.
     * @return the date.
     */
    @Override
    public Object getItem(int position)
    {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every cell reports the same id.
        return 0;
    }

    /**
     * Returns the currently selected date (time set to 0h0m0s) or if no date
     * has been selected null.
     *
     * @return the selected date or null if no date selected.
     */
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * If the given date is not before the min date, sets the given date
     * as the selected date.
     *
     * @param date the date to set as selected.
     * @return the selected date.
     */
    public Date setSelectedDate(Date date) {
        return updateSelectedDate(date);
    }

    /**
     * Set the selected date by its index in the days list.
     *
     * @param position the index in the days list of the date.
     * @return the selected date.
     */
    public Date setSelectedDate(int position) {
        Date date = mDays.get(position);
        return updateSelectedDate(date);
    }

    /**
     * If the given date is not before the min date, sets the given date
     * as the selected date.
     *
     * @param date the date to set as selected
     * @return the selected date, or null if the given date was null or before
     *          the min date and therefore the selection couldn't be updated.
     */
    private Date updateSelectedDate(Date date) {

        // Returns null without touching the selection; an equal-to-min date is accepted.
        if (date == null || date.before(mCalendarMinSelectedDay.getTime())) {
            return null;
        }

        // Calendar used to clear the time values
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime((Date)date.clone());
        // Clearing the time makes the value equal to the grid's midnight Dates, which the equals
        // check in getView needs.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        this.mSelectedDate = calendar.getTime();
        notifyDataSetChanged();

        return this.mSelectedDate;
    }

    private void refreshDays() {

        // clear items
        mDays.clear();
        Locale.setDefault(Locale.US);
        // Must be cloned before getMaxP, which moves pmonth to the previous month.
        pmonth = (GregorianCalendar) mCalendarMonthSelected.clone();
        // month start day. ie; sun, mon, etc
        firstDay = mCalendarMonthSelected.get(Calendar.DAY_OF_WEEK) - 1;
        int nbDaysInMonth = mCalendarMonthSelected.getActualMaximum(Calendar.DATE);
        // finding number of weeks in current month.
        maxWeeknumber = mCalendarMonthSelected
                .getActualMaximum(Calendar.WEEK_OF_MONTH);
        // Sunday (0) becomes 7, so firstDay - 1 is the number of leading previous-month cells: 0
        // for Monday, 6 for Sunday.
        if (firstDay == 0) {
            firstDay = firstDay + mNumberOfDays;
        }
        // Read after the Sunday shift, so that a month starting on Sunday counts its six leading
        // cells: this is the leading cells plus the month's days, plus one.
        int lastDay = firstDay + nbDaysInMonth;
        if (firstDay == 1) {
            maxWeeknumber = maxWeeknumber - 1;
        }
        // allocating maximum row number for the gridview.
        mnthlength = maxWeeknumber * mNumberOfDays;


        if (lastDay > mnthlength + 1) {
            mnthlength = mnthlength + mNumberOfDays;
        }

        // Grid starts at day calMaxP + 1 of the previous month; e.g. a month starting Wednesday
        // gives firstDay 3, two leading cells, and with a 30-day previous month calMaxP 28, so the
        // grid opens on the 29th.
        calMaxP = getMaxP() - (firstDay - 1);// calendar  offday.
        // Cloned after getMaxP so it already points at the previous month.
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
        // pmonth carries the time of day from the current calendar, so it is cleared to keep cells
        // comparable with the selected and min dates.
        pmonthmaxset.set(Calendar.HOUR_OF_DAY, 0);
        pmonthmaxset.set(Calendar.MINUTE, 0);
        pmonthmaxset.set(Calendar.SECOND, 0);
        pmonthmaxset.set(Calendar.MILLISECOND, 0);

        // /////////////setting the values in the array//////////////////////

        for (int n = 0; n < mnthlength; n++) {
            mDays.add(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
        }
    }

    /**
     * helper method to find the number of days in the previous month.
     *
     * @return maximum number of days.
     */
    private int getMaxP() {
        // Side effect: leaves pmonth on the 1st of the previous month, wrapping January to
        // December of the prior year.
        int maxP;
        if (mCalendarMonthSelected.get(GregorianCalendar.MONTH) == mCalendarMonthSelected
                .getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((mCalendarMonthSelected.get(GregorianCalendar.YEAR) - 1),
                    mCalendarMonthSelected.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            // Safe from day overflow because the selected month calendar always sits on day 1.
            pmonth.set(GregorianCalendar.MONTH,
                    mCalendarMonthSelected.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }

    /**
     * Moves one month forward in the day list.
     *
     * @return false if the new month is before the month of the min date,
     *          true otherwise.
     */
    public boolean setNextMonth() {
        // The month changes and the grid refreshes even when false is returned.
        boolean canMove = true;

        // December wraps to January of the next year on day 1.
        if (mCalendarMonthSelected.get(GregorianCalendar.MONTH) == mCalendarMonthSelected
                .getActualMaximum(GregorianCalendar.MONTH)) {
            mCalendarMonthSelected.set(
                    (mCalendarMonthSelected.get(GregorianCalendar.YEAR) + 1),
                    mCalendarMonthSelected.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            mCalendarMonthSelected.set(GregorianCalendar.MONTH,
                    mCalendarMonthSelected.get(GregorianCalendar.MONTH) + 1);
        }

        refreshDays();
        notifyDataSetChanged();

        if (mCalendarMonthSelected.get(GregorianCalendar.YEAR) < mCalendarMinSelectedDay
                .get(GregorianCalendar.YEAR)) {
            canMove = false;
        } else if (mCalendarMonthSelected.get(GregorianCalendar.YEAR) == mCalendarMinSelectedDay
                .get(GregorianCalendar.YEAR)) {
            if (mCalendarMonthSelected.get(GregorianCalendar.MONTH) < mCalendarMinSelectedDay
                    .get(GregorianCalendar.MONTH)) {
                canMove = false;
            }
        }
        return canMove;
    }

    /**
     * Moves one month back in the day list.
     *
     * @return true if it's possible to move further back to a previous month,
     *          false if the new month is the month of the min date or before.
     */
    public boolean setPreviousMonth() {
        boolean canMove = true;

        // January wraps to December of the previous year on day 1.
        if (mCalendarMonthSelected.get(GregorianCalendar.MONTH) == mCalendarMonthSelected
                .getActualMinimum(GregorianCalendar.MONTH)) {
            mCalendarMonthSelected.set(
                    (mCalendarMonthSelected.get(GregorianCalendar.YEAR) - 1),
                    mCalendarMonthSelected.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            mCalendarMonthSelected.set(GregorianCalendar.MONTH,
                    mCalendarMonthSelected.get(GregorianCalendar.MONTH) - 1);
        }

        refreshDays();
        notifyDataSetChanged();


        // The move is already applied; false only tells the caller to stop going further back.
        if(mCalendarMonthSelected.get(GregorianCalendar.YEAR) < mCalendarMinSelectedDay.get(GregorianCalendar.YEAR)){
            canMove = false;
        }
        else if(mCalendarMonthSelected.get(GregorianCalendar.YEAR) == mCalendarMinSelectedDay.get(GregorianCalendar.YEAR))
        {
            if(mCalendarMonthSelected.get(GregorianCalendar.MONTH) <= mCalendarMinSelectedDay.get(GregorianCalendar.MONTH)){
                canMove = false; //not going back any further
            }
            else
            {
                canMove = true; //you can go back to a month after the current month
            }
        }
        return canMove;
    }
}
