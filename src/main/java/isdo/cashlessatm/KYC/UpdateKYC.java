/*
 * Shows a KYC page in a WebView inside the drawer's frame, titled "Update KYC". The address comes
 * from the starting intent's "URL" extra, and JavaScript is enabled for the page.
 */
package isdo.cashlessatm.KYC;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import isdo.cashlessatm.BaseActivity;
import isdo.cashlessatm.R;

/** The KYC page whose address updatekyc.php gave. */
public class UpdateKYC extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web_content);
        Title.setText("Update KYC");
        WebView webview = findViewById(R.id.webView);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("URL"));
    }
}
