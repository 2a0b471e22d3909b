package com.solsafen.bkdroid.util;

public class ConfigurationUtils {
    /**
     * Used for logging purpose
     */
    private static final String TAG = "ConfigurationUtils";

    private ConfigurationUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }


    @SuppressWarnings("deprecation")
    public static void changeLocale(android.content.Context context,
                                    java.util.Locale newLocale) {
        android.content.res.Resources res = context.getApplicationContext()
                .getResources();
        // Change locale settings in the app.
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        // A copy of the current configuration carries the new locale into the application
        // Resources, keeping its other settings. Strings loaded through them afterwards use
        // newLocale.
        android.content.res.Configuration conf = new android.content.res.Configuration();
        conf.setTo(res.getConfiguration());
        conf.locale = newLocale;
        res.updateConfiguration(conf, dm);
    }
}
