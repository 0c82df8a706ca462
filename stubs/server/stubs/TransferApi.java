// Stand-in backend endpoints of the app's money transfer to a bank (issue 5); see Backend. Remitters (by contact)
// with their beneficiaries, OTPs (sent through a stand-in SMS gateway that prints each SMS and keeps the last one per
// number), transfers and their limit, seeded from stubs/data/transfer.json; the transfer page debits the wallet,
// records the history row (as WalletApi's pages do) and shows the outcome, which its Done button hands back.
package stubs;

import static stubs.Backend.fail;
import static stubs.Backend.ok;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all transfer state in one JSON object under Backend.data "transfer", which state() loads
 * from the resource on first use; next() bumps its shared serial to number requests, remitters,
 * beneficiaries and transfer mids. A new remitter starts inactive with an OTP keyed "R" plus its
 * contact, and a new beneficiary starts Pending with one keyed "B" plus its id. VerifyOTP.php
 * picks the key by whether beneficiaryid is empty, and a matching code either activates the
 * remitter or marks the beneficiary Active. remitter() only finds active remitters, and
 * transferbank.php needs an Active beneficiary. It only checks the request and parks an order
 * under custid/txnid; PAYCASH/tranfertobanke.php removes that order and debits the wallet only
 * when the amount text matches exactly, so each order completes at most once. limitLeft() takes
 * every non-FAILED transfer of the contact off its limit. money() prints whole amounts without a
 * fraction, so 500.0 becomes "500".
 */
public final class TransferApi {
    private static final SecureRandom random = new SecureRandom();

    private TransferApi() {
    }

    static void install() throws Exception {
        Backend.on("Requestcheckuser.php", in -> {
            if (Backend.session(in) == null) return fail("105", "Session expired, log in again");
            JSONObject r = remitter(in.optString("contact"));
            if (r == null) return ok("Remitter account not found").put("status", "Failed").put("acountexist", "0")
                    .put("kycstatus", "0").put("remitterid", "").put("Error", "1").put("limit", "null").put("result", new JSONArray());
            JSONArray rows = new JSONArray();
            for (JSONObject b : each(r.getJSONArray("beneficiaries"))) {
                rows.put(new JSONObject().put("id", b.get("id")).put("name", b.get("name")).put("account", b.get("account"))
                        .put("ifsc", b.get("ifsc")).put("status", b.get("status")));
            }
            return ok("Remitter account found").put("status", "SUCCESS").put("acountexist", "1").put("kycstatus", r.get("kyc"))
                    .put("remitterid", r.get("remitterid")).put("Error", "0").put("limit", money(limitLeft(in.optString("contact"))))
                    .put("result", rows);
        });
        Backend.on("Requestcreateuser.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("105", "Session expired, log in again");
            String contact = in.optString("contact");
            if (remitter(contact) != null) return ok("Remitter account already exists").put("status", "Failed").put("Error", "1")
                    .put("acountexist", "1").put("requestno", "");
            String requestno = "REQ" + next();
            state().getJSONObject("remitters").put(contact, new JSONObject().put("remitterid", "R" + next())
                    .put("custid", a.get("custid")).put("name", in.optString("username")).put("aadhar", in.optString("aadhar"))
                    .put("pin", in.optString("pin")).put("active", "0").put("kyc", "0").put("limit", "25000")
                    .put("requestno", requestno).put("beneficiaries", new JSONArray()));
            otp("R" + contact, contact);
            return ok("OTP sent to " + contact).put("status", "SUCCESS").put("Error", "0").put("acountexist", "0").put("requestno", requestno);
        });
        Backend.on("VerifyOTP.php", in -> {
            String key = key(in), code = state().getJSONObject("otps").optString(key, null);
            if (code == null) return new JSONObject().put("error", "FAIL").put("Error", "1").put("otpverify", "FAILED").put("message", "No OTP pending");
            if (!code.equals(in.optString("otp"))) {
                return new JSONObject().put("error", "OK").put("Error", "2").put("otpverify", "FAILED").put("message", "Invalid OTP, try again");
            }
            state().getJSONObject("otps").remove(key);
            JSONObject r = state().getJSONObject("remitters").getJSONObject(in.optString("contact"));
            if (in.optString("beneficiaryid").isEmpty()) r.put("active", "1");
            else beneficiary(r, in.optString("beneficiaryid")).put("status", "Active");
            return new JSONObject().put("error", "OK").put("Error", "0").put("otpverify", "SUCCESS").put("message", "OTP verified");
        });
        Backend.on("RendOTP.php", in -> {
            if (!state().getJSONObject("otps").has(key(in))) return new JSONObject().put("error", "FAIL").put("Error", "1").put("message", "No OTP pending");
            otp(key(in), in.optString("contact"));
            return new JSONObject().put("error", "OK").put("Error", "0").put("message", "Success");
        });
        Backend.on("updatekyc.php", in -> {
            if (Backend.session(in) == null) return fail("105", "Session expired, log in again");
            for (JSONObject r : remitters()) {
                if (!r.getString("custid").equals(in.optString("id")) || !"1".equals(r.getString("active"))) continue;
                r.put("kycKey", Long.toHexString(random.nextLong()));
                return ok("Complete your KYC").put("urlload", "https://api.example/apisevices1/ekyc.php?remitter="
                        + r.get("remitterid") + "&key=" + r.get("kycKey"));
            }
            return fail("101", "Create your remitter account first");
        });
        Backend.on("ekyc.php", in -> {
            for (JSONObject r : remitters()) {
                if (!r.getString("remitterid").equals(in.optString("remitter")) || !r.optString("kycKey").equals(in.optString("key"))) continue;
                if (r.getString("aadhar").equals(in.optString("aadhar"))) {
                    r.put("kyc", "1").remove("kycKey");
                    return "<html><body><p>KYC updated successfully</p></body></html>";
                }
                return "<html><body><form action=\"ekyc.php\"><p>KYC of " + r.get("name") + "</p>"
                        + "<input type=\"hidden\" name=\"remitter\" value=\"" + r.get("remitterid") + "\">"
                        + "<input type=\"hidden\" name=\"key\" value=\"" + r.get("kycKey") + "\">"
                        + "<input name=\"aadhar\" placeholder=\"Aadhaar number\"><button>Submit KYC</button></form></body></html>";
            }
            return "<html><body><p>This KYC link has expired</p></body></html>";
        });
        Backend.on("addbeneficiary.php", in -> {
            if (Backend.session(in) == null) return fail("105", "Session expired, log in again");
            JSONObject r = remitter(in.optString("contact"));
            if (r == null || !r.getString("remitterid").equals(in.optString("remitter"))) {
                return ok("Create your remitter account first").put("Error", "1").put("beneficiaryid", "");
            }
            for (JSONObject b : each(r.getJSONArray("beneficiaries"))) {
                if (b.getString("account").equals(in.optString("Accountno"))) return ok("Beneficiary already added").put("Error", "1").put("beneficiaryid", "");
            }
            String id = "B" + next();
            r.getJSONArray("beneficiaries").put(new JSONObject().put("id", id).put("name", in.optString("Beneficiaryname"))
                    .put("account", in.optString("Accountno")).put("ifsc", in.optString("IFSCcode")).put("bank", in.optString("Bankname"))
                    .put("address", in.optString("Address")).put("actype", in.optString("Actype")).put("transtype", in.optString("TrasType"))
                    .put("status", "Pending"));
            otp("B" + id, in.optString("contact"));
            return ok("OTP sent to " + in.optString("contact")).put("Error", "0").put("beneficiaryid", id);
        });
        Backend.on("transferbank.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("105", "Session expired, log in again");
            JSONObject r = remitter(in.optString("contact")), b = r == null ? null : beneficiary(r, in.optString("bCode"));
            if (b == null) return fail("101", "Invalid beneficiary");
            if (!"Active".equals(b.getString("status"))) return fail("100", "Beneficiary is not verified");
            double amount = Double.parseDouble(in.optString("Amount", "0"));
            if (amount > Double.parseDouble(a.getString("wallet"))) return fail("106", "Insufficient balance in wallet");
            JSONObject t = new JSONObject().put("custid", a.get("custid")).put("remitter", in.optString("contact")).put("bcode", b.get("id"))
                    .put("bname", b.get("name")).put("bcontact", in.optString("bcontact")).put("acno", b.get("account"))
                    .put("actype", b.get("actype")).put("ifsc", b.get("ifsc")).put("transtype", in.optString("bType"))
                    .put("ammount", in.optString("Amount")).put("txnid", in.optString("TxnId")).put("mid", "M" + next()).put("reinitiate", "0");
            if (amount > limitLeft(in.optString("contact"))) {
                state().getJSONArray("transfers").put(t.put("status", "FAILED"));
                return fail("102", "Monthly transfer limit exceeded").put("txnid", t.get("txnid")).put("status", "FAILED");
            }
            state().getJSONObject("orders").put(a.getString("custid") + "/" + t.get("txnid"), t);
            return ok("Transfer initiated");
        });
        Backend.on("PAYCASH/tranfertobanke.php", in -> {
            JSONObject a = Backend.session(in);
            JSONObject t = a == null ? null : (JSONObject) state().getJSONObject("orders").remove(a.getString("custid") + "/" + in.optString("utxn"));
            String result;
            if (t == null || !t.getString("ammount").equals(in.optString("amount"))) {
                result = "Transfer FAILED: Invalid transfer request";
            } else {
                a.put("wallet", money(Double.parseDouble(a.getString("wallet")) - Double.parseDouble(t.getString("ammount"))));
                state().getJSONArray("transfers").put(t.put("status", "SUCCESS"));
                WalletApi.record(a, "D", new BigDecimal(t.getString("ammount")), t.getString("bname"), t.getString("acno"),
                        JSONObject.NULL, JSONObject.NULL, t.getString("txnid"));
                result = "Transfer SUCCESS: Rs. " + t.get("ammount") + " to " + t.get("bname") + ", Txn " + t.get("txnid");
            }
            return WalletApi.page(result);
        });
        Backend.on("get_trans_history.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("105", "Session expired, log in again");
            JSONArray rows = new JSONArray();
            for (JSONObject t : each(state().getJSONArray("transfers"))) if (t.get("custid").equals(a.get("custid"))) rows.put(t);
            return ok("Transfer history").put("result", rows);
        });
        Backend.on("ReMoneytransfer.php", in -> {
            JSONObject a = Backend.session(in);
            if (a == null) return fail("105", "Session expired, log in again");
            for (JSONObject t : each(state().getJSONArray("transfers"))) {
                if (!t.get("custid").equals(a.get("custid")) || !t.getString("mid").equals(in.optString("pmrequestid"))) continue;
                if (!"PENDING".equals(t.getString("status"))) {
                    return ok("This transfer is not pending").put("Error", "1").put("fundtransferno", "").put("txnid", t.get("txnid"))
                            .put("status", t.get("status"));
                }
                t.put("status", "SUCCESS").put("txnid", in.optString("TxnId")).put("reinitiate", "1");
                return ok("Transfer re-initiated successfully").put("Error", "0").put("fundtransferno", "FT" + next())
                        .put("txnid", t.get("txnid")).put("status", "SUCCESS");
            }
            return fail("101", "Transfer not found");
        });
    }

    /** The last SMS that the gateway sent to this number, or null. */
    public static String outbox(String contact) throws Exception {
        synchronized (Backend.class) {
            return state().getJSONObject("outbox").optString(contact, null);
        }
    }

    private static JSONObject state() throws Exception {
        if (!Backend.data.has("transfer")) {
            try (InputStream in = TransferApi.class.getResourceAsStream("/stubs/transfer.json")) {
                Backend.data.put("transfer", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return Backend.data.getJSONObject("transfer");
    }

    private static int next() throws Exception {
        state().put("serial", state().getInt("serial") + 1);
        return state().getInt("serial");
    }

    /** The remitter of this contact whose account is open (its OTP verified), or null. */
    private static JSONObject remitter(String contact) throws Exception {
        JSONObject r = state().getJSONObject("remitters").optJSONObject(contact);
        return r != null && "1".equals(r.getString("active")) ? r : null;
    }

    private static Iterable<JSONObject> remitters() throws Exception {
        JSONObject all = state().getJSONObject("remitters");
        JSONArray list = new JSONArray();
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) list.put(all.get(keys.next()));
        return each(list);
    }

    private static JSONObject beneficiary(JSONObject r, String id) throws Exception {
        for (JSONObject b : each(r.getJSONArray("beneficiaries"))) if (b.getString("id").equals(id)) return b;
        return null;
    }

    private static Iterable<JSONObject> each(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** What the remitter may still send: the limit less the transfers that went or are going through. */
    private static double limitLeft(String contact) throws Exception {
        double left = Double.parseDouble(state().getJSONObject("remitters").getJSONObject(contact).getString("limit"));
        for (JSONObject t : each(state().getJSONArray("transfers"))) {
            if (t.get("remitter").equals(contact) && !"FAILED".equals(t.get("status"))) left -= Double.parseDouble(t.getString("ammount"));
        }
        return left;
    }

    private static String key(JSONObject in) {
        return in.optString("beneficiaryid").isEmpty() ? "R" + in.optString("contact") : "B" + in.optString("beneficiaryid");
    }

    /** A new code for this key, sent by SMS. */
    private static void otp(String key, String contact) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        state().getJSONObject("otps").put(key, code);
        String sms = code + " is your OTP for money transfer. Do not share it.";
        System.out.println("SMS to " + contact + ": " + sms);
        state().getJSONObject("outbox").put(contact, sms);
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }
}
