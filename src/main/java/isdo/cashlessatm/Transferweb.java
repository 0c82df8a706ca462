/*
 * Loads a transfer page in a JavaScript-enabled WebView, addressed with the session's customer id,
 * IMEI and token plus the amount and utxn extras. The page reports back by calling
 * Android.onResponse. That call returns the message as the "Result" extra with RESULT_OK and
 * closes the screen, but only while the current page shares scheme and host with the starting
 * address. MyWebViewClient keeps pageUrl current and tracks redirects through two flags.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Transferweb extends BaseActivity {
    private static final String TAG = "Transferweb";
    boolean loadingFinished = true;
    boolean redirect = false;
    public String Mainurl, Amount;
    String pageUrl;
    static Context mContext;
    Intent intent;
    Progressbar progress;
    SharedPreferences sp;
    String Atom2Request;
    public static final String KEY_ATOM2REQUEST = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web_content);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Amount = bundle.getString("amount");
        }

        // Amount and utxn are the values TransferMoneyActivity put in the launching intent.
        Mainurl = "https://payments-gateway.example/apisevices1/PAYCASH/tranfertobanke.php?id=" + manager.getCustId(Transferweb.this, "custid") + "&imei=" + manager.getIMEI(Transferweb.this, "imei") + "&token=" + manager.getToken(Transferweb.this, "token")
                + "&amount=" + Amount + "&utxn=" + bundle.getString("utxn");
        progress = Progressbar.getInstance();
        progress.ShowProgressbar(Transferweb.this, "Redirecting Please Wait....");
        Handler handler = new Handler();
        // The progress bar is removed after a fixed 5000 ms, regardless of whether the page has
        // loaded.
        handler.postDelayed(new Runnable() {
            public void run() {
                progress.dismiss();

            }
        }, 5000);
        mContext = this;
        // The URL carries the session token, so only the fact of loading is logged
        Log.d("ATOM2Request webview", "Loading transfer page");
        WebView webview = findViewById(R.id.webView);
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // The page reaches this object as window.Android, and only its @JavascriptInterface
        // methods are callable from script.
        webview.addJavascriptInterface(new WebAppInterface(Transferweb.this), "Android");
        webview.loadUrl(Mainurl);

    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onResponse(String message) {
            Uri page = Uri.parse(String.valueOf(pageUrl)), main = Uri.parse(Mainurl);
            if (!main.getScheme().equals(page.getScheme()) || !main.getHost().equals(page.getHost())) return;

            Intent result = new Intent();
            result.putExtra("Result", message);
            setResult(RESULT_OK, result);
            Transferweb.this.finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
            loadingFinished = false;
            Log.w(TAG, "Loading");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On a redirect the flag is cleared instead of marking the load finished, so only the
            // last page of a chain logs "Finish Loading".
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {

                Log.w(TAG, "Finish Loading");

            } else {
                redirect = false;
            }

        }
    }

}
