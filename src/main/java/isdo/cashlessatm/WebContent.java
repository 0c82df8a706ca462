/*
 * Shows the payment page for a recharge in a WebView and returns the page's answer to the caller.
 * onCreate builds the page URL from the id, amount and utxn extras plus the stored IMEI and token,
 * then loads it with JavaScript enabled. The page reports back through the JavaScript object named
 * "Android". MyWebViewClient records the current page URL, and this callback checks that URL
 * before it sets the result and finishes.
 */
package isdo.cashlessatm;

import android.app.Activity;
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

public class WebContent extends BaseActivity {
    private static final String TAG = "WebContent";
    public static final String KEY_ATOM2REQUEST = "url";
    static Context mContext;
    String Atom2Request;
    boolean loadingFinished = true, redirect = false;
    SharedPreferences sp;
    Intent intent;
    Progressbar progress;
    public String Mainurl, Amount;
    /**
     * Written by onPageStarted and read in onResponse, which the WebView calls on a separate
     * thread, hence volatile.
     */
    volatile String PageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web_content);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            Atom2Request = bd.getString(KEY_ATOM2REQUEST);
        }
        Amount = bd.getString("amount");
        Mainurl = "https://payments.example/apisevices1/PAYCASH/aboutus.php" + "?id=" + Atom2Request + "&imei=" + manager.getIMEI(WebContent.this, "imei") + "&token=" + manager.getToken(WebContent.this, "token") + "&amount=" + Amount + "&utxn=" + bd.getString("utxn");
        progress = Progressbar.getInstance();
        progress.ShowProgressbar(WebContent.this, "Redirecting Please Wait....");
        // The progress bar is removed after a fixed 5000 ms, whether or not the page has finished
        // loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
            }
        }, 5000);
        
        mContext = this;
        Log.d("ATOM2Request webview", "id=" + Atom2Request);
        WebView myWebView = findViewById(R.id.webView);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebView.loadUrl(Mainurl);
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onResponse(String message) {
            Uri page = Uri.parse(String.valueOf(PageUrl)), main = Uri.parse(Mainurl);
            // Only a page on the same scheme and host as Mainurl may deliver a result. Before any
            // page starts, PageUrl is null, String.valueOf turns it into "null", and the parsed
            // scheme of "null" is null, so the call returns without a result.
            if (!main.getScheme().equals(page.getScheme()) || !main.getHost().equals(page.getHost())) return;
            Intent intent1 = new Intent();
            intent1.putExtra("Result", message);
            setResult(Activity.RESULT_OK, intent1);
            finish();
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
            loadingFinished = false;
            PageUrl = url;
            Log.w(TAG, "Loading");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a redirect, the finish of the page that was redirected from only clears the
            // flag; loadingFinished becomes true on the next finish.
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
