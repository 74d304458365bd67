/*
 * Shows a web page named by intent extras. initVariables reads "url" and "title", initViews builds
 * the header and a WebView with JavaScript and DOM storage on, and loadData loads the address only
 * when one was passed. The back button finishes the screen, and onDestroy releases the WebView
 * before the base teardown.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;

/**
 * 普通网页界面
 * Loads the "url" extra in a WebView under a header showing the "title" extra.
 */
public class NormalWebViewActivity extends SSZQBaseActivity {
    private String url;
    private String title;
    private WebView webView;

    @Override
    public void initVariables() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_normal_web_view);
        TextView tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(title);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void loadData() {
        // A missing "url" extra leaves the WebView blank instead of loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // webView is assigned in initViews, so this relies on that having run; it is released
        // before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
