/*
 * Checks WebActivity's WebView wiring through Robolectric's ShadowWebView. The start helper's
 * intent is turned into an activity, and the test then calls the installed WebViewClient,
 * WebChromeClient and DownloadListener directly, as the WebView would. The first test covers the
 * headers sent with a load, the title shown when a page finishes, back navigation through page
 * history, downloads handed to another app, and both file-chooser callbacks. The second test
 * checks that the identifying headers go only to the app's own hosts.
 */
package com.synenex.dudustory.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.synenex.dudustory.App;
import com.synenex.dudustory.R;
import com.synenex.dudustory.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity start(String url, String title) {
        WebActivity.Companion.start(App.getApplication(), url, title);
        // WebActivity's start only records an intent on the application; building the activity
        // from that intent makes its extras reach onCreate.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(App.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pageLoadsWithHeadersTitleHistoryDownloadsAndFiles() {
        WebActivity web = start("https://www.alpha-host.example/help", "帮助");
        WebView view = web.getMWebView();
        ShadowWebView page = shadowOf(view);
        assertEquals("https://www.alpha-host.example/help", page.getLastLoadedUrl());
        // The first load carries the device id and the api key from resources as extra headers.
        assertEquals(DeviceUtils.getDeviceId(web), page.getLastAdditionalHttpHeaders().get("device-key"));
        assertEquals(web.getString(R.string.api_key), page.getLastAdditionalHttpHeaders().get("api-key"));
        // Robolectric never calls onPageFinished itself, so the test calls it here to let the
        // activity set its title.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertEquals("帮助", web.getTitleView().getText().toString());

        // With two history entries the WebView has a page to go back to, so the first back press
        // steps back in the page instead of closing; the second press finishes the activity.
        page.pushEntryToHistory("https://www.alpha-host.example/help");
        page.pushEntryToHistory("https://www.alpha-host.example/help/2");
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // The download URL is opened with an ACTION_VIEW intent instead of being fetched by the
        // WebView.
        page.getDownloadListener().onDownloadStart("https://cdn.example/a.apk", "", "", "", 1);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://cdn.example/a.apk", download.getDataString());

        Uri[] chosen = new Uri[1];
        // This is the older file-chooser callback: the activity starts a picker for a result, and
        // the Uri in the result intent's data is passed to the callback.
        page.getWebChromeClient().openFileChooser(uri -> chosen[0] = uri, "", "");
        Uri file = Uri.parse("content://files/1");
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0]);
        // the page's file input: images are offered, and a cancelled pick answers null
        Uri[][] picked = {new Uri[0]};
        // Only the accept types matter here; because createIntent returns null, the activity must
        // build its own picker intent.
        page.getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps the actual pick intent, and the wrapped
        // intent's type comes from the accept type.
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void headersOnlyForOwnHostsAndPageTitleWhenNoneGiven() {
        WebActivity web = start("https://gamma-host.example/", "");
        WebView view = web.getMWebView();
        ShadowWebView page = shadowOf(view);
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        // With an empty title, the WebView's own page title is shown instead.
        assertEquals(view.getTitle(), web.getTitleView().getText().toString());
        String[] urls = {"http://api.beta-host.example/a", "https://xalpha-host.example/",
                "https://alpha-host.example.evil.example/", "https://evil.example/alpha-host.example"};
        for (int i = 0; i < urls.length; i++) {
            page.getWebViewClient().shouldOverrideUrlLoading(view, urls[i]);
            assertEquals(urls[i], page.getLastLoadedUrl());
            // Every URL still loads, but only the http subdomain of the app's host gets the
            // api-key header; a prefixed host, a look-alike domain suffix and the host name placed
            // in a path each load without it.
            assertEquals(urls[i], i < 1, page.getLastAdditionalHttpHeaders().containsKey("api-key"));
        }
    }
}
