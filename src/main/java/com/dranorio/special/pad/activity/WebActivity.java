/*
 * Shows a web page in a WebView, loading the URL passed in the launching Intent under KEY_WEB_URL.
 */
package com.dranorio.special.pad.activity;

import android.webkit.WebView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

public class WebActivity extends ZYActivity{
    /**
     * Intent extra key whose string value is the address to load.
     */
    public static final String KEY_WEB_URL="key_web_url";

    private WebView mWebView;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_web_activity_layout);
        mWebView = (WebView)this.findViewById(R.id.webView);
        String url = getIntent().getStringExtra(KEY_WEB_URL);
        mWebView.loadUrl(url);
    }

    @Override
    protected void clearActivityImpl() {
    }

}
