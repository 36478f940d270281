/*
 * Static helpers over one private preferences file named by K.PREFERENCES, plus formatting of
 * "yyyy-MM-dd HH:mm:ss" date strings. The login flag, the active appointment, the FCM token, the
 * user and the auth token are stored there. Objects go in as Gson JSON, and the getters return
 * null when their key is absent. Every write uses commit, so the value is on disk before the
 * method returns. PusherService.connect depends on getAuthToken returning null to skip connecting.
 */
package com.alrivel.evaconnect.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.models.login.TokenData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    /**
     * Only the presence of the key counts; the true written by saveUserLogged is never read, so
     * only removeIsUserLogged turns the flag off.
     */
    public static boolean isUserLogged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(K.IS_USER_LOGGED)) {
            return true;
        } else {
            return false;
        }

    }

    public static void saveUserLogged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(K.IS_USER_LOGGED, true);
        // commit blocks until written, so a read right after sees the change; its boolean success
        // result is ignored here and in every other writer.
        editor.commit();
    }

    public static void removeIsUserLogged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(K.IS_USER_LOGGED);
        editor.commit();
    }

    /**
     * True from saveDateActive until removeDateActive; saving a null Cita still sets the flag,
     * because Gson writes it as "null".
     */
    public static boolean isDateActive(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(K.IS_DATE_ACTIVE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The whole Cita is stored as JSON under DATE_ACTIVE, next to the presence flag.
     */
    public static void saveDateActive(Cita date, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(K.IS_DATE_ACTIVE, true);
        editor.putString(K.DATE_ACTIVE, new Gson().toJson(date));
        editor.commit();
    }

    public static void removeDateActive(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(K.IS_DATE_ACTIVE);
        editor.remove(K.DATE_ACTIVE);
        editor.commit();
    }

    public static void saveFCMToken(String fcmToken, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(K.TOKEN_FCM_KEY, fcmToken);
        editor.commit();
    }

    public static String getFCMToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        // Yields "" rather than null when no token was saved.
        return sharedPreferences.getString(K.TOKEN_FCM_KEY, "");
    }

    public static void saveUser(User user, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(K.USER, new Gson().toJson(user));
        editor.commit();
    }

    public static void removeUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(K.USER);
        editor.commit();
    }

    /**
     * Returns null when no user was saved; otherwise the JSON from saveUser is rebuilt into a new
     * User each call.
     */
    public static User getUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(K.USER)) {
            return new Gson().fromJson(sharedPreferences.getString(K.USER, ""), User.class);
        } else {
            return null;
        }
    }

    public static void saveAuthToken(TokenData authToken, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(K.AUTH_TOKEN, new Gson().toJson(authToken));
        editor.commit();
    }

    public static void removeAuthToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(K.AUTH_TOKEN);
        editor.commit();
    }

    /**
     * Null when absent; PusherService.connect then does nothing.
     */
    public static TokenData getAuthToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(K.AUTH_TOKEN)) {
            return new Gson().fromJson(sharedPreferences.getString(K.AUTH_TOKEN, ""), TokenData.class);
        } else {
            return null;
        }
    }

    /**
     * Reads the JSON written by saveDateActive; a stored "null" comes back as null even though
     * isDateActive is true.
     */
    public static Cita getDateActive(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(K.PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(K.DATE_ACTIVE)) {
            return new Gson().fromJson(sharedPreferences.getString(K.DATE_ACTIVE, ""), Cita.class);
        } else {
            return null;
        }
    }

    /**
     * Returns duration modulo 60, padded to two digits: 125 gives "05" and 7 gives "07".
     */
    public static String formatMinutesOrSeconds(long duration) {
        // 60 gives "00"; a negative duration keeps its sign, so -5 yields "-5", which is already
        // two characters and is not padded.
        String str = Long.toString(duration % 60);

        if (str.length() == 1) {
            str = "0" + str;
        }

        return str;
    }

    public static void cancelNotifications(Context context) {
        NotificationManager cancelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app currently shows, not just call ones.
        cancelManager.cancelAll();
    }

    public static Date getDateFromString(String date) {
        // Uses the device's default time zone and locale and is lenient by default, so an
        // out-of-range field such as month 13 rolls over instead of failing; only a ParseException
        // is swallowed, returning null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date dateFormmated = null;
        try {
            dateFormmated = format.parse(date);
        } catch (ParseException ignored) {}

        return dateFormmated;
    }

    public static String getStringFullDateFromString(String date) {
        String finalDate = "";

        Date dateFormatted = getDateFromString(date);
        // When parsing fails the method returns "" rather than null; the day and hour helpers
        // below behave the same.
        if (dateFormatted != null) {
            SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy");
            finalDate = finalFormat.format(dateFormatted);
        }

        return finalDate;
    }

    public static String getStringDayFromString(String date) {
        String day = "";

        Date dateFormatted = getDateFromString(date);
        if (dateFormatted != null) {
            // The weekday's full Spanish name, then upper-cased, e.g. "lunes" becomes "LUNES".
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", new Locale("es", "ES"));
            day = dayFormat.format(dateFormatted);
            day = StringUtils.upperCase(day);
        }

        return day;
    }

    public static String getStringHourFromString(String date) {
        String hour = "";

        Date dateFormatted = getDateFromString(date);
        if (dateFormatted != null) {
            // 24-hour clock, so a time part of 14:30:00 gives "14:30".
            SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm");
            hour = hoursFormat.format(dateFormatted);
        }

        return hour;
    }

    /**
     * True only when hora lies strictly inside the hour after datos_cita.inicio: with start 10:00,
     * hora 10:30 gives true, while 10:00 or 11:00 exactly gives false. Unparseable text also gives
     * false. Both parsed values are logged at error level.
     */
    public static boolean isValidDate(Cita cita) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateSince = format.parse(cita.datos_cita.inicio);
            Date hora = format.parse(cita.hora);

            Log.e("ERROR", "START: " + dateSince);
            Log.e("ERROR", "END: " + hora);

            // 60*60*1000 = 3,600,000 ms, one hour after the start.
            Date dateUntil = new Date(dateSince.getTime() + (60*60*1000));

            if (dateSince.getTime() < hora.getTime() && hora.getTime() < dateUntil.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException ignored) {}

        return false;
    }

    /**
     * Milliseconds from fin to inicio plus 50 minutes: inicio 10:00 and fin 10:20 give 1,800,000
     * (30 minutes), fin after 10:50 gives a negative value, and a parse failure returns the full
     * 3,000,000 (50 minutes).
     */
    public static long timeToLeft(String inicio, String fin) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeLeft = 50*60*1000;

        try {
            Date dateSince = format.parse(inicio);
            Date theEnd = format.parse(fin);

            Date dateUntil = new Date(dateSince.getTime() + (50*60*1000));

            timeLeft = dateUntil.getTime() - theEnd.getTime();

        } catch (ParseException ignored) {}

        return timeLeft;
    }

    /**
     * Sets hora on every Cita in place and returns the same list, so isValidDate then compares
     * each start against this shared time; an empty list comes back unchanged.
     */
    public static List<Cita> getDatesWithActualStartTime(List<Cita> dates, String startTime) {
        for (int i = 0; i < dates.size(); i++) {
            Cita current = dates.get(i);
            current.hora = startTime;
        }
        return dates;
    }

}
