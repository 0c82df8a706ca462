// Stand-in backend endpoints of the app's account screens (issue 3); see Backend. Password, profile, picture, e-mail
// and bank-account changes are kept in the accounts while the stand-in runs; notifications, team and the two policy
// pages come from the seed data.
package stubs;

import static stubs.Backend.accounts;
import static stubs.Backend.fail;
import static stubs.Backend.ok;

import java.util.Base64;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi {
    private static final String PICTURES = "http://payments.example/apisevices1/Custpic/";

    private AccountApi() {
    }

    static void install() throws Exception {
        Backend.on("getPass.php", in -> byContact(in.optString("Contact"), null) == null
                ? new JSONObject().put("error", "FAIL") : new JSONObject().put("error", "OK"));
        Backend.on("cust_Profile.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("102", "Session expired, log in again");
            JSONObject out = ok("Profile").put("image", picture(a, PICTURES));
            for (String key : new String[]{"sponsorid", "custac", "name", "dob", "contact", "email"}) out.put(key, a.getString(key));
            return out;
        });
        Backend.on("update_Profile.php", in -> {
            JSONObject a = accounts.get(in.optString("Custid"));
            if (a == null || byContact(in.optString("Contact"), a) != null) return new JSONObject().put("error", "FAIL");
            a.put("name", in.getString("Name")).put("contact", in.getString("Contact")).put("email", in.getString("Email"))
                    .put("dob", in.getString("Dob"));
            return new JSONObject().put("error", "OK");
        });
        Backend.on("update_Pic.php", in -> {
            JSONObject a = accounts.get(in.optString("Custid"));
            byte[] picture = Base64.getDecoder().decode(in.optString("image"));
            if (a == null || picture.length < 2 || picture[0] != (byte) 0xFF || picture[1] != (byte) 0xD8) {
                return new JSONObject().put("error", "FAIL");
            }
            String file = a.getString("custid") + "-" + UUID.randomUUID() + ".jpg";
            a.put("image", PICTURES + file).put("picture", in.getString("image"));
            Backend.on("Custpic/" + file, x -> new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new okio.Buffer().write(picture)));
            return new JSONObject().put("error", "OK");
        });
        Backend.on("change_Password.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("105", "Session expired, log in again");
            if (!a.getString("password").equals(in.optString("Oldpass"))) return fail("101", "Old password is wrong");
            a.put("password", in.getString("NewPass")).put("token", UUID.randomUUID().toString());
            return ok("Password changed successfully").put("token", a.getString("token"));
        });
        Backend.on("get_Sponsoe_Detail.php", in -> {
            JSONObject a = accounts.get(in.optString("Custid"));
            for (JSONObject s : accounts.values()) {
                if (a == null || a.getString("parent").isEmpty() || !s.getString("sponsorid").equals(a.getString("parent"))) continue;
                JSONObject out = new JSONObject().put("error", "OK")
                        .put("image", picture(s, "http://payserver.example/CashlessATM/Custpic/"));
                for (String key : new String[]{"sponsorid", "name", "contact", "email"}) out.put(key, s.getString(key));
                return out;
            }
            return new JSONObject().put("error", "FAIL");
        });
        Backend.on("ResendURL.php", in -> {
            JSONObject a = accounts.get(in.optString("Id"));
            if (a == null) return fail("102", "Unknown account");
            if (!a.getString("email").equalsIgnoreCase(in.optString("Email"))) return fail("101", "Email id not registered");
            return ok("Verification link sent to " + a.getString("email"));
        });
        Backend.on("Change_Email.php", in -> {
            JSONObject a = accounts.get(in.optString("Id"));
            if (a == null) return fail("102", "Unknown account");
            for (JSONObject o : accounts.values()) {
                if (o != a && o.getString("email").equalsIgnoreCase(in.optString("Email"))) return fail("101", "Email id already registered");
            }
            a.put("email", in.getString("Email")).put("verifyac", "0");
            return ok("Email changed, verification link sent to " + a.getString("email"));
        });
        Backend.on("Get_Notification.php", in -> list("notifications"));
        Backend.on("team_Member.php", in -> list("team"));
        Backend.on("TNC.php", in -> page("terms"));
        Backend.on("payment_Policy.php", in -> page("paymentpolicy"));
        Backend.on("cash_Transfer_AC_Detail.php", in -> {
            JSONObject a = accounts.get(in.optString("Custid"));
            if (a == null) return new JSONObject().put("error", "FAILED");
            JSONArray held = a.optJSONArray("bankaccounts");
            if (held == null) a.put("bankaccounts", held = new JSONArray());
            for (int i = 0; i < held.length(); i++) {
                if (held.getJSONObject(i).getString("Accoutno").equals(in.optString("Accoutno"))) {
                    return new JSONObject().put("error", "FAIL");
                }
            }
            held.put(in);
            return new JSONObject().put("error", "OK");
        });
    }

    /** The account with this contact other than `except`, or null. */
    private static JSONObject byContact(String contact, JSONObject except) throws Exception {
        for (JSONObject a : accounts.values()) if (a != except && a.getString("contact").equals(contact)) return a;
        return null;
    }

    /** The account's picture, or the bare folder (which the asking screen reads as "no picture"). */
    static String picture(JSONObject a, String folder) throws Exception {
        return a.getString("image").isEmpty() ? folder : a.getString("image");
    }

    private static JSONObject list(String name) throws Exception {
        JSONArray items = Backend.data.optJSONArray(name);
        return items == null || items.length() == 0 ? new JSONObject().put("error", "FAIL")
                : new JSONObject().put("error", "OK").put("result", items);
    }

    private static String page(String name) throws Exception {
        JSONObject p = Backend.data.getJSONObject("pages").getJSONObject(name);
        return "<html><head><title>" + p.getString("title") + "</title></head><body><h1>" + p.getString("title")
                + "</h1><p>" + p.getString("text") + "</p></body></html>";
    }
}
