/*
 * Shows a symptom-checker web page inside the bottom-navigation screen that BottomViewActivity
 * provides. The layout is inflated into mainview, the action bar gets a language-dependent title,
 * and a WebView with cleared state loads the page while a progress bar covers the first load.
 */
package com.zaldabex.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

public class SymptomsCheck extends BottomViewActivity {
    AppPreferences mPrefs;
    Activity mActivity;
    String url;
    ProgressBar webprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_symptoms_check, null, false);
        // Index 0 puts this screen's content ahead of any views the parent already added to
        // mainview.
        mainview.addView(view, 0);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // This title is replaced just below: by a fixed Hindi title when the language is "hi", and
        // by menu_symptem otherwise.
        actionbar.setTitle(getString(R.string.menu_promotions));
        mActivity = this;
        mPrefs = new AppPreferences(this);

        if (Utils.getLanguage(mActivity).equals("hi")) {
            actionbar.setTitle("लक्षणों का परीक्षक");
        } else {
            actionbar.setTitle(getResources().getString(R.string.menu_symptem));
        }

        webprogress = (ProgressBar) findViewById(R.id.webprogress);
        webprogress.setVisibility(View.VISIBLE);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Form data, cache and history are cleared on every creation, so each visit starts without
        // leftovers from the last one.
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // JavaScript and script-opened windows are allowed, while file access, DOM storage and
        // third-party cookies are turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,false);
        webView.setWebViewClient(new WebViewClient() {
            // Loading each link in the same WebView and returning true keeps navigation inside
            // this screen instead of handing it to a browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page, so this check hides the bar after the first
                // load and does nothing afterwards.
                if (webprogress.isShown()) {
                    webprogress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only show a short toast with the WebView's description.
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl("https://symptoms.webmd.com/default.htm");
    }
}
