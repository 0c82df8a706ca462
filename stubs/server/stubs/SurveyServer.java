// Stand-in for the Pollfish survey server (pollfish.example, used by com.pollfish): takes the device's info
// (/v2/device/info -> 204) and registers it (/v2/device/register), answering the first survey of
// stubs/data/surveys.json in the device's language, or 204 when there is none; no API key -> 406. Serves the assets.
package stubs;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyServer {
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 0, ';'};

    private SurveyServer() {
    }

    static void install() throws Exception {
        JSONArray surveys;
        try (InputStream in = SurveyServer.class.getResourceAsStream("/stubs/surveys.json")) {
            surveys = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("surveys");
        }
        StandIns.serve("pollfish.example", request -> {
            String path = StandIns.path(request);
            if (path.equals("/assets/img/thankyou.gif")) {
                return new MockResponse().setHeader("Content-Type", "image/gif").setBody(new Buffer().write(GIF));
            }
            JSONObject in = StandIns.fields(request);
            if (in.optString("api_key").isEmpty()) return new MockResponse().setResponseCode(406);
            if (path.equals("/v2/device/info")) return new MockResponse().setResponseCode(204);
            if (!path.equals("/v2/device/register")) return new MockResponse().setResponseCode(404);
            String lang = in.optString("locale").replaceFirst("_.*", "");
            for (int i = 0; i < surveys.length(); i++) {
                if (surveys.getJSONObject(i).getString("lang").equals(lang)) return StandIns.json(surveys.getJSONObject(i));
            }
            return new MockResponse().setResponseCode(204);
        });
    }
}
