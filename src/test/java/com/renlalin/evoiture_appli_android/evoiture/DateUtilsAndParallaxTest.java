/*
 * Checks the DateUtils conversions and the ParallaxBackground drawing under Robolectric with
 * native graphics, so that real pixels can be compared. The date test covers the formats used
 * between the screens and the web service, unparseable and null input, and month helpers,
 * including one case run in a non-default time zone. The parallax test draws the view to bitmaps
 * at several percents and compares them pixel for pixel. This shows that the percent is clamped,
 * that one step of increase matches a fixed percent, and how a plain drawable and a pre-scaled
 * bitmap are handled.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;
import com.renlalin.evoiture_appli_android.evoiture.view.ParallaxBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateUtilsAndParallaxTest {

    @Test
    public void dateUtilsConvertBetweenScreenAndServiceFormats() {
        assertEquals("07/03/2015", DateUtils.reformatDate("2015-03-07", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals("Du 07/03/2015 à 14h30", DateUtils.reformatDate("2015-03-07 14:30:00",
                DateUtils.ReservationItemDateFormatFromWS, DateUtils.ReservationItemDateFormatStart));
        // A single-digit hour and minute read with InvalidHourDateFormat come out zero-padded, so
        // 9 and 5 give "09h05".
        assertEquals("09h05", DateUtils.reformatDate("9:5", DateUtils.InvalidHourDateFormat, DateUtils.HourDateFormat));
        // The two failure cases differ: unparseable text gives an empty string, while null input
        // gives null.
        assertEquals("", DateUtils.reformatDate("not a date", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertNull(DateUtils.reformatDate(null, "yyyy-MM-dd", "dd/MM/yyyy"));
        // The two-argument overload is given no source format and still reads the web-service
        // date-time text.
        assertEquals("07/03", DateUtils.reformatDate("2015-03-07 14:30:00", "dd/MM"));

        // GregorianCalendar months start at 0, so month 2 is the third month of the year.
        assertEquals(new GregorianCalendar(2015, 2, 7).getTime(), DateUtils.dateFromString("07/03/2015", "dd/MM/yyyy"));
        assertNull(DateUtils.dateFromString("7 mars", "dd/MM/yyyy"));
        assertEquals("07/03/2015", DateUtils.formatDate(new GregorianCalendar(2015, 2, 7).getTime(), "dd/MM/yyyy"));
        // previousMonthDate takes a ddMMyyyy string and returns the French name of the month
        // before it.
        assertEquals("février", DateUtils.previousMonthDate("15032015"));
        assertEquals(Arrays.asList("01/03/2015", "31/03/2015"), DateUtils.getFirstDayOfMonth("15032015"));
        // the first of a month, on a device east of GMT
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for the whole JVM, so the finally block restores it even if
        // an assertion fails; otherwise later tests would run in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            assertEquals("février", DateUtils.previousMonthDate("01032015"));
            assertEquals(Arrays.asList("01/03/2015", "31/03/2015"), DateUtils.getFirstDayOfMonth("01032015"));
        } finally {
            TimeZone.setDefault(zone);
        }

        String format = DateUtils.ReservationItemDateFormatFromWS;
        // Seconds are dropped rather than rounded: 14:00:00 to 15:30:59 gives 90, not 91, and a
        // 90-second gap gives 1.
        assertEquals(90, DateUtils.getDurationInMn("2015-03-07 14:00:00", "2015-03-07 15:30:59", format));
        assertEquals(1, DateUtils.getDurationInMn("2015-03-07 14:00:00", "2015-03-07 14:01:30", format));
        // An end before the start gives a negative count.
        assertEquals(-60, DateUtils.getDurationInMn("2015-03-07 15:00:00", "2015-03-07 14:00:00", format));
        // Only the shape is checked, because the result depends on the current clock; the two
        // flags choose the hour form or the date form.
        assertTrue(DateUtils.writeActualDate(true, false).matches("\\d\\dh\\d\\d"));
        assertTrue(DateUtils.writeActualDate(false, true).matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    /**
     * Draws the view at its laid-out size, so it must be called after layout. Bitmap.createBitmap
     * rejects a zero width or height.
     */
    private static Bitmap render(ParallaxBackground view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void parallaxBackgroundMovesWithinItsClampedPercent() {
        ParallaxBackground view = new ParallaxBackground(RuntimeEnvironment.getApplication());
        // The view is 200 by 20 while the bitmap is 440 by 22, so the bitmap is wider than the
        // view and can slide.
        view.layout(0, 0, 200, 20);
        Bitmap stripes = Bitmap.createBitmap(440, 22, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < stripes.getWidth(); x++) {
            for (int y = 0; y < stripes.getHeight(); y++) {
                // The colour depends only on x, so any horizontal shift changes the drawn pixels.
                stripes.setPixel(x, y, Color.rgb(x % 256, x / 2, 255 - x % 200));
            }
        }
        view.setBackground(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), stripes));
        assertTrue(view.isParallax());

        view.setPercent(100);
        Bitmap right = render(view);
        // Percents are clamped to 0..100: 150 draws exactly like 100, and -5 draws like 0.
        view.setPercent(150);
        assertTrue("150% is drawn as 100%", right.sameAs(render(view)));
        view.setPercent(0);
        Bitmap left = render(view);
        assertFalse(left.sameAs(right));
        view.setPercent(-5);
        assertTrue("-5% is drawn as 0%", left.sameAs(render(view)));
        // Starting from 0, one increase draws the same as setPercent(10).
        view.increase();
        Bitmap step = render(view);
        view.setPercent(10);
        assertTrue(step.sameAs(render(view)));

        // a plain drawable is set as a normal background; the drawable keeps its bitmap
        view.setBackground(new ColorDrawable(Color.GREEN));
        assertFalse(view.isParallax());
        assertEquals(Color.GREEN, render(view).getPixel(5, 5));
        // Replacing the bitmap background must not recycle a bitmap that the caller still owns and
        // uses again below.
        assertFalse(stripes.isRecycled());

        // set before layout, drawn at the size the view is given
        ParallaxBackground early = new ParallaxBackground(RuntimeEnvironment.getApplication());
        early.setBackground(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), stripes));
        early.layout(0, 0, 200, 20);
        // A background set before layout is sized once layout happens, and it draws like the first
        // view at 0 percent.
        assertTrue(left.sameAs(render(early)));

        // pre-scaled: the offset moves the bitmap, which still fills the view
        ParallaxBackground prescaled = new ParallaxBackground(RuntimeEnvironment.getApplication());
        // Mode 0 is the pre-scaled mode named in the comment above.
        prescaled.setParallaxMemoryMode(0);
        prescaled.layout(0, 0, 200, 20);
        prescaled.setBackground(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), stripes));
        Bitmap start = render(prescaled);
        prescaled.setPercent(100);
        Bitmap end = render(prescaled);
        assertFalse(start.sameAs(end));
        // Going from 0 to 100 percent moves the image by 20 pixels: the colour at x 199 at the
        // start is found at x 179 at the end.
        assertEquals(start.getPixel(199, 10), end.getPixel(179, 10));
        // A fully opaque pixel at the right edge shows that the shifted bitmap still covers the
        // whole width.
        assertEquals(255, Color.alpha(end.getPixel(199, 10)));
    }
}
