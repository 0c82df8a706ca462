// Stand-in for the app's backend (Content.BaseURl and the other .example hosts, paths /apisevices1/...): keeps
// accounts, sessions and wallets in memory, seeded from stubs/data/backend.json, and answers each endpoint that the
// app calls from that state. Each area of the app adds its endpoints in its own <Area>Api file.
package stubs;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    /** One endpoint: answers the request's fields with a JSON object, a page's HTML or a file's response. */
    public interface Endpoint {
        Object answer(JSONObject in) throws Exception;
    }

    static final String[] HOSTS = {"payserver.example", "api.example", "payments.example", "payments-api.example",
            "payapi.example", "api.rechargehub.example", "wallet-api.example", "recharge-api.example",
            "recharge-service.example", "transfer-api.example", "service.example", "payments-gateway.example",
            "backend.example", "offers.example"};
    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** The accounts by custid, and the rest of the seed data by its name. */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    public static JSONObject data;

    private Backend() {
    }

    static void install() throws Exception {
        reset();
        for (String host : HOSTS) StandIns.serve(host, request -> {
            String path = StandIns.path(request);
            Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf("/apisevices1/") + 13));
            if (endpoint == null) return new MockResponse().setResponseCode(404);
            Object answer;
            synchronized (Backend.class) {
                answer = endpoint.answer(StandIns.fields(request));
            }
            if (answer instanceof MockResponse) return (MockResponse) answer;
            return answer instanceof JSONObject ? StandIns.json((JSONObject) answer) : StandIns.html(answer.toString());
        });
        on("login.php", Backend::login);
        on("getwalletamount.php", in -> {
            JSONObject a = accounts.get(in.optString("id"));
            if (a == null) return fail("101", "Invalid user");
            if (!"1".equals(a.getString("active"))) return fail("107", "Account deactivated");
            return ok("Wallet").put("wallet", a.getString("wallet")).put("swallet", a.getString("swallet"))
                    .put("verify", a.getString("verify"));
        });
        on("Getshopurl.php", in -> session(in) == null ? fail("105", "Session expired, log in again")
                : ok("Shops").put("result", data.getJSONArray("shops")));
        StandIns.serve("shop.example", request -> StandIns.path(request).startsWith("/img/") ? StandIns.png(Color.ORANGE)
                : new MockResponse().setResponseCode(404));
        AccountApi.install();
        PaymentsApi.install();
        TransferApi.install();
        WalletApi.install();
        EarnApi.install();
    }

    /** Back to the seed data: every account as seeded, no sessions. */
    public static synchronized void reset() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/stubs/backend.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        accounts.clear();
        JSONArray seeded = data.getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            accounts.put(seeded.getJSONObject(i).getString("custid"), seeded.getJSONObject(i));
        }
    }

    /** Sets the endpoint's answer and returns the one that it replaces. */
    public static Endpoint on(String name, Endpoint endpoint) {
        return endpoints.put(name, endpoint);
    }

    public static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("error", "OK").put("error_code", "200").put("Message", message);
    }

    public static JSONObject fail(String code, String message) throws Exception {
        return new JSONObject().put("error", "FAIL").put("error_code", code).put("Message", message);
    }

    /** The account whose session (id, imei, token) the request carries, or null. */
    public static JSONObject session(JSONObject in) {
        JSONObject a = accounts.get(in.optString("id"));
        return a != null && a.has("token") && a.optString("token").equals(in.optString("token"))
                && a.optString("imei").equals(in.optString("imei")) ? a : null;
    }

    /** login.php: {contact (or user id), password, imei} opens a session with a new token. */
    private static JSONObject login(JSONObject in) throws Exception {
        for (JSONObject a : accounts.values()) {
            String who = in.optString("contact");
            if (!who.equals(a.getString("contact")) && !who.equalsIgnoreCase(a.getString("userid"))) continue;
            if (!a.getString("password").equals(in.optString("password"))) break;
            if (!"1".equals(a.getString("active"))) {
                return fail("107", "Your account is inactive").put("id", a.getString("custid")).put("email", a.getString("email"));
            }
            a.put("token", UUID.randomUUID().toString()).put("imei", in.optString("imei"));
            JSONObject out = ok("Login successful");
            for (String key : new String[]{"userid", "name", "sponsorid", "verify", "verifyac", "contact", "email",
                    "wallet", "swallet", "token"}) {
                out.put(key, a.getString(key));
            }
            return out.put("id", a.getString("custid"))
                    .put("image", AccountApi.picture(a, "http://api.example/apisevices1/Custpic/"));
        }
        return fail("101", "Invalid contact or password");
    }
}
