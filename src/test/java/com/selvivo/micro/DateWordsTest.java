/*
 * Checks how Utilities turns "yyyy-MM-dd HH:mm:ss" strings into relative or named phrases, in
 * English and Arabic, against a "now" pinned to 2026-12-17 15:00:00 GMT. Each test calls
 * inLanguage first, because it sets the language, the date-format statics and the shared
 * Utilities.currentDate that words() and showDateAsAperiod read.
 */
package com.selvivo.micro;

import android.app.Activity;

import com.selvivo.micro.control.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class DateWordsTest extends AppTest {

    private Activity activity;

    @Before
    public void fixTheClock() {
        // Both the fixed "now" and the parsed inputs are read in GMT, so no offset shifts the
        // expected hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void inLanguage(String lang) throws Exception {
        Utilities.lang = lang;
        Utilities.changeLang(activity, lang);
        // This runs after changeLang, so the expected wording depends on the language that was
        // just set.
        Utilities.updateStaticParametersForDateFormat(activity);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Utilities.currentDate is a static shared by every later call. Parsing it with Locale.US
        // and GMT keeps the reference instant the same on any device.
        Utilities.currentDate = format.parse("2026-12-17 15:00:00");
    }

    private String words(String date) {
        return Utilities.getDate(activity, date);
    }

    @Test
    public void recentDatesCountSecondsMinutesAndHours() throws Exception {
        inLanguage("en");
        assertEquals("About 20 seconds ago", words("2026-12-17 14:59:40"));
        // A time 30 seconds after "now" is expected to read as "About 1 seconds ago". Input equal
        // to "now", and empty input, are both expected to give an empty string.
        assertEquals("About 1 seconds ago", words("2026-12-17 15:00:30"));
        assertEquals("About 10 minutes ago", words("2026-12-17 14:50:00"));
        assertEquals("About 3 hours ago", words("2026-12-17 11:59:00"));
        assertEquals("", words("2026-12-17 15:00:00"));
        assertEquals("", words(""));
    }

    @Test
    public void olderDatesNameTheDayAndTheTime() throws Exception {
        inLanguage("en");
        assertEquals("Yesterday at 9:05 am", words("2026-12-16 09:05:00"));
        // 2026-12-17 is a Thursday. So the 16th reads as "Yesterday", the 14th, three days back,
        // is named by its weekday, and dates 16 or more days back switch to day and month.
        assertEquals("Monday, at 6:30 pm", words("2026-12-14 18:30:00"));
        // Text after the seconds is expected to be ignored.
        assertEquals("01 December, at 12:40 pm", words("2026-12-01 12:40:00/extra"));
        assertEquals("10 November, at 12:15 am", words("2026-11-10 00:15:00"));
    }

    @Test
    public void arabicUsesItsWordsAndDigits() throws Exception {
        inLanguage("ar");
        assertEquals("منذ ٣ ساعة", words("2026-12-17 11:59:00"));
        assertEquals("الاثنين، الساعة ٦:٣٠ م", words("2026-12-14 18:30:00"));
        assertEquals("٠١ ديسمبر، الساعة ٣:٠٧ م", words("2026-12-01 15:07:00"));
        // In Arabic, the period drops the day's leading zero, puts the day before the month name,
        // and converts every digit.
        assertEquals("٥ يناير ٢٠٢٦ - ٣١ ديسمبر ٢٠٢٦", Utilities.showDateAsAperiod("2026-1-5", "2026-12-31"));
        assertEquals("٠١٢٣٤٥٦٧٨٩", Utilities.convertToArabicNumbers("0123456789"));
    }

    @Test
    public void periodsReadMonthDayYear() throws Exception {
        inLanguage("en");
        // In English, a period reads month, day, then year, with no leading zero on the day.
        assertEquals("January 5, 2026 - December 31, 2026", Utilities.showDateAsAperiod("2026-1-5", "2026-12-31"));
    }
}
