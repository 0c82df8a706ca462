// Stand-in for the ad server of the com.calnevel.assxqx4 ad SDK (calnevel.example): integration validation of the
// registered apps, VAST answers (a video with icon and end card for /vast, a VPAID ad for the full-screen types),
// banners in turn, the ad-choice badge, images, media, the VPAID script and a tracking sink. Data:
// stubs/data/calnevel-ads.json.
package stubs;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONObject;

public final class CalnevelAdServer {
    /** The tracking events received, as "ad:event". */
    public static final List<String> tracked = new CopyOnWriteArrayList<>();
    private static final AtomicInteger banner = new AtomicInteger();

    private CalnevelAdServer() {
    }

    public static synchronized void install() throws Exception {
        JSONObject data;
        try (InputStream in = CalnevelAdServer.class.getResourceAsStream("/stubs/calnevel-ads.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        StandIns.serve("calnevel.example", request -> {
            String path = StandIns.path(request);
            JSONObject in = StandIns.fields(request);
            switch (path.replaceFirst("^/([^/]*).*", "$1")) {
                case "validate":
                    boolean valid = false;
                    for (int i = 0; i < data.getJSONArray("apps").length(); i++) {
                        valid |= data.getJSONArray("apps").getString(i).equals(in.optString("app"));
                    }
                    return StandIns.json(new JSONObject().put("valid", valid).put("msg", valid ? "OK" : "App not registered"));
                case "vast":
                    return xml(data.getJSONObject("vast").getString("video"));
                case "smartwall": case "ol": case "appwall": case "rmi":
                    return xml(data.getJSONObject("vast").getString("fullpage"));
                case "banner":
                    int n = data.getJSONArray("banners").length();
                    return StandIns.json(data.getJSONArray("banners").getJSONObject(banner.getAndIncrement() % n));
                case "adchoice":
                    return StandIns.json(data.getJSONObject("adchoice"));
                case "img":
                    return StandIns.png(Color.ORANGE);
                case "media":
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody("mp4 " + path);
                case "creative":
                    return new MockResponse().setHeader("Content-Type", "application/javascript").setBody(data.getString("vpaid_js"));
                case "landing":
                    return StandIns.html(data.getString("landing"));
                case "track":
                    tracked.add(in.optString("ad") + ":" + in.optString("e"));
                    return new MockResponse().setResponseCode(204);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        });
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(body);
    }
}
