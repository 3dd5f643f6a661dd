// Stand-in for the policy SDK's document page (com.meizu.flyme.policy.sdk, outside code, not served):
// shows a policy document of the app's assets (file:///android_asset/...) in a WebView.
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PolicyWebActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    private static final String ASSET_DIR = "android_asset/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        int asset = url.indexOf(ASSET_DIR);
        if (asset < 0) {
            webView.loadUrl(url);
            return;
        }
        try (InputStream in = getAssets().open(url.substring(asset + ASSET_DIR.length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
        } catch (IOException e) {
            finish();
        }
    }
}
