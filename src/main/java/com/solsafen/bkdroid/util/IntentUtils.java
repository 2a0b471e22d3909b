package com.solsafen.bkdroid.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Utility class for the intent
 */
public class IntentUtils {

    /**
     * Used for logging purpose
     */
    private static final String TAG = IntentUtils.class.getSimpleName();

    private IntentUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * Check whether the intent can be launched or not.
     *
     * @param context the context
     * @param intent  the intent to launch
     * @return true if the intent can be launched, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, which are the ones
        // an implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Build the intent which will lead to the market of the application.
     *
     * @param context the context used to build the intent
     * @return the {@link android.content.Intent} to :
     * <ol>
     * <li>Open the market application</li>
     * <li>Display the current application details.</li>
     * </ol>
     */
    public static Intent buildMarketDetailsIntent(Context context) {
        return buildMarketDetailsIntent(context.getPackageName());
    }

    /**
     * Build the intent which will lead to the market of the application.
     *
     * @param packageName the packageName of the application used to build the intent
     * @return the {@link android.content.Intent} to :
     * <ol>
     * <li>Open the market application</li>
     * <li>Display the application details provided by the packageName.</li>
     * </ol>
     */
    public static Intent buildMarketDetailsIntent(String packageName) {
        final Intent intentMarket = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context.
        intentMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // packageName is inserted without escaping.
        intentMarket.setData(Uri.parse(String.format("market://details?id=%s", packageName)));

        return intentMarket;
    }

    /**
     * Call the launcher function of another application.
     *
     * @param shouldOpenMarketIfNotFound if set to true then the market application would be launched if the application
     *                                   can't be started
     * @return true if the application has been correctly started, false otherwise.
     */
    public static boolean startApplication(Context ctx, String packageName,
                                           boolean shouldOpenMarketIfNotFound) {
        boolean started = false;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(PackageManager.MATCH_DEFAULT_ONLY);

            // Flags of 0 list every launcher activity on the device.
            List<ResolveInfo> apps = ctx.getPackageManager()
                    .queryIntentActivities(intent, 0);

            // The package is matched case-insensitively, and only the first match is launched.
            for (ResolveInfo info : apps) {
                // Check whether this is the searched application
                // or not.
                if (info.activityInfo.packageName
                        .equalsIgnoreCase(packageName)) {
                    // Call the start application function
                    launchComponent(ctx, info.activityInfo.packageName,
                            info.activityInfo.name);
                    started = true;
                    break;
                }
            }

            // If application not launched and we should search on the market
            if (!started && shouldOpenMarketIfNotFound) {
                // Returns false even when the market is opened instead.
                ctx.startActivity(buildMarketDetailsIntent(packageName));
            }
        } catch (Exception e) {
            // Any failure, including one from launching the component, falls back to the market
            // when requested. An exception from that fallback propagates to the caller.
            if (shouldOpenMarketIfNotFound) {
                ctx.startActivity(buildMarketDetailsIntent(packageName));
            }
        }

        return started;
    }

    /**
     * Launch a component from the given package, with the given name
     *
     * @param ctx         the context
     * @param packageName the packageName of the component to launch
     * @param name        the name of the component to launch
     */
    private static void launchComponent(Context ctx, String packageName, String name) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component with NEW_TASK, so the target opens in its own task.
        intent.setComponent(new ComponentName(packageName, name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(intent);
    }
}
