/*
 * Opens the server's payment page in a WebView and lets that page report its result back through a
 * JavaScript bridge. onCreate builds the page address from session values and the intent extras
 * "amount", "utxn" and "mobile", then loads it. MyWebViewClient keeps navigation inside the
 * WebView and records the address of the page being loaded in pageUrl. WebAppInterface.onResponse
 * reads pageUrl and only accepts a result while that page is on the same scheme and host as
 * Mainurl, then closes the screen with RESULT_OK.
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

public class PaysweetWeb extends BaseActivity {
    Intent intent;
    SessionManager manager;
    private static final String TAG = "PaysweetWeb";
    /**
     * loadingFinished and redirect together tell a real page finish apart from a finish event that
     * a redirect interrupted.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    static Context mContext;
    Progressbar progress;
    SharedPreferences preferences;
    public String Mainurl,Amount;
    /**
     * Set by onPageStarted and read by onResponse to decide whether the current page may return a
     * result.
     */
    String pageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web_content);
        manager = new SessionManager();
        Bundle b=getIntent().getExtras();
        if (b != null)
        {
            Amount=b.getString("amount");
        }

        // The query carries the customer id, IMEI, session token, amount, utxn and payee mobile,
        // all joined in without URL encoding.
        Mainurl="https://payments.example/apisevices1/PAYCASH/payshop.php?"+"id="+manager.getCustId(PaysweetWeb.this,"custid")+"&imei="+manager.getIMEI(PaysweetWeb.this,"imei")+"&token="+manager.getToken(PaysweetWeb.this,"token")+"&amount="+Amount+"&utxn="+b.getString("utxn")+"&payto="+b.getString("mobile");
        progress = Progressbar.getInstance();
        progress.ShowProgressbar(PaysweetWeb.this, "Redirecting Please Wait....");
        // The progress dialog closes after a fixed 5000 ms, not when the page finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
            }
        }, 5000);
        mContext = PaysweetWeb.this;
        // Log only the page address; the query carries the session token
        Log.d("ATOM2Request webview", Mainurl.substring(0, Mainurl.indexOf('?')));
        WebView myWebView = findViewById(R.id.webView);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // The page's scripts reach WebAppInterface under the name "Android".
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebView.loadUrl(Mainurl);


    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Returns the page's result to the caller and closes this screen, while the page is on the payment page's host */
        @JavascriptInterface
        public void onResponse(String result) {
            // Before any page has started, String.valueOf turns a null pageUrl into "null", which
            // parses with no scheme, so the check fails and nothing is returned.
            Uri page = Uri.parse(String.valueOf(pageUrl)), main = Uri.parse(Mainurl);
            if (!main.getScheme().equals(page.getScheme()) || !main.getHost().equals(page.getHost())) return;

            Intent intent = new Intent();
            intent.putExtra("Result", result);
            // The result text travels in the "Result" extra.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!loadingFinished){
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            pageUrl = url;
            loadingFinished = false;
            Log.w(TAG, "Loading");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // A finish that follows a redirect only clears the redirect flag, so loadingFinished
            // becomes true on the next finish that has no redirect before it.
            if (!redirect) {
                loadingFinished = true;
            }

            if(loadingFinished && !redirect){
                Log.w(TAG, "Finish Loading");
            } else{
                redirect = false;
            }
        }

    }

}
