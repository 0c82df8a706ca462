// Stand-in for the video ad networks Leadbolt (leadbolt.example) and StartApp (startapp.example): each hands out
// its video ads in turn (GET /video?app=... -> {"id", "title", "video"}) and serves the video files (/media/<id>.mp4).
package stubs;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONObject;

final class VideoAdNetworks {
    private VideoAdNetworks() {
    }

    static void install() {
        network("leadbolt.example", "Summer sale", "City bikes");
        network("startapp.example", "Puzzle game", "Cooking app");
    }

    private static void network(String host, String... ads) {
        AtomicInteger next = new AtomicInteger();
        StandIns.serve(host, request -> {
            String path = StandIns.path(request);
            if (path.equals("/video") && !StandIns.fields(request).optString("app").isEmpty()) {
                int id = next.getAndIncrement() % ads.length;
                return StandIns.json(new JSONObject().put("id", String.valueOf(id)).put("title", ads[id])
                        .put("video", "https://" + host + "/media/" + id + ".mp4"));
            }
            if (path.matches("/media/\\d+\\.mp4") && Integer.parseInt(path.substring(7, path.length() - 4)) < ads.length) {
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody("mp4 " + path);
            }
            return new MockResponse().setResponseCode(404);
        });
    }
}
