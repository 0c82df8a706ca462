/*
 * Collects a payee mobile number and an amount, then checks both and the connection. It then loads
 * the send-money page in the embedded WebView, with the session's customer id, device id and token
 * and a random transaction number in the query. The page reports back by calling
 * Android.onResponse from JavaScript. The WebViewClient records each page's address as it starts,
 * and onResponse acts only while that address has the same scheme and host as the send-money URL.
 */
package isdo.cashlessatm;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

/** Sends wallet money to another member: the payee and amount, then the send-money page in a WebView. */
public class SendMoneyActivity extends BaseActivity {
    EditText Mobileno, Amount;
    WebView myWebView;
    /**
     * Written by onPageStarted on the UI thread and read in onResponse, which runs on the
     * WebView's JavaScript bridge thread.
     */
    String pageUrl;
    SessionManager manager;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_send_money);
        Title.setText("Send money");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        Mobileno = findViewById(R.id.contact);
        Amount = findViewById(R.id.amount);
        myWebView = findViewById(R.id.webView);
        ((Button) findViewById(R.id.paynow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String StrMobile = Mobileno.getText().toString().trim();
                String StrAmount = Amount.getText().toString().trim();
                if (StrMobile.equals("")) {
                    Mobileno.setError(activityHandler.SetEmptymessage("Mobile No Required"));
                    Mobileno.requestFocus();
                } else if (StrAmount.equals("")) {
                    Amount.setError(activityHandler.SetEmptymessage("Amount Required"));
                    Amount.requestFocus();
                } else if (!Connection.Checkconnection()) {
                    activityHandler.DismissDialog(SendMoneyActivity.this, "No internet Connection");
                } else {
                    // For example, custid 12, amount 50 and payee 9876543210 give
                    // SendMoneyURL?id=12&imei=…&token=…&amount=50&utxn=<0 to
                    // 987653>&payto=9876543210. The values are joined as typed after trimming.
                    String url = Content.SendMoneyURL + "?id=" + manager.getCustId(SendMoneyActivity.this, "custid")
                            + "&imei=" + manager.getIMEI(SendMoneyActivity.this, "imei")
                            + "&token=" + manager.getToken(SendMoneyActivity.this, "token") + "&amount=" + StrAmount
                            + "&utxn=" + new SecureRandom().nextInt(987654) + "&payto=" + StrMobile;
                    // The WebView becomes visible only once a request is built. Each tap sets the
                    // client and bridge again and reloads the page.
                    myWebView.setVisibility(View.VISIBLE);
                    myWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            pageUrl = url;
                        }
                    });
                    myWebView.getSettings().setJavaScriptEnabled(true);
                    myWebView.getSettings().setDomStorageEnabled(true);
                    // The page's JavaScript reaches WebAppInterface as window.Android.
                    myWebView.addJavascriptInterface(new WebAppInterface(), "Android");
                    myWebView.loadUrl(url);
                }
            }
        });
    }

    public class WebAppInterface {
        /** The page's result, while the page is on the send-money page's host: shown, then this screen closes */
        @JavascriptInterface
        public void onResponse(final String result) {
            // Before any page has started, pageUrl is null, and String.valueOf turns it into
            // "null". That Uri has no host, so the check fails and nothing happens.
            Uri page = Uri.parse(String.valueOf(pageUrl)), main = Uri.parse(Content.SendMoneyURL);
            if (!main.getScheme().equals(page.getScheme()) || !main.getHost().equals(page.getHost())) return;
            // The bridge call arrives off the UI thread, so the toast and finish are posted back
            // onto it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SendMoneyActivity.this, result, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }
}
