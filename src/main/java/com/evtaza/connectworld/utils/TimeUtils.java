/*
 * Gathers static helpers for durations and server timestamps, plus two side jobs: a report dialog
 * that writes to the Realtime Database, and a background task that posts a user's status to the
 * backend. The time helpers chain: parseTimeToMillis does the parsing, toMillis turns a failure
 * into 0, and getEndTimeMillis and addOneSecond both build on toMillis. Because of that chain, an
 * unreadable server time quietly becomes the epoch instead of an error. The private constructor
 * keeps the class from being instantiated.
 */
package com.evtaza.connectworld.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.evtaza.connectworld.AppConstants;
import com.google.firebase.database.FirebaseDatabase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Clock and server-time helpers; server times are AppConstants.serverTimeFormat text in the device zone. */
public final class TimeUtils {
    private static final String TAG = "TimeUtils";

    private TimeUtils() {
    }

    /** Epoch millis (UTC) of the device clock. */
    public static long currentUtcTimeMillis() {
        // Epoch millis don't depend on the device time zone, but they do follow any change to the
        // device clock.
        return System.currentTimeMillis();
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 → "01:02:05". */
    public static String formatDuration(long totalSeconds) {
        // Hours are not capped at 24, e.g. 90000 gives 90000/3600 = 25, 1500 % 60 = 0 and 0, so
        // "25:00:00"; a negative input gives negative parts.
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);
    }

    /** null when time doesn't match format. */
    public static Long parseTimeToMillis(String time, String format) {
        // Returns early on null, because the formatter's parse throws a NullPointerException on
        // null rather than a ParseException.
        if (time == null) return null;
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. It
            // reads in the device's default zone, is lenient by default, and parses from the start
            // of the text, ignoring any trailing characters.
            Date date = new SimpleDateFormat(format, Locale.US).parse(time);
            return date == null ? null : date.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** A server time in millis, 0 when it can't be read. */
    public static long toMillis(String serverTime) {
        // A null or unreadable time becomes 0, the epoch, so callers can't tell a failure from
        // that instant.
        Long millis = parseTimeToMillis(serverTime, AppConstants.serverTimeFormat);
        return millis == null ? 0 : millis;
    }

    /** The instant minutes after serverTime. */
    public static long getEndTimeMillis(String serverTime, int minutes) {
        // The long literal keeps the multiplication in long arithmetic so large minute counts
        // can't overflow int; e.g. 5 minutes adds 300000 ms. An unreadable serverTime yields just
        // minutes*60000 from the epoch.
        return toMillis(serverTime) + minutes * 60_000L;
    }

    /** The server time one second later, in the same format. */
    public static String addOneSecond(String serverTime) {
        // Formats in the device's default zone; an unreadable input yields the text for the epoch
        // plus one second.
        return new SimpleDateFormat(AppConstants.serverTimeFormat, Locale.US).format(new Date(toMillis(serverTime) + 1000));
    }

    /** Asks for the text of an "Other" report and files it under AppConstants.REPORT_DB. */
    public static void showOtherReport(Context context, PrefsHelper prefsHelper) {
        EditText input = new EditText(context);
        input.setHint("Tell us what happened");
        new AlertDialog.Builder(context)
                .setTitle("Report")
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Send", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // The text is trimmed first, so a report of only spaces is refused too and
                    // nothing is written.
                    if (text.isEmpty()) {
                        Toast.makeText(context, "Empty report is not sent", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> report = new HashMap<>();
                    // Reads user_id and name from preferences, which are null when never stored.
                    report.put("user_id", prefsHelper.getString("user_id"));
                    report.put("name", prefsHelper.getString("name"));
                    report.put("reason", "Other");
                    report.put("message", text);
                    // Stamped with the device clock, not server time.
                    report.put("time", currentUtcTimeMillis());
                    // push() creates a new child key, so every report is stored as a separate
                    // entry. The write isn't awaited, so the thank-you toast shows before the
                    // write is confirmed.
                    FirebaseDatabase.getInstance().getReference(AppConstants.REPORT_DB).push().setValue(report);
                    Toast.makeText(context, "Thank you for your report, we will deal with it as soon as possible", Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /** Posts the user's status (e.g. "offline") to the backend's user/status. */
    public static class OfflineStatusTask extends AsyncTask<Void, Void, Boolean> {
        private final String userId;
        private final String userType;
        private final String status;

        public OfflineStatusTask(String userId, String userType, String status) {
            this.userId = userId;
            this.userType = userType;
            this.status = status;
        }

        /**
         * Returns true for any response code below 400, including redirects. Any exception is only
         * logged and gives false, and the response body is never read.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                String base = AppConstants.apiBaseUrl;
                // Joins base and path with exactly one slash, whether or not apiBaseUrl ends with
                // one.
                connection = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "user/status").openConnection();
                // Waits at most 10 s to connect and 15 s for the response.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                String body = "user_id=" + encode(userId) + "&user_type=" + encode(userType) + "&status=" + encode(status);
                // Try-with-resources closes the request stream before getResponseCode sends the
                // request and reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                return connection.getResponseCode() < 400;
            } catch (Exception e) {
                Log.e(TAG, "user/status failed: " + e);
                return false;
            } finally {
                // Disconnects in finally, so the connection is released on success and on failure
                // alike.
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * A null value is sent as an empty string rather than the text "null".
         */
        private static String encode(String value) throws java.io.UnsupportedEncodingException {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
    }
}
