// Stand-in for the PriviNex offer server (privinex.example/v1, used by com.privinex.sdk), from
// stubs/data/offerwall.json: the offers for a user (filtered by gender), a click on an offer (recorded as an opened
// offer, then a redirect to the offer), the user's transactions, the completed ones, and support tickets (201).
package stubs;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OfferServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static JSONObject data;
    /** The support tickets received. */
    public static final List<JSONObject> tickets = new ArrayList<>();

    private OfferServer() {
    }

    /** Back to the seed data. */
    public static synchronized void reset() throws Exception {
        try (InputStream in = OfferServer.class.getResourceAsStream("/stubs/offerwall.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        long now = System.currentTimeMillis();
        for (Iterator<String> users = data.getJSONObject("transactions").keys(); users.hasNext(); ) {
            JSONArray list = data.getJSONObject("transactions").getJSONArray(users.next());
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("at", now - list.getJSONObject(i).getLong("hoursAgo") * 3600000);
            }
        }
        tickets.clear();
    }

    public static void install() throws Exception {
        reset();
        StandIns.serve("privinex.example", request -> {
            synchronized (OfferServer.class) {
                return answer(StandIns.path(request), StandIns.fields(request));
            }
        });
    }

    private static MockResponse answer(String path, JSONObject in) throws Exception {
        if (!data.getJSONObject("adwalls").optString(in.optString("pub"), "-").equals(in.optString("adwall"))) {
            return new MockResponse().setResponseCode(401);
        }
        String user = in.optString("subid1");
        JSONObject users = data.getJSONObject("transactions");
        if (!users.has(user)) users.put(user, new JSONArray());
        JSONArray mine = users.getJSONArray(user);
        JSONArray offers = data.getJSONArray("offers");
        JSONArray out = new JSONArray();
        switch (path) {
            case "/v1/offers":
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject o = offers.getJSONObject(i);
                    if (!o.optString("gender", in.optString("gender")).equals(in.optString("gender"))) continue;
                    out.put(new JSONObject().put("offer_id", o.get("offer_id")).put("name", o.get("name"))
                            .put("description", o.get("description")).put("currency_count", o.get("currency_count"))
                            .put("click_url", "https://privinex.example/v1/click?offer_id=" + o.get("offer_id")
                                    + "&pub=" + in.optString("pub") + "&adwall=" + in.optString("adwall") + "&subid1=" + user));
                }
                return StandIns.json(new JSONObject().put("offers", out));
            case "/v1/click":
                JSONObject offer = offer(in.optString("offer_id"));
                if (offer == null) return new MockResponse().setResponseCode(404);
                mine.put(new JSONObject().put("offerId", offer.get("offer_id")).put("clickId", "C-" + user + "-" + (mine.length() + 1))
                        .put("at", System.currentTimeMillis()));
                return new MockResponse().setResponseCode(302).setHeader("Location", offer.getString("url"));
            case "/v1/transactions":
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject t = mine.getJSONObject(i);
                    JSONObject o = offer(t.getString("offerId"));
                    out.put(new JSONObject().put("offerName", o.get("name")).put("offerId", o.get("offer_id"))
                            .put("clickId", t.getString("clickId")).put("description", o.get("description"))
                            .put("currencyAdjustment", o.get("currency_count"))
                            .put("timestamp", TIME.format(Instant.ofEpochMilli(t.getLong("at"))))
                            .put("hours", (System.currentTimeMillis() - t.getLong("at")) / 3600000));
                }
                return StandIns.json(new JSONObject().put("transactions", out));
            case "/v1/transactions/completed":
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject t = mine.getJSONObject(i);
                    if (!t.getString("clickId").isEmpty()) continue;
                    out.put(new JSONObject().put("currency", offer(t.getString("offerId")).get("currency_count"))
                            .put("transaction_id", t.getString("transactionId")));
                }
                return StandIns.json(new JSONObject().put("completed", out));
            case "/v1/support":
                for (int i = 0; i < mine.length(); i++) {
                    if (!mine.getJSONObject(i).getString("clickId").isEmpty()
                            && mine.getJSONObject(i).getString("clickId").equals(in.optString("click_id"))) {
                        tickets.add(in);
                        return StandIns.json(new JSONObject().put("ticket_id", tickets.size())).setResponseCode(201);
                    }
                }
                return new MockResponse().setResponseCode(400).setBody("{\"error\":\"unknown click\"}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static JSONObject offer(String id) throws Exception {
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).getString("offer_id").equals(id)) return offers.getJSONObject(i);
        }
        return null;
    }
}
