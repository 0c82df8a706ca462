/*
 * Shows the payment policy page from the server in a WebView with JavaScript and zoom enabled,
 * titled "Terms and condition". A progress dialog is shown at start and dismissed by a timer, and
 * load errors are reported as a toast.
 */
package isdo.cashlessatm;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PaymentPolicyActivity extends BaseActivity {
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    boolean connected;
    Progressbar progress;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_payment_policy);
        progress = Progressbar.getInstance();
        Title.setText("Terms and condition");
        // The dialog is closed after a fixed 4000 ms delay, whether or not the page has finished
        // loading.
        progress.ShowProgressbar(PaymentPolicyActivity.this, "Please wait....");
        new Handler();
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                progress.dismiss();
            }
        }, 4000);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        String urlToLoad = "https://payments.example/apisevices1/payment_Policy.php";
        webView.loadUrl(urlToLoad);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                Toast.makeText(PaymentPolicyActivity.this,"Oh no! " + rerr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                return super.shouldOverrideUrlLoading(view, urls);
            }
        });



    }


}
