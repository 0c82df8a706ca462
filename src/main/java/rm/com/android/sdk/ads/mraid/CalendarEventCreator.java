/*
 * Turns the fields of an MRAID createCalendarEvent request into the calendar's insert-event
 * screen. Text fields go straight into extras. Start and end dates are first converted from the
 * W3C date form to epoch milliseconds.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/** Opens the calendar's new-event screen with the page's event fields. */
class CalendarEventCreator {

    static void createEvent(Context context, Map<String, String> params) throws ParseException {
        // The page's description becomes the event title, and its summary becomes the event
        // description.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, params.get("description"))
                .putExtra(CalendarContract.Events.DESCRIPTION, params.get("summary"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, params.get("location"));
        // Start and end are optional. A date that can't be parsed throws ParseException before any
        // activity starts.
        if (params.get("start") != null) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis(params.get("start")));
        if (params.get("end") != null) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millis(params.get("end")));
        context.startActivity(intent);
    }

    /** MRAID's W3C date, e.g. "2012-12-21T10:30-05:00" (seconds optional), in ms. */
    private static long millis(String date) throws ParseException {
        // Removes the colon from a trailing zone offset, so -05:00 becomes -0500, the form the Z
        // pattern parses.
        String rfc822 = date.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // Counting the colon-split parts picks the pattern: 2012-12-21T10:30-0500 splits into 2
        // parts (no seconds), while 2012-12-21T10:30:15-0500 splits into 3.
        return new SimpleDateFormat(rfc822.split(":").length > 2 ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd'T'HH:mmZ",
                Locale.US).parse(rfc822).getTime();
    }
}
