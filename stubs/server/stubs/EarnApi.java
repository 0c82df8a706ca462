// Stand-in backend endpoints of the app's earning, ads and offers (issue 7); see Backend.
package stubs;

import java.awt.Color;
import java.math.BigDecimal;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONArray;
import org.json.JSONObject;

final class EarnApi {
    /** What one watched ad (interstitial or video) earns. */
    static final String AD_REWARD = "5";

    private EarnApi() {
    }

    static void install() throws Exception {
        Backend.on("Admobearning.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            if (a == null) return Backend.fail("101", "Invalid user");
            a.put("wallet", new BigDecimal(a.getString("wallet")).add(new BigDecimal(AD_REWARD)).toPlainString());
            return Backend.ok(AD_REWARD + " points added to your wallet").put("wallet", a.getString("wallet"));
        });
        Backend.on("Getdownloadapk.php", in -> Backend.session(in) == null ? Backend.fail("105", "Session expired, log in again")
                : Backend.ok("Apps").put("result", Backend.data.getJSONArray("apks")));
        StandIns.serve("downloads.example", request -> {
            String path = StandIns.path(request);
            JSONArray apks = Backend.data.getJSONArray("apks");
            for (int i = 0; i < apks.length(); i++) {
                if (apks.getJSONObject(i).getString("image").endsWith(path)) return StandIns.png(Color.ORANGE);
                if (apks.getJSONObject(i).getString("link").endsWith(path)) {
                    return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                            .setHeader("Content-Disposition", "attachment; filename=" + path.substring(path.lastIndexOf('/') + 1))
                            .setBody("PK apk of " + apks.getJSONObject(i).getString("name"));
                }
            }
            return new MockResponse().setResponseCode(404);
        });
        VideoAdNetworks.install();
        surveys();
    }

    /** The survey screen's endpoints (issue 8), and the survey and offer servers (issues 8 and 9). */
    private static void surveys() throws Exception {
        Backend.on("earnprice_Update.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            if (a == null || !in.optString("Serveprice").matches("[1-9]\\d{0,3}")) return Backend.fail("101", "Invalid request");
            a.put("wallet", new BigDecimal(a.getString("wallet")).add(new BigDecimal(in.getString("Serveprice"))).toPlainString());
            return Backend.ok("Survey price added to your wallet");
        });
        Backend.on("verify_Account.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            if (a == null) return Backend.fail("101", "Invalid user");
            a.put("verify", "1");
            return Backend.ok("Account verified");
        });
        SurveyServer.install();
        OfferServer.install();
    }
}
