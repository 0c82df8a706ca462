// Stand-in backend endpoints of the app's chain dashboard, sub-wallet, payment history, send money, QR codes and shop
// payments (issue 6); see Backend. Wallet movements go into each account's "transactions" array (as PaymentsApi's do),
// in the fields that the app's payment history reads. An account with a "shop" name takes shop payments; saving a QR
// code makes one.
package stubs;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the account JSON objects in Backend.accounts by Custid, except for the two PAYCASH
 * pages, which use Backend.session and answer with HTML from page(). amount() parses money into
 * BigDecimal and gives null for unparsable text, and plain() writes it back without trailing
 * zeros, so 2500.00 becomes "2500". record() appends a row to an account's transactions, and
 * TransferApi calls it too. The history lists rows newest first and filters them by txntype unless
 * Tnxtype is A. chain() walks seven levels, where accounts whose parent is in one level supply the
 * sponsorids of the next, and each member earns LEVEL_EARNING for its level. tal1 is the
 * sub-wallet plus the amount moved out of it, less the earnings of those levels. A payment debits
 * the payer, credits the payee and records a row on both.
 */
final class WalletApi {
    /** What each member at chain level 1..7 below an account earns it into its sub-wallet. */
    private static final int[] LEVEL_EARNING = {50, 25, 10, 5, 5, 5, 5};

    private WalletApi() {
    }

    static void install() throws Exception {
        Backend.on("chaindashboard.php", WalletApi::chain);
        Backend.on("mTransfer_SwallettoMwallet.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            BigDecimal amount = amount(in.optString("Amount"));
            if (a == null) return reply("FAIL", "Invalid user");
            if (amount == null || amount.compareTo(new BigDecimal(2500)) < 0) return reply("FAIL", "Minimum Rs. 2500 Required");
            BigDecimal swallet = amount(a.getString("swallet"));
            if (swallet.compareTo(amount) < 0) return reply("FAIL", "Insufficient Balance in Sub-Wallet");
            a.put("swallet", plain(swallet.subtract(amount))).put("wallet", plain(amount(a.getString("wallet")).add(amount)));
            record(a, "C", amount, "SUB-WALLET", "00000", JSONObject.NULL, JSONObject.NULL, in.optString("Txnid"));
            return reply("OK", "Rs. " + plain(amount) + " moved from sub-wallet to main wallet");
        });
        Backend.on("get_Transaction_History.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            JSONArray rows = a == null ? null : a.optJSONArray("transactions"), out = new JSONArray();
            for (int i = rows == null ? 0 : rows.length(); i-- > 0; ) {
                String type = in.optString("Tnxtype", "A");
                if (type.equals("A") || type.equalsIgnoreCase(rows.getJSONObject(i).getString("txntype"))) out.put(rows.get(i));
            }
            return out.length() == 0 ? Backend.fail("101", "No transactions") : Backend.ok("History").put("result", out);
        });
        Backend.on("get_ArrayFor_QR.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            return a == null ? Backend.fail("101", "Invalid user") : Backend.ok("QR").put("result", new JSONArray()
                    .put(new JSONObject().put("shop", a.optString("shop", a.getString("name"))).put("contact", a.getString("contact"))));
        });
        Backend.on("save_QRcode.php", in -> {
            JSONObject a = Backend.accounts.get(in.optString("Custid"));
            if (a == null || in.optString("Qrcode").isEmpty()) return Backend.fail("101", "No QR code");
            a.put("qrcode", in.getString("Qrcode")).put("shop", a.optString("shop", a.getString("name")));
            return Backend.ok("QR Code saved");
        });
        Backend.on("get_Shop_Name.php", in -> {
            JSONArray shops = new JSONArray();
            for (JSONObject a : Backend.accounts.values()) {
                if (a.has("shop")) shops.put(new JSONObject().put("shop", a.getString("shop")).put("contact", a.getString("contact")));
            }
            return shops.length() == 0 ? Backend.fail("101", "No shops") : Backend.ok("Shops").put("result", shops);
        });
        Backend.on("PAYCASH/sendmoney.php", in -> page(pay(in, false)));
        Backend.on("PAYCASH/payshop.php", in -> page(pay(in, true)));
    }

    /** chaindashboard.php: members and earnings of the levels below the account, from the accounts under each sponsor. */
    private static JSONObject chain(JSONObject in) throws Exception {
        JSONObject a = Backend.accounts.get(in.optString("Custid"));
        if (a == null) return Backend.fail("101", "Invalid user");
        JSONObject out = Backend.ok("Chain");
        List<String> level = Collections.singletonList(a.getString("sponsorid"));
        BigDecimal chain = BigDecimal.ZERO, moved = BigDecimal.ZERO;
        int members = 0;
        for (int n = 2; n <= 8; n++) {
            List<String> next = new ArrayList<>();
            for (JSONObject m : Backend.accounts.values()) if (level.contains(m.getString("parent"))) next.add(m.getString("sponsorid"));
            BigDecimal earned = new BigDecimal(next.size() * LEVEL_EARNING[n - 2]);
            out.put("tlavel" + n, String.valueOf(next.size())).put("tal" + n, plain(earned));
            members += next.size();
            chain = chain.add(earned);
            level = next;
        }
        JSONArray rows = a.optJSONArray("transactions");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if ("SUB-WALLET".equals(rows.getJSONObject(i).getString("opname"))) moved = moved.add(amount(rows.getJSONObject(i).getString("amount")));
        }
        // all earned = what is in the sub-wallet and what was moved out of it; the chain's part is by level, the rest self
        BigDecimal total = amount(a.getString("swallet")).add(moved);
        return out.put("swallet", a.getString("swallet")).put("tal1", plain(total.subtract(chain)))
                .put("tatalu", String.valueOf(members)).put("tatalamount", plain(total));
    }

    /** PAYCASH/sendmoney.php and payshop.php (?id&imei&token&amount&utxn&payto): moves wallet money to the payee. */
    private static String pay(JSONObject in, boolean shop) throws Exception {
        JSONObject a = Backend.session(in), to = null;
        if (a == null) return "Session expired, log in again";
        for (JSONObject b : Backend.accounts.values()) {
            if (b.getString("contact").equals(in.optString("payto")) && (!shop || b.has("shop"))) to = b;
        }
        BigDecimal amount = amount(in.optString("amount")), wallet = amount(a.getString("wallet"));
        if (to == null) return shop ? "Unknown shop" : "Unknown payee";
        if (amount == null || amount.signum() <= 0) return "Invalid amount";
        if (shop && amount.compareTo(new BigDecimal(50)) < 0) return "Minimum Rs. 50 Required";
        if (amount.compareTo(wallet) > 0) return "Insufficient balance in wallet";
        a.put("wallet", plain(wallet.subtract(amount)));
        to.put("wallet", plain(amount(to.getString("wallet")).add(amount)));
        String payee = shop ? to.getString("shop") : to.getString("name");
        record(a, "D", amount, shop ? payee : "", shop ? to.getString("contact") : "00000", to.getString("contact"), a.getString("contact"), in.optString("utxn"));
        record(to, "C", amount, "", "00000", to.getString("contact"), a.getString("contact"), in.optString("utxn"));
        return "Rs. " + plain(amount) + " paid to " + payee + ", Txn " + in.optString("utxn");
    }

    static void record(JSONObject a, String type, BigDecimal amount, String opname, String rnumber, Object rmc,
                       Object smc, String txnid) throws Exception {
        JSONArray rows = a.optJSONArray("transactions");
        if (rows == null) a.put("transactions", rows = new JSONArray());
        rows.put(new JSONObject().put("rmc", rmc).put("smc", smc).put("custcontact", a.getString("contact"))
                .put("txnid", txnid).put("status", "success").put("amount", plain(amount)).put("rnumber", rnumber)
                .put("opname", opname).put("txntype", type).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    /** The page shows the outcome; its Done button hands it back through the app's Android.onResponse bridge. */
    static String page(String message) {
        return "<html><body><p>" + message + "</p><button onclick='Android.onResponse(" + JSONObject.quote(message)
                + ")'>Done</button></body></html>";
    }

    private static JSONObject reply(String error, String message) throws Exception {
        return new JSONObject().put("error", error).put("message", message);
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
