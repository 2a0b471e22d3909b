package com.solsafen.bkdroid.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Utility class for number format.
 */
public class NumberUtils {
    /**
     * Use for logging purpose
     */
    private static final String TAG = "NumberUtils";

    private static final ThreadLocal<DecimalFormat> decimalFormatThousandsSeparator = new ThreadLocal<DecimalFormat>() {
        @Override
        protected synchronized DecimalFormat initialValue() {
            // The grouping separator comes from the default locale at each thread's first get. The
            // pattern sets groups of 3 and no fraction digits: 1234567 gives "1,234,567" in an
            // English locale, and 1234.6 gives "1,235".
            NumberFormat nf = NumberFormat.getNumberInstance();

            // This cast assumes getNumberInstance returns a DecimalFormat.
            DecimalFormat df = (DecimalFormat) nf;
            df.applyPattern("###,###");

            return df;
        }
    };

    private NumberUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * Return the decimal format usefull to get the thousands separator of a number.
     *
     * @return the {@link java.text.DecimalFormat} initiliazed with the good pattern
     */
    public static DecimalFormat getDecimalFormatThousandsSeparator() {
        return decimalFormatThousandsSeparator.get();
    }
}
