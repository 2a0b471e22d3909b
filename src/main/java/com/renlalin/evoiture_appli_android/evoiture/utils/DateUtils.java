/*
 * Converts between date strings and Date values using SimpleDateFormat patterns, and builds
 * strings for the current time, the previous month's name and a month's first and last days. Each
 * call creates its own formatter, so calls share no formatter state. Parse failures are logged
 * under TAG and not thrown. Depending on the method, the result then becomes null, an empty
 * string, or a null Date that later steps go on to use.
 */
package com.renlalin.evoiture_appli_android.evoiture.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = "DateUtils";

    public static final String ProsodieDateFormat = "dd-MM-yyyy hh:mm";
    public final static String DayDateFormat = "dd/MM/yyyy";
    public final static String DayDateFormatForWS = "yyyy-MM-dd";
    /**
     * The quoted h is printed as a literal letter, so 9:05 formats as 09h05.
     */
    public final static String HourDateFormat = "HH'h'mm";
    public final static String MonthAndYearFormat = "MMMM yyyy";
    public final static String InvalidHourDateFormat = "H:m";
    public final static String HourDateFormatForWS = "HH:mm:00";
    public final static String CalendarDateFormat = "ddMMyyyy";
    public final static String MonthFormat = "MMMM";
    /**
     * Text in single quotes, such as 'Du ' and 'à', is printed literally, so 14:30 on a start day
     * formats as Du dd/MM/yyyy à 14h30 with the day filled in.
     */
    public final static String ReservationItemDateFormatStart = "'Du 'dd/MM/yyyy 'à' HH'h'mm";
    public final static String ReservationItemDateFormatEnd = "'au 'dd/MM/yyyy 'à' HH'h'mm";
    public final static String ReservationItemDateFormatFromWS = "yyyy-MM-dd HH:mm:ss";
    public final static String FullDateFormat = "dd MMM yyyy";

    private DateUtils() {
    }

    /**
     * Parses with inputDateFormat in the default locale and writes with outputDateFormat in
     * French, so month names come out in French. A null date gives null, while an unreadable one
     * keeps the empty string set before the try block.
     */
    public static String reformatDate(String date, String inputDateFormat, String outputDateFormat) {
        String newDateStr = null;

        if (date == null) {
            newDateStr = null;
        } else {
            SimpleDateFormat curFormater = new SimpleDateFormat(inputDateFormat);
            Date dateObj;
            newDateStr = "";
            try {
                dateObj = curFormater.parse(date);
                SimpleDateFormat postFormater = new SimpleDateFormat(outputDateFormat, Locale.FRENCH);
                newDateStr = postFormater.format(dateObj);
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return newDateStr;
    }

    /**
     * Returns null when the text does not match dateFormat, so callers must check the result
     * before using it.
     */
    public static Date dateFromString(String date, String dateFormat) {
        SimpleDateFormat curFormater = new SimpleDateFormat(dateFormat);
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(date);

        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return dateObj;
    }

    /**
     * The two flags pick the pattern. Only timeBlackList gives the hour, such as 14h30. Only
     * dateBlackList gives dd/MM/yyyy. Both true or both false give month, day, year and time
     * together in the default locale.
     */
    public static String writeActualDate(boolean timeBlackList, boolean dateBlackList) {
        Calendar cal = new GregorianCalendar();

        Date creationDate = cal.getTime();

        SimpleDateFormat dateFormat;
        if (timeBlackList && !dateBlackList)
            dateFormat = new SimpleDateFormat(HourDateFormat);
        else if (dateBlackList && !timeBlackList) {
            dateFormat = new SimpleDateFormat(DayDateFormat);
        } else {
            dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        }
        return dateFormat.format(creationDate);
    }

    public static String dateLog() {

        int annee;
        int mois;
        int jour;
        int heure;
        int minute;
        int seconde;

        GregorianCalendar cal = new GregorianCalendar();
        annee = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to print January as 1.
        mois = cal.get(Calendar.MONTH) + 1;
        jour = cal.get(Calendar.DATE);
        heure = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        seconde = cal.get(Calendar.SECOND);

        // The fields are not zero padded, so 9 seconds prints as 9, not 09.
        return "[" + annee + "/" + mois + "/" + jour + " " + heure + ":" + minute + ":" + seconde + "]";
    }

    /**
     * Reads a ddMMyyyy string, steps back one month and returns only the French month name. A
     * reference in January rolls into December of the year before, giving décembre.
     */
    public static String previousMonthDate(String referenceDateStr) {

        SimpleDateFormat curFormater = new SimpleDateFormat(CalendarDateFormat);
        Date referenceDate = null;
        try {
            referenceDate = curFormater.parse(referenceDateStr);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }

        // In the device's time zone, as the reference date was read and the month is written.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(referenceDate);
        // Calendar.add clamps the day, so the 31st steps back to the last day of a shorter
        // previous month.
        calendar.add(Calendar.MONTH, -1);

        SimpleDateFormat postFormater = new SimpleDateFormat(MonthFormat, Locale.FRENCH);

        return postFormater.format(calendar.getTime());
    }

    /**
     * Returns two dd/MM/yyyy strings: index 0 is the first day of the reference month and index 1
     * is its last day.
     */
    public static ArrayList<String> getFirstDayOfMonth(String referenceDateStr) {

        SimpleDateFormat curFormater = new SimpleDateFormat(CalendarDateFormat);
        Date referenceDate = null;
        try {
            referenceDate = curFormater.parse(referenceDateStr);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }

        ArrayList<String> array = new ArrayList<String>();

        SimpleDateFormat postFormater = new SimpleDateFormat(DayDateFormat);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(referenceDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String newDateStr = postFormater.format(calendar.getTime());

        array.add(0, newDateStr);

        // Moving to the first of the next month and back one day lands on the last day whatever
        // the month's length. In a leap-year February, 1 March minus one day gives 29/02.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        newDateStr = postFormater.format(calendar.getTime());
        array.add(1, newDateStr);

        return array;
    }

    /**
     * Reads the web-service form yyyy-MM-dd HH:mm:ss and writes it with format in the default
     * locale. Because Exception is caught, a null date is also logged and ends as an empty string.
     */
    public static String reformatDate(String date, String format) {

        Date dateObj = null;
        SimpleDateFormat curFormater = new SimpleDateFormat(ReservationItemDateFormatFromWS);
        try {
            dateObj = curFormater.parse(date);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        // As reformatDate(String, String, String) does, an unreadable date gives an empty string.
        return dateObj != null ? formatter.format(dateObj) : "";

    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * Parses both strings with the same format and returns end minus start in whole minutes.
     * Integer division drops leftover seconds, and an end before the start gives a negative value.
     * With HH:mm, 08:00 to 09:30 is 5400000 ms, so the result is 90.
     */
    public static long getDurationInMn(String start, String end, String format) {

        SimpleDateFormat formatter = new SimpleDateFormat(format);

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse(start);
            endDate = formatter.parse(end);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
        long diff = endDate.getTime() - startDate.getTime();

        // Milliseconds to minutes
        return diff / (60 * 1000);
    }
}
