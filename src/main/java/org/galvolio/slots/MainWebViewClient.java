package org.galvolio.slots;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MainWebViewClient extends WebViewClient {
    final MainActivity activity;

    MainWebViewClient(final MainActivity activity) {
        this.activity = activity;
    }

    // Never overrides loading; every URL stays in the WebView
    private boolean handleUri(final Uri uri) {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return handleUri(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return handleUri(Uri.parse(url));
    }
}
