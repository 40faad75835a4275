/*
 * Holds app-wide static state as an Application subclass, together with static helpers for
 * preferences, locale switching, screen and popup sizing, connectivity and location checks, and
 * formatting notification times. The date helpers depend on daysOfWeek, months and currentDate,
 * which updateStaticParametersForDateFormat fills from resources. getDate, getDateIn_DDEEE and
 * showDateAsAperiod read these fields, so that method must run first. The lang field decides
 * whether output uses Arabic-Indic digits and day-before-month order. Uploader reads
 * isSendLocationUpdate to decide whether a location result stops the service or shows a
 * notification.
 */
package com.selvivo.micro.control;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selvivo.micro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities extends Application {

    /**
     * Set by getWindowDimentions, in pixels; they stay 0 until that runs.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Read by Uploader after each location send: false makes a success stop the service and makes
     * a failure remove the notification instead of showing one.
     */
    public static boolean isSendLocationUpdate = true;
    public static boolean isFinishActivity = true;

    public static boolean mapLoaded = false;

    /**
     * Read by getDate and showDateAsAperiod; "ar", in any case, converts digits and changes the
     * date word order.
     */
    public static String lang = "en";
    /**
     * English short month names in calendar order, matching the US-locale "MMM" output; index i
     * here pairs with months[i] from resources.
     */
    static String[] monthesKeywords = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};

    public static String[] daysOfWeek;
    public static String[] months;
    /**
     * Reference time that getDate measures elapsed time against, instead of the live clock; it is
     * only as fresh as the last updateStaticParametersForDateFormat call.
     */
    public static Date currentDate;

    private static final String TAG = "Utilities";

    public static void changeLang(Activity activity, String language) {
        // The language preference is stored even when it is empty, but an empty value returns
        // before the locale changes, so the current locale stays.
        Utilities.savePreferences(activity, "pref_lang", language);
        if (language.equalsIgnoreCase("")) {
            return;
        }

        Locale myLocale = new Locale(language);
        saveLocale(activity, language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Applies the new locale to this activity's resources; views that are already inflated
        // keep their old text.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * Writes under "Language", a different key from the "pref_lang" that changeLang also writes.
     */
    public static void saveLocale(Context context, String lang) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.commit();
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns; the String, Boolean
     * and Integer overloads differ only in the putter they use.
     */
    public static void savePreferences(Context context, String key, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void savePreferences(Context context, String key, Boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void getWindowDimentions(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Utilities.SCREEN_WIDTH = size.x;
        Utilities.SCREEN_HEIGHT = size.y;
    }

    public static void savePreferences(Context context, String key, Integer value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value.intValue());
        editor.commit();
    }

    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        editText.getWindowToken(), 0
                );
    }

    public static void replaceFragment(Activity activity, Fragment newFragment) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, newFragment);
        fragmentTransaction.commit();
    }

    /**
     * Passing -1 for height means match parent, and -1 for screenWidth means full width. Double
     * width overrides both: for example, isDoubleWidth with screenWidth 600 gives 800.
     */
    public static void showAsPopup(Activity activity, boolean isDoubleWidth, String lang, int screenWidth, int height) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        if (height == -1)
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        else
            params.height = height;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (screenWidth != -1) {
            params.width = screenWidth;
        }

        // Double width is a fixed 800 pixels. Otherwise the popup spans the full width, unless a
        // width was given.
        if (isDoubleWidth) {
            params.width = 800;
        } else if (screenWidth == -1) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        params.alpha = 1.0f;
        // Dims whatever is behind the window to half brightness, while the popup itself stays
        // fully opaque.
        params.dimAmount = 0.5f;

        activity.getWindow().setAttributes(params);
    }

    /**
     * Formatting and then parsing again drops every field not in the pattern; a pattern without
     * time fields, for example, yields midnight in the default time zone. It returns null if the
     * parse fails.
     */
    public static Date getCurrentDate(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String todayStr = sdf.format(date);
        Date today = null;
        try {
            today = sdf.parse(todayStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return today;
    }

    public static String getCurrentDateTime() {
        Date date = new Date();
        // 12-hour clock with an AM/PM marker, in the default locale; a time of 14:05:09 reads
        // "02:05:09 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss a");
        return sdf.format(date);
    }


    public static boolean isOnline(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Check if the user enabled the GPS or network location provider
     */
    public static boolean checkGPS(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWiFi = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return enabledGPS || enabledWiFi;
    }

    /**
     * Maps each ASCII digit to its Arabic-Indic form and leaves every other character unchanged; a
     * single digit is a literal regex, so replaceAll matches it plainly.
     */
    public static String convertToArabicNumbers(String number) {
        number = number.replaceAll("0", "٠");
        number = number.replaceAll("1", "١");
        number = number.replaceAll("2", "٢");
        number = number.replaceAll("3", "٣");
        number = number.replaceAll("4", "٤");
        number = number.replaceAll("5", "٥");
        number = number.replaceAll("6", "٦");
        number = number.replaceAll("7", "٧");
        number = number.replaceAll("8", "٨");
        number = number.replaceAll("9", "٩");
        return number;
    }

    /**
     * The US locale makes the month text match monthesKeywords; the result is the day plus the
     * localized name, so day 05 in March gives "05 " + months[2]. It returns "" if nothing
     * matches.
     */
    private static String getDateIn_DDEEE(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);
        String notifDate = sdf.format(date);
        String[] notifDateArray = notifDate.split(" ");

        for (int i = 0; i < monthesKeywords.length; i++) {
            if (notifDateArray[1].equalsIgnoreCase(monthesKeywords[i])) {
                return notifDateArray[0] + " " + months[i];
            }
        }

        return "";
    }

    /**
     * Only the first two colon-separated fields are used, with the hour in 24-hour form: "00:30"
     * gives 12:30 am, "12:10" gives 12:10 pm and "15:45" gives 3:45 pm, using the am and pm
     * strings.
     */
    private static String computeTime(Context context, String time) {
        String[] timeArr = time.split(":");
        Integer hour = Integer.parseInt(timeArr[0]);
        String timeTmp = null;

        if (hour == 12) {
            timeTmp = hour + ":" + timeArr[1] + " " + context.getResources().getString(R.string.pm);
        } else if (hour > 12) {
            timeTmp = hour - 12 + ":" + timeArr[1] + " " + context.getResources().getString(R.string.pm);
        } else {
            timeTmp = (hour == 0 ? 12 : hour) + ":" + timeArr[1] + " " + context.getResources().getString(R.string.am);
        }

        return timeTmp;
    }

    /**
     * Returns a relative label for a notification timestamp, or "" for an empty input, a parse
     * failure or zero elapsed time.
     */
    public static String getDate(Context context, String date) {
        Log.i(TAG, "date: " + date);

        String time = "";
        Date notifDate;
        long diff;

        if (!date.equals("")) {
            // Keeps only the text before the first run of slashes; that text is parsed as GMT with
            // the notification format.
            String[] dateArr = date.split("/+");
            date = dateArr[0];
            Log.i(TAG, "date: " + date);

            SimpleDateFormat sdf = new SimpleDateFormat(Keys.CONST_NOTIFICATION_DATE_FORMAT, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                notifDate = sdf.parse(date);
                Log.i(TAG, "notifDate: " + notifDate);
                Log.i(TAG, "currentDate: " + Utilities.currentDate);
                diff = Utilities.currentDate.getTime() - notifDate.getTime();
                // The time of day is taken from the second space-separated token, so the format
                // must contain a space.
                String[] timeArray = date.split(" ");

                // A timestamp later than currentDate is clamped to 1000 ms, so it reads as one
                // second ago.
                if (diff < 0)
                    diff = 1000;

                // Splits the difference into whole units: 90,061,000 ms becomes 1 day, 1 hour, 1
                // minute and 1 second, which gives the "yesterday" label.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                diff %= (24 * 60 * 60 * 1000);
                long diffHours = diff / (60 * 60 * 1000);
                diff %= (60 * 60 * 1000);
                long diffMinutes = diff / (60 * 1000);
                diff %= (60 * 1000);
                long diffSeconds = diff / 1000;
                String timeText = computeTime(context, timeArray[1]);

                Log.i(TAG, "elapsedDays: " + diffDays);
                Log.i(TAG, "elapsedHours: " + diffHours);
                Log.i(TAG, "elapsedMinutes: " + diffMinutes);

                // 7 or more days show day and month; exactly 1 shows yesterday; 2 to 6 show the
                // weekday. Less than a day shows only the largest non-zero unit among hours,
                // minutes and seconds.
                if (diffDays >= 7) {
                    time = getDateIn_DDEEE(notifDate) + context.getResources().getString(R.string.at) + " " + context.getResources().getString(R.string.hour) + " " + timeText;
                } else if (diffDays == 1) {
                    time = context.getResources().getString(R.string.yesterday) + " " + context.getResources().getString(R.string.hour);
                    time += " " + timeText;
                } else if (diffDays < 7 && diffDays > 1) {
                    // The short day name comes in the device locale, and each localized entry that
                    // contains it replaces it; if none matches, the short name is kept.
                    String dayOfWeek = (String) DateFormat.format("EEE", notifDate); // Thu

                    if (daysOfWeek[0].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[0];
                    } else if (daysOfWeek[1].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[1];
                    } else if (daysOfWeek[2].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[2];
                    } else if (daysOfWeek[3].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[3];
                    } else if (daysOfWeek[4].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[4];
                    } else if (daysOfWeek[5].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[5];
                    } else if (daysOfWeek[6].contains(dayOfWeek)) {
                        dayOfWeek = daysOfWeek[6];
                    }

                    Log.e(TAG, "dayOfWeek: " + dayOfWeek);

                    time = dayOfWeek + context.getResources().getString(R.string.at) + " " + context.getResources().getString(R.string.hour) + " " ;
                    time += timeText;
                } else {
                    if (diffHours != 0) {
                        time = context.getResources().getString(R.string.since) + " " + diffHours + " " + context.getResources().getString(R.string.hours_ago);
                    } else if (diffMinutes != 0) {
                        time = context.getResources().getString(R.string.since) + " " + diffMinutes + " " + context.getResources().getString(R.string.minutes_ago);
                    } else if (diffSeconds != 0) {
                        time = context.getResources().getString(R.string.since) + " " + diffSeconds + " " + context.getResources().getString(R.string.seconds_ago);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The conversion runs on the whole label, words included, but it only touches digits.
        if (lang.equalsIgnoreCase("ar")) {
            time = convertToArabicNumbers(time);
            return time;
        } else {
            return time;
        }
    }

    /**
     * Each argument is split on '-' into year, month and day, with the month field 1-based.
     * English gives "month day, year" and Arabic gives "day month year", joined by " - ".
     */
    public static String showDateAsAperiod(String dateFrom, String dateTo) {

        String date1, date2;

        String[] dateTempFrom = dateFrom.split("-");
        int monthIndex = Integer.parseInt(dateTempFrom[1]);
        String monthName;

        // months are 1-based in the date string
        monthName = Utilities.months[monthIndex - 1];

        if (lang.equalsIgnoreCase("ar"))
            date1 = dateTempFrom[2] + " " + monthName + " " + dateTempFrom[0];
        else
            date1 = monthName + " " + dateTempFrom[2] + ", " + dateTempFrom[0];

        String[] dateTempTo = dateTo.split("-");
        monthIndex = Integer.parseInt(dateTempTo[1]);
        monthName = Utilities.months[monthIndex - 1];

        if (lang.equalsIgnoreCase("ar"))
            date2 = dateTempTo[2] + " " + monthName + " " + dateTempTo[0];
        else
            date2 = monthName + " " + dateTempTo[2] + ", " + dateTempTo[0];

        if (lang.equalsIgnoreCase("ar")) {
            return convertToArabicNumbers(date1 + " - " + date2);
        } else {
            return date1 + " - " + date2;
        }
    }

    /**
     * Must run before any date formatting: until then daysOfWeek and months are null, and getDate
     * and showDateAsAperiod would throw. Calling it again refreshes currentDate.
     */
    public static void updateStaticParametersForDateFormat(Activity activity) {
        daysOfWeek = activity.getResources().getStringArray(R.array.days_of_weeks);
        months = activity.getResources().getStringArray(R.array.months);
        currentDate = Utilities.getCurrentDate(Keys.CONST_NOTIFICATION_DATE_FORMAT);
    }
}
