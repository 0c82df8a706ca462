package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Map;

/** Opens the calendar's new-event screen with the page's event fields. */
class CalendarEventCreator {

    static void createEvent(Context context, Map<String, String> params) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        context.startActivity(intent);
    }
}
