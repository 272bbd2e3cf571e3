/*
 * WebViewClient for the banner that takes over every navigation the page starts.
 */
package com.fentalix.dsp.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link tapped in the banner reports the click and opens the offer's click address outside.
 */
class InterceptingWebViewClient extends WebViewClient {
    private final BannerWebview view;

    InterceptingWebViewClient(BannerWebview view) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The click is reported before the app hands off to another activity.
        view.reportClick();
        // The URL the page asked for is ignored; the offer's clickUrl is opened instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.offer.clickUrl));
        // NEW_TASK lets startActivity work when view.context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.context.startActivity(intent);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}
