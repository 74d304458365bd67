/*
 * Opens the points shop web page in an embedded WebView and passes the user's point balance to it
 * as a query parameter. initVariables reads the balance and the stored page address, and initViews
 * sets up the header and enables JavaScript. loadData then builds the final address and loads it,
 * or closes the screen when no address is stored.
 */
package com.galdelio.sszq.common.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

public class PointShopActivity extends SSZQBaseActivity {
    private int points;
    private String pageUrl;
    TextView tvLeft, tvTitle;
    WebView wvPointShop;


    @Override
    public void initVariables() {
        // Defaults to 0 when the caller passes no points extra.
        points = getIntent().getIntExtra("points", 0);
        pageUrl = SharedPreferencesUtil.getString("point_shop_page_url", null);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_ponit_shop);

        wvPointShop = (WebView) findViewById(R.id.webView);

        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.point_shop);
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);

        wvPointShop.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    public void loadData() {
        if (!TextUtils.isEmpty(pageUrl)) {
            // For example, a stored address base with 120 points becomes base?points=120, and a
            // Philippines build also appends &language_code=en.
            pageUrl = pageUrl + "?points=" + points;
            if (SSZQBaseApplication.versionCountry.equals("philippines")) {
                pageUrl += "&language_code=en";
            }
            wvPointShop.loadUrl(pageUrl);
            // Every link followed inside the page is loaded by this same WebView rather than
            // handed to another app.
            wvPointShop.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            finish();
        }
    }
}
