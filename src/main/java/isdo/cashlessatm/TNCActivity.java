/*
 * Shows the terms and conditions page in a WebView with JavaScript and zoom controls enabled,
 * covering the first four seconds with a progress dialog.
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

public class TNCActivity extends BaseActivity {
    CheckInternetConnnection Connection;
    private WebView webView;
    Progressbar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_tnc);
        Title.setText("Terms And Conditions");
        Connection=new CheckInternetConnnection(TNCActivity.this);
        progress=Progressbar.getInstance();
        progress.ShowProgressbar(this, "Please wait....");
        // The dialog closes on a fixed 4000 ms timer, not when the page finishes loading, so it
        // can close before or after the content appears.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                progress.dismiss();
            }
        }, 4000);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://payments.example/apisevices1/TNC.php");
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only load errors reported through this overload show a toast, and the toast
                // prints the error object's string form.
                Toast.makeText(TNCActivity.this, "Oh no! " + error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the superclass result, false by default, lets the WebView load
                // followed links itself instead of handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }
}
