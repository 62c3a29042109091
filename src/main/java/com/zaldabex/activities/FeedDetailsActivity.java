/*
 * Shows one news feed link inside a full-screen WebView. onCreate reads the "linkurl" extra and
 * upgrades it to https when the text lacks that word. It then sets the title and back button,
 * configures the WebView and loads the link. A progress bar shown at start is hidden by the
 * WebViewClient once a page finishes, and load errors appear as short toasts. Back navigation
 * finishes the activity rather than stepping through WebView history.
 */
package com.zaldabex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;

public class FeedDetailsActivity extends AppCompatActivity {

    Activity mActivity;
    AppPreferences mPrefs;

    TextView title_tv;
    ImageView back_iv;
    String linkurl;

    ProgressBar webprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_details);

        mActivity=this;
        mPrefs =new AppPreferences(mActivity);

        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            linkurl=bundle.getString("linkurl");
        }
        // The check looks for "https" anywhere in the string, and replaceFirst swaps only the
        // first "http", so a scheme written as http: becomes https:.
        if (!linkurl.contains("https")){
            linkurl=linkurl.replaceFirst("http","https");
        }

        title_tv=findViewById(R.id.title_tv);
        title_tv.setText("News Feed");

        back_iv=findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // loader
        webprogress=findViewById(R.id.webprogress);
        // The loader is visible from the start and stays up until the first page finishes loading.
        webprogress.setVisibility(View.VISIBLE);

        // web view
        WebView mWebView = (WebView) findViewById(R.id.webview);
        // Cached resources are cleared, including files on disk since the argument is true,
        // together with form data and history, before any page loads.
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();


        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        // JavaScript may run and open windows, but file access, DOM storage and third-party
        // cookies are turned off. Zoom support is declared while the built-in zoom controls stay
        // off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setDomStorageEnabled(false);
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptThirdPartyCookies(mWebView, false);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Each link clicked is loaded back into this same WebView and true is returned, so
                // the page never leaves the activity for another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The isShown check makes later page finishes, such as after a redirect, leave the
                // already hidden bar alone.
                if (webprogress.isShown()) {
                    webprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error description is prefixed with "Error:" in a short toast shown on the
                // application context.
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_SHORT).show();
            }


        });

        // Loading starts only after the client is set, so the first page's finish event reaches
        // the handler that hides the loader.
        mWebView.loadUrl(linkurl);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
