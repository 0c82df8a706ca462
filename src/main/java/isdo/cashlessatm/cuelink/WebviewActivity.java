/*
 * Opens the link passed in the "url" extra inside a WebView with JavaScript on. Page scripts can
 * call showToast through the "Android" bridge, and file downloads are handed to the system
 * DownloadManager. The back key steps back through page history before leaving the activity.
 * Without a connection it only shows a toast and loads nothing.
 */
package isdo.cashlessatm.cuelink;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import isdo.cashlessatm.BaseActivity;
import isdo.cashlessatm.CheckInternetConnnection;
import isdo.cashlessatm.Progressbar;
import isdo.cashlessatm.R;

public class WebviewActivity extends BaseActivity {

    WebView webview;
    Progressbar progress;
    String URL;
    CheckInternetConnnection Connection;
    boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_webview);

        webview = findViewById(R.id.webview);
        progress = Progressbar.getInstance();


        URL = getIntent().getStringExtra("url");
        Connection = new CheckInternetConnnection(this);

        connected = Connection.Checkconnection();
        if (connected) {
            progress.ShowProgressbar(WebviewActivity.this,"Please Wait....");
            Handler handler = new Handler();
            // The dialog closes after a fixed 7 seconds, whatever the page's loading state.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();

                }
            }, 7000);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(URL);
            // A plain WebViewClient keeps followed links inside this WebView instead of passing
            // them to another app.
            webview.setWebViewClient(new WebViewClient());
            webview.addJavascriptInterface(new WebAppInterface(this), "Android");
            webview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    // The system notification stays visible while the file downloads and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                    Toast.makeText(WebviewActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }


    }
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        if(webview.canGoBack()) {
            webview.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
