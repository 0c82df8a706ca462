// Stand-in backend endpoints of the app's recharges, bills, coupons and added money (issue 4); see Backend.
// recharge.php and Request_Url.php record an order; the payment page PAYCASH/aboutus.php completes it (debits the
// wallet for a recharge or bill, credits it for added money), records the wallet history row and calls
// Android.onResponse(status) from its Done button. Get_Offer.php lists the seeded coupons.
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class PaymentsApi {
    private PaymentsApi() {
    }

    static void install() throws Exception {
        Backend.on("recharge.php", in -> order(in, true));
        Backend.on("Request_Url.php", in -> order(in, false));
        Backend.on("PAYCASH/aboutus.php", PaymentsApi::page);
        Backend.on("Get_Offer.php", in -> {
            JSONArray offers = Backend.data.getJSONArray("offers");
            JSONObject out = new JSONObject().put("error", "FAIL").put("error_code", "101");
            if (!Backend.accounts.containsKey(in.optString("id"))) return out.put("message", "Invalid user");
            if (offers.length() == 0) return out.put("message", "No offer available");
            return out.put("error", "OK").put("error_code", "200").put("message", "Offers").put("result", offers);
        });
    }

    /** A recharge/bill order (the debit less the coupon's percent) or an add-money order; the page completes it. */
    private static JSONObject order(JSONObject in, boolean recharge) throws Exception {
        JSONObject a = Backend.session(in);
        if (a == null) return Backend.fail("105", "Session expired, log in again");
        if (!"1".equals(a.getString("active"))) return Backend.fail("107", "Account deactivated");
        BigDecimal amount;
        try {
            amount = new BigDecimal(in.optString("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) return Backend.fail("101", "Enter a valid amount");
        BigDecimal debit = amount;
        if (recharge) {
            if (in.optString("contact").trim().isEmpty()) return Backend.fail("101", "Number or account required");
            if (in.optString("operator", "0").matches("0?")) return Backend.fail("101", "Select operator");
            String per = in.optString("dispercent");
            if (!per.isEmpty()) {
                if (!couponFits(per, amount)) return Backend.fail("101", "Coupon not valid for this amount");
                debit = amount.subtract(amount.multiply(new BigDecimal(per)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
            }
            if (new BigDecimal(a.getString("wallet")).compareTo(debit) < 0) return Backend.fail("106", "Insufficient balance in wallet");
        }
        JSONObject orders = Backend.data.optJSONObject("orders");
        if (orders == null) Backend.data.put("orders", orders = new JSONObject());
        String id = "ORD" + (1001 + orders.length());
        orders.put(id, new JSONObject().put("custid", a.getString("custid")).put("amount", in.optString("amount"))
                .put("debit", plain(debit)).put("usertx", in.optString("usertx")).put("recharge", recharge)
                .put("contact", in.optString("contact")).put("operator_name", in.optString("operator_name")));
        return Backend.ok(recharge ? "Order placed" : "Add money order placed").put("id", id);
    }

    private static boolean couponFits(String per, BigDecimal amount) throws Exception {
        JSONArray offers = Backend.data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (o.getString("per").equals(per) && amount.compareTo(new BigDecimal(o.getString("criteria"))) >= 0) return true;
        }
        return false;
    }

    /** PAYCASH/aboutus.php?id=<order>&imei&token&amount&utxn: pays the order once and reports through the bridge. */
    private static String page(JSONObject in) throws Exception {
        JSONObject orders = Backend.data.optJSONObject("orders");
        JSONObject o = orders == null ? null : orders.optJSONObject(in.optString("id"));
        JSONObject a = o == null ? null : Backend.accounts.get(o.getString("custid"));
        if (a == null || !a.optString("token").equals(in.optString("token")) || !a.optString("imei").equals(in.optString("imei"))
                || !o.getString("amount").equals(in.optString("amount")) || !o.getString("usertx").equals(in.optString("utxn"))) {
            return html("failure", "Invalid payment request");
        }
        if (!o.has("status")) {
            boolean recharge = o.getBoolean("recharge");
            BigDecimal wallet = new BigDecimal(a.getString("wallet")), debit = new BigDecimal(o.getString("debit"));
            boolean paid = !recharge || wallet.compareTo(debit) >= 0;
            if (paid) a.put("wallet", plain(recharge ? wallet.subtract(debit) : wallet.add(debit)));
            o.put("status", paid ? "success" : "failure");
            JSONArray rows = a.optJSONArray("transactions");
            if (rows == null) a.put("transactions", rows = new JSONArray());
            rows.put(new JSONObject().put("rmc", JSONObject.NULL).put("smc", JSONObject.NULL)
                    .put("custcontact", a.getString("contact")).put("txnid", o.getString("usertx"))
                    .put("status", o.getString("status")).put("amount", o.getString("debit"))
                    .put("rnumber", recharge ? o.getString("contact") : "00000")
                    .put("opname", recharge ? o.getString("operator_name") : "").put("txntype", recharge ? "D" : "C")
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        String what = !"success".equals(o.getString("status")) ? "Insufficient balance in wallet"
                : o.getBoolean("recharge") ? "Rs. " + o.getString("debit") + " paid for " + o.getString("contact")
                + " (" + o.getString("operator_name") + ")" : "Rs. " + o.getString("debit") + " added to your wallet";
        return html(o.getString("status"), what + ", Txn " + o.getString("usertx"));
    }

    private static String html(String status, String text) {
        return "<html><body><h3>Payment " + status + "</h3><p>" + text + "</p>"
                + "<button onclick=\"Android.onResponse('" + status + "')\">Done</button></body></html>";
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
