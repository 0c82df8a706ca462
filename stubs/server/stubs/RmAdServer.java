// Stand-in for the ad server of the rm.com.android.sdk ad SDK (android.adserver.example: ad fetches, events, clicks
// and media; s3.amazonaws.com: mraid.js; shield.adserver.example: error reports). Ads come from
// stubs/data/rm-ads.json, chosen by unit and placement id ("*" for any other placement). It speaks plain JSON, so
// install() turns AesCipher off.
package stubs;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.json.JSONObject;

import rm.com.android.sdk.core.AesCipher;

public final class RmAdServer {
    /** Every request body that the server received, in order. */
    public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger fetches = new AtomicInteger();
    private static JSONObject data;

    private RmAdServer() {
    }

    public static synchronized void install() throws Exception {
        AesCipher.enabled = false;
        if (data == null) {
            try (InputStream in = RmAdServer.class.getResourceAsStream("/stubs/rm-ads.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        StandIns.serve("android.adserver.example", request -> {
            String path = StandIns.path(request);
            if (path.equals("/api/v5")) {
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                received.add(body);
                return StandIns.json(answer(body.getJSONObject("route")));
            }
            if (path.startsWith("/media/") && path.endsWith(".png")) {
                return StandIns.png(path.contains("close") ? Color.RED : path.contains("replay") ? Color.GREEN
                        : path.contains("sound-on") ? Color.CYAN : path.contains("sound-off") ? Color.MAGENTA : Color.ORANGE);
            }
            if (path.startsWith("/media/") && path.endsWith(".mp4")) {
                // a "dropped" video's connection breaks halfway through its chunks, as a lost network would
                MockResponse video = new MockResponse().setHeader("Content-Type", "video/mp4");
                return !path.contains("dropped") ? video.setBody("mp4 " + path)
                        : video.setChunkedBody("mp4\n" + path + "\n", 4).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }
            return path.startsWith("/track/") ? new MockResponse() : new MockResponse().setResponseCode(404);
        });
        StandIns.serve("s3.amazonaws.com", request -> !StandIns.path(request).equals("/test-localhost2/mraid.js")
                ? new MockResponse().setResponseCode(404)
                : new MockResponse().setHeader("Content-Type", "application/javascript").setBody(data.getString("mraid.js")));
        StandIns.serve("shield.adserver.example", request -> {
            if (!StandIns.path(request).matches("/api/v4/mobile_apps/[^/]+/errors\\.json")) return new MockResponse().setResponseCode(404);
            received.add(new JSONObject(request.getBody().readUtf8()));
            return new MockResponse();
        });
    }

    /** A fetch gets the placement's ad with the settings, a click the address to open; events get an empty answer. */
    private static JSONObject answer(JSONObject route) throws Exception {
        switch (route.optString("operation")) {
            case "fetch":
                String unit = route.optString("adUnit") + (route.has("nativeType") ? "-" + route.getString("nativeType") : "");
                JSONObject ads = data.getJSONObject("ads").optJSONObject(unit);
                if (ads == null) return new JSONObject();
                String placement = route.optString("placementId");
                JSONObject ad = ads.optJSONObject(ads.has(placement) ? placement : "*");
                return new JSONObject().put("settings", data.getJSONObject("settings"))
                        .put("ad", new JSONObject(ad.toString()).put("name", "fetch-" + fetches.incrementAndGet()));
            case "click":
                return new JSONObject().put("clickUrl", data.getString("clickUrl") + "?campaign=" + route.optString("fetchId"));
            default:
                return new JSONObject();
        }
    }
}
