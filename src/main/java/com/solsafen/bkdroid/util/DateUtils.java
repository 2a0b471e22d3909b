/*
 * Hands out SimpleDateFormat instances for a fixed set of date and time patterns, one per pattern
 * per thread. Each pattern sits in a ThreadLocal whose initialValue builds the formatter the first
 * time a thread calls the matching getter; later calls on that thread return the same object.
 * SimpleDateFormat keeps mutable state while formatting and parsing, so per-thread instances let
 * threads work at once without sharing one. Each formatter takes the default locale and time zone
 * in effect when its thread first asks, so month and weekday names follow that locale.
 */
package com.solsafen.bkdroid.util;

import java.text.SimpleDateFormat;

/**
 * Utility class for date/time formats.
 */
public class DateUtils {

    /**
     * Used for logging purpose
     */
    private static final String TAG = "DateUtils";

    /**
     * 1 January 2012 20:14
     */
    private static final ThreadLocal<SimpleDateFormat> localLongDateFormatWithMin = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // d prints the day without padding and HH the 0-23 hour, so 1 January 2012 at 8:14 pm
            // formats as "1 January 2012 20:14".
            return new SimpleDateFormat("d MMMM yyyy HH:mm");
        }
    };

    /**
     * 14/04/2012
     */
    private static final ThreadLocal<SimpleDateFormat> localShortDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // Day and month are zero-padded to two digits, so 14 April 2012 gives "14/04/2012".
            return new SimpleDateFormat("dd/MM/yyyy");
        }
    };

    /**
     * 14/04
     */
    private static final ThreadLocal<SimpleDateFormat> localDayMonthFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd/MM");
        }
    };

    /**
     * Friday 1 January 2012
     */
    private static final ThreadLocal<SimpleDateFormat> localLongWithDayOfWeekDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // Four pattern letters print the full month name; five give the narrow form on Android.
            return new SimpleDateFormat("EEEE d MMMM yyyy");
        }
    };

    /**
     * 1 January 2012
     */
    private static final ThreadLocal<SimpleDateFormat> localLongDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("d MMMM yyyy");
        }
    };

    /**
     * "yyyy-MM-dd"
     */
    private static final ThreadLocal<SimpleDateFormat> localDayISO8601DateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // SimpleDateFormat parses leniently by default, so "2012-13-01" does not fail: month
            // 13 rolls over to 1 January 2013.
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * "yyyy-MM-dd'T'HH:mm"
     */
    private static final ThreadLocal<SimpleDateFormat> localMinutesISO8601DateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        }
    };

    /**
     * "yyyy-MM-dd'T'HH:mm:ss"
     */
    private static final ThreadLocal<SimpleDateFormat> localISO8601DateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // The quoted T is a literal and no zone offset is written, so text is parsed back in
            // this formatter's own time zone.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
    };

    /**
     * "yyyyMMdd"
     */
    private static final ThreadLocal<SimpleDateFormat> localYearMonthDayDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // With no separators every field has a fixed width, which lets parsing split
            // "20120414" back into 2012, 04 and 14.
            return new SimpleDateFormat("yyyyMMdd");
        }
    };

    /**
     * "yyyy/MM/dd"
     */
    private static final ThreadLocal<SimpleDateFormat> localYearMonthDaySlashDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd");
        }
    };

    /**
     * "HH:mm"
     */
    private static final ThreadLocal<SimpleDateFormat> localHourMinuteDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // Parsing "20:14" with this time-only pattern yields 20:14 on 1 January 1970 in the
            // formatter's time zone.
            return new SimpleDateFormat("HH:mm");
        }
    };

    /**
     * January
     */
    private static final ThreadLocal<SimpleDateFormat> localMonthDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            // Only the month field is printed, so the day, year and time of the given date do not
            // appear.
            return new SimpleDateFormat("MMMM");
        }
    };

    private DateUtils() {
        // Throwing rather than only hiding the constructor also stops instantiation through
        // reflection.
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * Process a date formatter to retrieve a string from a date
     *
     * @return the {@link java.text.SimpleDateFormat}
     */
    public static SimpleDateFormat getLongDateFormatWithMin() {
        // The returned formatter belongs to the calling thread; setting its time zone or pattern
        // changes it for every later caller on that thread.
        return localLongDateFormatWithMin.get();
    }

    public static SimpleDateFormat getShortDateFormat() {
        return localShortDateFormat.get();
    }

    public static SimpleDateFormat getDayMonthFormat() {
        return localDayMonthFormat.get();
    }

    public static SimpleDateFormat getLongWithDayOfWeekDateFormat() {
        return localLongWithDayOfWeekDateFormat.get();
    }

    public static SimpleDateFormat getLongDateFormat() {
        return localLongDateFormat.get();
    }

    public static SimpleDateFormat getDayISO8601DateFormat() {
        return localDayISO8601DateFormat.get();
    }

    public static SimpleDateFormat getMinutesISO8601DateFormat() {
        return localMinutesISO8601DateFormat.get();
    }

    public static SimpleDateFormat getISO8601DateFormat() {
        return localISO8601DateFormat.get();
    }

    public static SimpleDateFormat getYearMonthDayDateFormat() {
        return localYearMonthDayDateFormat.get();
    }

    public static SimpleDateFormat getYearMonthDaySlashDateFormat() {
        return localYearMonthDaySlashDateFormat.get();
    }

    public static SimpleDateFormat getHourMinuteDateFormat() {
        return localHourMinuteDateFormat.get();
    }

    public static SimpleDateFormat getMonthDateFormat() {
        return localMonthDateFormat.get();
    }
}
