/*
 * Builds its whole UI in code, with no layout resource: one bare WebView filling the activity.
 */
package com.torreno.erasegame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the intent's "url" extra.
 */
public class WebviewActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // A default WebViewClient makes navigations load in this WebView instead of being handed
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
