package com.ixlaren.txzlapp.common;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows a web page (the report page) in the X5 WebView. Extras: "title" and "url".
 * Without an X5 core the X5 WebView uses the system WebView.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void initView() {
        setTitleText(getIntent().getStringExtra("title"));
        setLeftBtnBack(null);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setMainView(webView);
    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
