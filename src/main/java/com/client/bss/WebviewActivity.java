/*
 * Shows a full-screen web page loaded from the url extra of the intent that started this activity.
 */
package com.client.bss;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before findViewById, which searches only the content view that was just
        // set.
        setContentView(R.layout.activity_webview);
        WebView webview = findViewById(R.id.webview);
        // keeps the portal's redirects inside the app
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
