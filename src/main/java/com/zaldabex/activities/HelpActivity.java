/*
 * Shows the app's help pages in a WebView. When Utils reports the language "hi", it picks the
 * Hindi page and title; otherwise it uses the localized help string and the default page. The
 * chosen URL loads after the same WebView setup used for news feeds: cleared state, JavaScript on,
 * and file access, DOM storage and third-party cookies off. A progress bar is hidden when a page
 * finishes, and errors show as toasts.
 */
package com.zaldabex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

public class HelpActivity extends AppCompatActivity {

    Activity mActivity;
    AppPreferences mPrefs;

    ProgressBar webprogress;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // action bar
        ActionBar actionBar = getSupportActionBar();
        // Standard mode gives a plain action bar that shows only the title, with no tabs or list
        // navigation.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // HELP Url
        String helpUrl;
        // Only the exact code "hi" selects the Hindi page and title. Any other code, for example
        // "en", falls back to the default page.
        if (Utils.getLanguage(HelpActivity.this).equals("hi")) {
            actionBar.setTitle("सहायता");
            helpUrl = "https://clinicapp.example/help/hindi.html";
        } else {
            actionBar.setTitle(getResources().getString(R.string.help));
            helpUrl = "https://www.clinicapp.example/help/index.html";

        }

        mActivity=this;
        mPrefs =new AppPreferences(mActivity);

        // loader
        webprogress=findViewById(R.id.webprogress);
        // The loader is visible from the start and is hidden by onPageFinished below.
        webprogress.setVisibility(View.VISIBLE);

        // web view
        WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.clearFormData();
        // Clearing the cache with true also removes files on disk, and form data and history are
        // dropped before loading.
        mWebView.clearCache(true);
        mWebView.clearHistory();


        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(false);
        // DOM storage, file access and third-party cookies stay disabled while JavaScript is
        // allowed.
        mWebView.getSettings().setDomStorageEnabled(false);
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptThirdPartyCookies(mWebView, false);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Each followed link reloads into this WebView and true is returned, so navigation
                // stays inside the help screen.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The isShown check makes repeated finish events, such as after redirects, leave
                // the hidden bar unchanged.
                if (webprogress.isShown()) {
                    webprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failure description appears in a short toast after the "Error:" prefix.
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_SHORT).show();
            }


        });

        // The load starts after the client is attached, so the first page's finish event hides the
        // loader.
        mWebView.loadUrl(helpUrl);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
