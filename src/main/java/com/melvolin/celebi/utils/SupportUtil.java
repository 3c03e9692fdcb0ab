/*
 * Helpers for date handling, distance, HTML, screen metrics and picking language-specific content.
 * Date strings are exchanged in the "dd MM yyyy HH:mm:ss" pattern and parsed as GMT by the
 * elapsed-time methods, which split the gap into days, hours and minutes or into a localised "ago"
 * string from string resources. Route and to-do lists are filtered by the language from
 * App.getLanguage() or by a given code, falling back to "EN" entries. The rest wrap platform calls
 * that differ across API levels: Html.fromHtml, display size and status bar height.
 */
package com.melvolin.celebi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteLangList;
import com.melvolin.celebi.models.ToDoEntity;
import com.melvolin.celebi.models.ToDoList;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SupportUtil {

    private static final String SYSTEM_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Pattern of the date strings the other methods accept; SYSTEM_DATE_FORMAT is used only to
     * render the current time before conversion.
     */
    private static final String CUSTOM_DATE_FORMAT = "dd MM yyyy HH:mm:ss";
    private static final String TIME_FORMAT = "HH:mm";


    /**
     * Elapsed time from the given GMT date to now, in whole days, hours and minutes; seconds are
     * dropped by the integer division to minutes.
     */
    public static DateEntity calculateBetweenTime(String date) {

        Date currentDate = null;
        Date finishDate = null;

        SimpleDateFormat systemDateFormat = new SimpleDateFormat(SYSTEM_DATE_FORMAT, java.util.Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        currentDate = new Date();
        try {
            // Now is rendered and re-parsed in the default time zone, because GMT is set on the
            // formatter only after this line; the given date is then parsed as GMT.
            currentDate = formatter.parse(changeFormat(systemDateFormat.format(currentDate)));
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            finishDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //milliseconds
        long difference = (currentDate.getTime() - finishDate.getTime());
        long minutes = difference / (60 * 1000);

        int day = 0, hour = 0, min = 0;
        // Splits minutes into hours plus a remainder, then hours into days: 1565 minutes gives min
        // 5 and hour 26, then day 1 and hour 2. A multiple of 24 above 24, such as 48 hours, takes
        // the else branch and becomes day 2, hour 0.
        if ((minutes % 60) > 0) {
            min = (int) minutes % 60;
            hour = (int) ((minutes - min) / 60);

        } else {
            hour = (int) (minutes / 60);
        }
        if ((hour % 24) > 0) {
            day = (int) (hour - (hour % 24)) / 24;
            hour = (int) hour % 24;
        } else {
            if (hour > 24) {
                day = (int) hour / 24;
                hour = 0;
            }

        }
        return new DateEntity(day, hour, min);
    }

    /**
     * Same split as the single-argument version, but between two given strings, both parsed as
     * GMT, taking end minus start.
     */
    public static DateEntity calculateBetweenTime(String startDate, String endDate) {

        Date startsDate = null;
        Date finishDate = null;

        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            finishDate = formatter.parse(endDate);
            startsDate = formatter.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //milliseconds
        long difference = (finishDate.getTime() - startsDate.getTime());

        long minutes = difference / (60 * 1000);

        int day = 0, hour = 0, min = 0;
        if ((minutes % 60) > 0) {
            min = (int) minutes % 60;
            hour = (int) ((minutes - min) / 60);

        } else {
            hour = (int) (minutes / 60);
        }
        if ((hour % 24) > 0) {
            day = (int) (hour - (hour % 24)) / 24;
            hour = (int) hour % 24;
        } else {
            if (hour > 24) {
                day = (int) hour / 24;
                hour = 0;
            }

        }
        return new DateEntity(day, hour, min);
    }

    /**
     * Rewrites a "yyyy/MM/dd HH:mm:ss" string as "dd MM yyyy HH:mm:ss" by parsing with one pattern
     * and formatting the same Date with the other, in the default zone.
     */
    public static String changeFormat(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SYSTEM_DATE_FORMAT, java.util.Locale.getDefault());
        Date newDate = null;
        try {
            newDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat.applyPattern(CUSTOM_DATE_FORMAT);
        return dateFormat.format(newDate);
    }


    /**
     * Builds a relative-age string: weeks from 168 hours up, then days from 24, hours from 1, then
     * minutes, then seconds. A gap of 200 hours gives week_ago with 1, and 30 hours gives day_ago
     * with 1; counts are truncated.
     */
    public static String calculateDate(Context context, String date) {
        String toast = null;
        Date currentDate = null;
        Date finishDate = null;

        SimpleDateFormat systemDateFormat = new SimpleDateFormat(SYSTEM_DATE_FORMAT, java.util.Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        currentDate = new Date();
        try {
            currentDate = formatter.parse(changeFormat(systemDateFormat.format(currentDate)));
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            finishDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //milliseconds
        long difference = (currentDate.getTime() - finishDate.getTime());
        // Seconds and minutes are only remainders within the next larger unit, which is enough
        // because each is shown only when every larger unit is zero.
        long seconds = (difference / 1000) % 60;
        long minutes = (difference / (60 * 1000)) % 60;
        long hours = (difference / (60 * 60 * 1000));

        if (hours >= 7 * 24) {
            toast = String.format(context.getString(R.string.week_ago), hours / 168);
        } else if (hours >= 24) {
            toast = String.format(context.getString(R.string.day_ago), hours / 24);
        } else if (hours >= 1) {
            toast = String.format(context.getString(R.string.hour_ago), hours);
        } else if (minutes >= 1) {
            toast = String.format(context.getString(R.string.minute_ago), minutes);
        } else {
            toast = String.format(context.getString(R.string.second_ago), seconds);
        }
        return toast;
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6371 km.
     */
    public static double calculationByDistance(LatLng start, LatLng finish) {
        double originLat = start.getLatitude();
        double finishLat = finish.getLatitude();
        double originLon = start.getLongitude();
        double finishLon = finish.getLongitude();
        double earthRadius = 6371; // kilometers
        double dLat = Math.toRadians(finishLat - originLat);
        double dLng = Math.toRadians(finishLon - originLon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(originLat)) * Math.cos(Math.toRadians(finishLat)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = earthRadius * c;

        double km = valueResult;
        // The value returned is the distance in metres, km * 1000, at any distance; 2.5 km gives 2500.
        double meter = valueResult % 1000;

        // kmInDec and meterInDec feed only the log line.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", valueResult + "   KM  " + kmInDec + " Meter   " + meterInDec);

        return km * 1000;
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24 and later keeps the block spacing of the one-argument
        // call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }

    private static final int WIDTH_INDEX = 0;
    private static final int HEIGHT_INDEX = 1;

    /**
     * Returns {width, height} of the default display in pixels; if getSize leaves either value
     * zero, the sizes from getMetrics are used instead.
     */
    public static int[] getScreenSize(Context context) {
        int[] result = new int[]{0, 0};

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        result[0] = size.x;
        result[1] = size.y;

        // Use deprecated method
        if (!isScreenSizeRetrieved(result)) {
            DisplayMetrics metrics = new DisplayMetrics();
            //noinspection deprecation
            display.getMetrics(metrics);
            result[0] = metrics.widthPixels;
            result[1] = metrics.heightPixels;
        }
        return result;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // Reads the platform's status bar dimension. When it is missing, falls back to 24 dp on
        // API 23 and later or 25 dp below, converted to pixels and rounded up: 24 dp at density
        // 2.75 gives 66 px.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        int sdk = Build.VERSION.SDK_INT;
        int defaultValue = sdk >= Build.VERSION_CODES.M ? 24 : 25;
        return (int) Math.ceil(defaultValue * resources.getDisplayMetrics().density);
    }

    private static boolean isScreenSizeRetrieved(int[] resultSize) {
        return resultSize[WIDTH_INDEX] != 0 && resultSize[HEIGHT_INDEX] != 0;
    }

    /**
     * A one-entry list is returned as is, whatever its language. Otherwise the last entry whose
     * code equals the app language wins, since the loop does not stop at the first match. An empty
     * list returns null.
     */
    public static RouteLangEntity getRouteInfoByLanguage(RouteLangList list) {
        RouteLangEntity item = null;
        String selectedLanguage = App.getLanguage();
        if (list.size() == 1) {
            return list.get(0);
        } else {
            for (RouteLangEntity langEntity : list) {
                if (langEntity.getLangCode().equals(selectedLanguage)) {
                    item = langEntity;
                }
            }
            if (item == null) {
                // Falls back to the "EN" entry, or to the last entry if there is none
                for (RouteLangEntity langEntity : list) {
                    item = langEntity;
                    if (langEntity.getLangCode().equals("EN")) {
                        break;
                    }
                }
            }
            return item;
        }

    }


    /**
     * Same selection as the method above, against a given language code instead of the app
     * language.
     */
    public static RouteLangEntity getRouteInfoByLanguage(RouteLangList list, String languageCode) {
        RouteLangEntity item = null;
        if (list.size() == 1) {
            return list.get(0);
        } else {
            for (RouteLangEntity langEntity : list) {
                if (langEntity.getLangCode().equals(languageCode)) {
                    item = langEntity;
                }
            }
            if (item == null) {
                // Falls back to the "EN" entry, or to the last entry if there is none
                for (RouteLangEntity langEntity : list) {
                    item = langEntity;
                    if (langEntity.getLangCode().equals("EN")) {
                        break;
                    }
                }
            }
            return item;
        }

    }

    /**
     * True as soon as one entry carries exactly the code lang; an empty list gives false.
     */
    public static boolean checkLanguageRoute(RouteLangList list, String lang) {
        boolean control = false;
        for (RouteLangEntity entity : list) {
            if (entity.getLangCode().equals(lang)) {
                control = true;
                break;
            }

        }
        return control;
    }

    /**
     * Returns all entries in the app language, or, if there are none, all "EN" entries, or, if
     * neither exists, every entry sharing the alphabetically first code. With codes DE and FR and
     * app language TR, this gives the DE entries. The passed list itself is sorted in place by
     * language code.
     */
    public static ToDoList getToDoByLanguage(ToDoList list) {
        String selectedLanguage = App.getLanguage();
        final ToDoList todoList = new ToDoList();
        final ToDoList enList = new ToDoList();

        if (list.size() > 0) {
            Collections.sort(list, (s1, s2) -> s1.getLangCode().compareTo(s2.getLangCode()));
        }

        for (ToDoEntity entity : list) {
            if (entity.getLangCode().equals(selectedLanguage)) {
                todoList.add(entity);
                continue;
            }

            if (entity.getLangCode().equals("EN")) {
                enList.add(entity);
            }
        }
        // After sorting, entries with the same code are adjacent, so stopping at the first
        // different code collects exactly the first code's group.
        if (todoList.size() == 0 && enList.size() == 0 && list.size() > 0) {
            String spokenLangCode = list.get(0).getLangCode();
            for (ToDoEntity item : list) {
                if (item.getLangCode().equals(spokenLangCode)) {
                    enList.add(item);
                } else {
                    break;
                }
            }
        }

        if (todoList.size() == 0) {
            return enList;
        } else {
            return todoList;
        }
    }

    /**
     * Keeps only exact matches for the given code, with no fallback, so the result may be empty;
     * also sorts the passed list in place.
     */
    public static ToDoList getToDoByLanguage(ToDoList list, String languageCode) {
        final ToDoList todoList = new ToDoList();
        if (list.size() > 0) {
            Collections.sort(list, (s1, s2) -> s1.getLangCode().compareTo(s2.getLangCode()));
        }

        for (ToDoEntity entity : list) {
            if (entity.getLangCode().equals(languageCode)) {
                todoList.add(entity);
            }
        }
        return todoList;
    }

    /**
     * Drops the time part: parses the custom pattern and formats only "dd MM yyyy".
     */
    public static String formatDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        Date finishDate = null;
        try {
            finishDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
        return format.format(finishDate);
    }

    @NonNull
    public static String convertDisplayFormat(String date) {
        Date dateObj = formatDateDisplay(date);
        int month = convertMonthToInt(dateObj);
        String[] months = new DateFormatSymbols().getMonths();
        String newMonth = months[month];
        int day = convertDayToInt(dateObj);
        int year = convertYearToInt(dateObj);
        return String.valueOf(day) + " " + newMonth + ", " + year;
    }

    public static String convertDateToTimeFormat(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        Date finishDate = null;
        try {
            finishDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same formatter is switched to "HH:mm", so only the hour and minute of the parsed
        // date are returned.
        formatter.applyPattern(TIME_FORMAT);
        return formatter.format(finishDate);
    }

    @Nullable
    private static Date formatDateDisplay(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT, java.util.Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int convertDayToInt(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static int convertMonthToInt(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH);
    }

    private static int convertYearToInt(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
