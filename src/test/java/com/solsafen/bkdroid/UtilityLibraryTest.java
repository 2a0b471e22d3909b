/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, that pin down the
 * exact output of the utility classes, including rounding, padding and edge cases. Each test
 * stands alone and uses the Robolectric application as its context, and the file and bitmap tests
 * write under a TemporaryFolder. Shadows of the content resolver and the package manager give
 * BitmapUtils and IntentUtils chosen answers. The adapter test drives EfficientListAdapter through
 * the two holder classes declared here. It checks that recycled rows keep their holder and that a
 * row's enabled state comes from its bound content.
 */
package com.solsafen.bkdroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsafen.bkdroid.adapters.AbstractActivableViewHolder;
import com.solsafen.bkdroid.adapters.AbstractViewHolder;
import com.solsafen.bkdroid.adapters.EfficientListAdapter;
import com.solsafen.bkdroid.util.BitmapUtils;
import com.solsafen.bkdroid.util.ConfigurationUtils;
import com.solsafen.bkdroid.util.DateUtils;
import com.solsafen.bkdroid.util.DigestUtils;
import com.solsafen.bkdroid.util.FileUtils;
import com.solsafen.bkdroid.util.IntentUtils;
import com.solsafen.bkdroid.util.NumberUtils;
import com.solsafen.bkdroid.util.ResourcesUtils;
import com.solsafen.bkdroid.util.SharedPreferenceManager;
import com.solsafen.bkdroid.util.StreamUtils;
import com.solsafen.bkdroid.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityLibraryTest {

    /**
     * A new folder for each test, deleted afterwards, so the file and bitmap tests start empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringUtilsBuildUrlsAndCleanText() {
        // LinkedHashMap keeps insertion order, so the query string can be compared exactly.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("station", "st-1");
        query.put("duration", 90);
        assertEquals("http://h/search?station=st-1&duration=90", StringUtils.buildUrl("http://h/search", query));
        // An empty map adds no '?' to the URL.
        assertEquals("http://h/search", StringUtils.buildUrl("http://h/search", new HashMap<String, Object>()));

        Map<String, Object> path = new LinkedHashMap<>();
        path.put("id", 42);
        path.put("car", "ab");
        path.put("page", 2);
        assertEquals("/users/42/cars/ab", StringUtils.insertParametersInPath("/users/{id}/cars/{car}", path));
        // insertParametersInPath removes the keys it puts into the path: id and car are used, so
        // only page is left.
        assertEquals(Arrays.asList("page"), Arrays.asList(path.keySet().toArray()));

        // Accents are dropped, and Æ becomes the two letters AE.
        assertEquals("Eleve a Noel, AEsop, cafe", StringUtils.toAscii("Élève à Noël, Æsop, café"));
        assertEquals("AEx", StringUtils.toAscii("Æ\u00DEx"));
        assertEquals("I Am Fine", StringUtils.capitalize("i am fine"));
        // With '.' as the only delimiter, spaces no longer start words: only the first letter and
        // the letter after the dot are raised, and other letters keep their case.
        assertEquals("I aM.Fine", StringUtils.capitalize("i aM.fine", '.'));
        assertNull(StringUtils.capitalize(null));
        assertEquals("a,b,c", StringUtils.listToString(Arrays.asList("a", "b", "c"), ","));
        // A string of only whitespace counts as empty.
        assertTrue(StringUtils.isEmpty("  "));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals(null, "a"));
    }

    @Test
    public void digestUtilsEncodeUrlSafeBase64AndPaddedMd5() {
        // In standard Base64 these bytes end in a '+', which the URL-safe form gives as '-', and
        // the '==' padding is kept.
        assertEquals("Pz8-Pw==", DigestUtils.getBase64URLSafeString("??>?"));
        // The hash is left-padded with zeros to 32 hex digits; this input's digest starts with
        // zero digits.
        assertEquals("0000000018e6137ac2caab16074784a6", DigestUtils.getMd5Hash("jk8ssl"));
        // The true flag gives upper-case hex.
        assertEquals("5EF50BDFAEBA5BE9DABDC9804099A663", DigestUtils.getMd5Hash("secret", true));
    }

    @Test
    public void dateUtilsGiveEachThreadItsFormats() throws Exception {
        // Month 3 is April, because Calendar months start at 0.
        java.util.Date date = new GregorianCalendar(2012, 3, 14, 20, 14).getTime();
        assertEquals("14/04/2012", DateUtils.getShortDateFormat().format(date));
        assertEquals("14/04", DateUtils.getDayMonthFormat().format(date));
        assertEquals("2012-04-14T20:14:00", DateUtils.getISO8601DateFormat().format(date));
        assertEquals("2012-04-14T20:14", DateUtils.getMinutesISO8601DateFormat().format(date));
        assertEquals("20120414", DateUtils.getYearMonthDayDateFormat().format(date));
        assertEquals("2012/04/14", DateUtils.getYearMonthDaySlashDateFormat().format(date));
        assertEquals("20:14", DateUtils.getHourMinuteDateFormat().format(date));
        assertEquals(date, DateUtils.getISO8601DateFormat().parse("2012-04-14T20:14:00"));
        // Formats are cached per thread: the same thread gets the same instance back.
        assertSame(DateUtils.getShortDateFormat(), DateUtils.getShortDateFormat());
        final Object[] other = new Object[1];
        Thread thread = new Thread(() -> other[0] = DateUtils.getShortDateFormat());
        thread.start();
        thread.join();
        // Another thread gets its own instance, since DateFormat objects are not safe to share
        // between threads.
        assertNotSame(DateUtils.getShortDateFormat(), other[0]);
    }

    @Test
    public void streamUtilsReadWholeStreams() throws Exception {
        byte[] big = new byte[10000];
        for (int i = 0; i < big.length; i++) {
            // The values run through all 256 byte values, so a lost or shifted chunk would change
            // the array.
            big[i] = (byte) i;
        }
        assertArrayEquals(big, StreamUtils.getBytesFromInputStream(new ByteArrayInputStream(big)));
        // Each line is written followed by \n, so \r\n becomes \n and a final \n is added even
        // though the input has none.
        assertEquals("a\nb\n", StreamUtils.inputStreamToString(
                new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
        // Empty input gives an empty string, not null.
        assertEquals("", StreamUtils.inputStreamToString(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void fileUtilsCreateWriteAndReadFiles() throws Exception {
        // Folders a and b don't exist yet; createFileIfNeeded makes them together with the file.
        File dir = new File(folder.getRoot(), "a/b");
        File file = FileUtils.createFileIfNeeded(dir, "data.bin");
        assertTrue(file.isFile());
        FileUtils.writeBytes(new byte[]{1, 2, 3}, file);
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(file));
        // an existing file is kept, and a shorter write replaces the whole content
        assertEquals(3, FileUtils.createFileIfNeeded(dir, "data.bin").length());
        FileUtils.writeBytes(new byte[]{9}, file);
        assertArrayEquals(new byte[]{9}, FileUtils.readBytes(file));
        // A missing file reads as null rather than throwing.
        assertNull(FileUtils.readBytes(new File(dir, "missing")));
    }

    @Test
    public void bitmapUtilsWriteReadAndShrink() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(BitmapUtils.write(bitmap, folder.getRoot(), "b.png"));
        Bitmap read = BitmapUtils.read(folder.getRoot(), "b.png");
        assertEquals(800, read.getWidth());
        assertEquals(Color.RED, read.getPixel(10, 10));
        assertNull(BitmapUtils.read(folder.getRoot(), "missing.png"));

        // Scaled to fit within 400x400 with the ratio kept: 800x600 times 0.5 gives 400x300.
        Bitmap reduced = BitmapUtils.reduceBitmap(bitmap, 400, 400);
        assertEquals(400, reduced.getWidth());
        assertEquals(300, reduced.getHeight());
        // A bitmap already within the bounds keeps its size, but a new bitmap is still returned.
        Bitmap copy = BitmapUtils.reduceBitmap(bitmap, 1000, 1000);
        assertNotSame(bitmap, copy);
        assertEquals(800, copy.getWidth());

        Uri uri = Uri.parse("content://images/b.png");
        byte[] pngBytes = FileUtils.readBytes(new File(folder.getRoot(), "b.png"));
        // A supplier, so each open of the URI gets a new stream from the start of the PNG bytes.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(pngBytes));
        // subsampled by 4 to the size asked for: that bitmap is the one returned
        Bitmap fromUri = BitmapUtils.reduceBitmap(context, uri, 200, 200);
        // 800/4 = 200 and 600/4 = 150, both within the 200x200 bound.
        assertEquals(200, fromUri.getWidth());
        assertEquals(150, fromUri.getHeight());
        assertFalse(fromUri.isRecycled());
        assertEquals(Color.RED, fromUri.getPixel(10, 10));

        byte[] png = BitmapUtils.convertBitmapToByteArray(bitmap);
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        // A null bitmap gives null rather than an exception.
        assertNull(BitmapUtils.convertBitmapToByteArray(null));
    }

    @Test
    public void intentUtilsFindAndStartApplications() {
        Intent market = IntentUtils.buildMarketDetailsIntent("com.example.app");
        assertEquals(Uri.parse("market://details?id=com.example.app"), market.getData());
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity, such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The context form uses the app's own package name as the id.
        assertEquals(context.getPackageName(), IntentUtils.buildMarketDetailsIntent(context).getData().getQueryParameter("id"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        // Robolectric's package manager resolves nothing by default, so the intent counts as
        // unavailable until a ResolveInfo is registered for it.
        assertFalse(IntentUtils.isIntentAvailable(context, view));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(IntentUtils.isIntentAvailable(context, view));
        assertFalse(IntentUtils.isIntentAvailable(context, new Intent("no.such.ACTION")));

        // The package name is given in upper case and is still found; true means the app's launch
        // intent was started.
        assertTrue(IntentUtils.startApplication(context, context.getPackageName().toUpperCase(), false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(context.getPackageName(), started.getComponent().getPackageName());
        // The launch intent carries CATEGORY_LAUNCHER, as a start from the home screen would.
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        // An absent package returns false; with the last argument true, the market page for it is
        // opened instead.
        assertFalse(IntentUtils.startApplication(context, "com.example.absent", true));
        assertEquals(Uri.parse("market://details?id=com.example.absent"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        assertFalse(IntentUtils.startApplication(context, "com.example.absent", false));
        // With the last argument false, nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void numberUtilsGroupThousands() {
        // The separator comes from the default locale, which is set to US here; Locale.setDefault
        // is global and isn't restored.
        Locale.setDefault(Locale.US);
        assertEquals("1,234,567", NumberUtils.getDecimalFormatThousandsSeparator().format(1234567));
        // Fractions are rounded to whole numbers: 1234.6 gives 1,235.
        assertEquals("1,235", NumberUtils.getDecimalFormatThousandsSeparator().format(1234.6));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void resourcesUtilsConvertDpAndPx() {
        // At hdpi density 1.5: 11 x 1.5 = 16.5 gives 17 and 25 / 1.5 ≈ 16.7 gives 17, while -10 x
        // 1.5 = -15 gives -14, as adding 0.5 and truncating toward zero would.
        assertEquals(17, ResourcesUtils.dpToPx(context, 11));
        assertEquals(-14, ResourcesUtils.dpToPx(context, -10));
        assertEquals(17, ResourcesUtils.pxToDp(context, 25));
    }

    @Test
    public void configurationUtilsChangeTheAppLocale() {
        ConfigurationUtils.changeLocale(context, Locale.FRENCH);
        // The change is read back through the application context's resources.
        assertEquals(Locale.FRENCH, context.getApplicationContext().getResources().getConfiguration().locale);
    }

    @Test
    public void sharedPreferenceManagerAppliesAndCommits() {
        SharedPreferences prefs = SharedPreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferenceManager.apply(prefs.edit().putString("a", "1"));
        SharedPreferenceManager.commit(prefs.edit().putInt("b", 2));
        // apply updates the in-memory values at once and writes to disk later, so the value is
        // already visible through a second lookup.
        assertEquals("1", SharedPreferenceManager.getDefaultSharedPreferences(context).getString("a", null));
        assertEquals(2, prefs.getInt("b", 0));
    }

    /** A row enabled only for even numbers. */
    public static class EvenHolder extends AbstractActivableViewHolder<Integer> {
        @Override
        public boolean setContentAndResult(Resources res, int position, Integer item) {
            ((TextView) getRootView().findViewById(android.R.id.text1)).setText(String.valueOf(item));
            // The return value is the row's enabled state for the adapter: even items are enabled.
            return item % 2 == 0;
        }
    }

    /** A plain row. */
    public static class PlainHolder extends AbstractViewHolder<Integer> {
        /**
         * Items of 0 or less hide the text, which the recycled-row check below relies on.
         */
        @Override
        public void setContent(Resources res, int position, Integer item) {
            get(android.R.id.text1).setVisibility(item > 0 ? View.VISIBLE : View.GONE);
            ((TextView) get(android.R.id.text1).getView()).setText(String.valueOf(item));
        }
    }

    @Test
    public void efficientListAdapterBindsRowsThroughTheirHolders() {
        FrameLayout parent = new FrameLayout(context);
        List<Integer> items = Arrays.asList(2, 3, 0);
        EfficientListAdapter<Integer> plain = new EfficientListAdapter<>(context,
                android.R.layout.simple_list_item_1, PlainHolder.class, items);
        // No convertView is given, so the row is inflated from the layout and its holder is kept
        // as the view's tag.
        View row = plain.getView(0, null, parent);
        assertEquals("2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        Object holder = row.getTag();
        // a recycled row keeps its holder and takes the new item
        assertSame(row, plain.getView(2, row, parent));
        assertSame(holder, row.getTag());
        // Item 0 hid the text on the reused row.
        assertEquals(View.GONE, row.findViewById(android.R.id.text1).getVisibility());
        // A plain holder gives no enabled state, so every row is enabled.
        assertTrue(plain.areAllItemsEnabled());
        assertTrue(plain.isEnabled(1));

        EfficientListAdapter<Integer> activable = new EfficientListAdapter<>(context,
                android.R.layout.simple_list_item_1, EvenHolder.class, items);
        // The activable adapter reports that not all rows are enabled before any row has been
        // bound.
        assertFalse(activable.areAllItemsEnabled());
        for (int i = 0; i < items.size(); i++) {
            // Rows are bound first, because isEnabled reports what setContentAndResult returned
            // for each position.
            activable.getView(i, null, parent);
        }
        assertTrue(activable.isEnabled(0));
        // Item 3 is odd, so row 1 is disabled.
        assertFalse(activable.isEnabled(1));
        assertTrue(activable.isEnabled(2));
    }
}
