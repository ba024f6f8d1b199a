/*
 * Tests link handling. parseTargetUrl opens http links in WebActivity, dudustory links through
 * Routers with path and query values as String extras, and market links as ACTION_VIEW; unmatched
 * dudustory links and download links start nothing. getTypeOfUrl classifies by scheme, and
 * ImageDisplayer adds the file scheme to a local path only once.
 */
package com.synenex.dudustory.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.synenex.dudustory.App;
import com.synenex.dudustory.ui.WebActivity;
import com.synenex.dudustory.ui.category.CategoryActivity;
import com.synenex.dudustory.ui.detail.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * A new Activity serves as the context, and the started intent is read from the application's
     * queue; it returns null when the link started nothing.
     */
    private static Intent open(String link) {
        Utility.parseTargetUrl(Robolectric.buildActivity(Activity.class).setup().get(), link);
        return shadowOf(App.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() {
        Intent web = open("https://www.alpha-host.example/help");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.alpha-host.example/help", web.getStringExtra(WebActivity.Companion.getLAUNCH_URL()));
        // The path value 2 becomes categoryId and the query parameter title becomes an extra of
        // the same name.
        Intent category = open("dudustory://category/2?title=国学经典");
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("categoryId"));
        assertEquals("国学经典", category.getStringExtra("title"));
        Intent album = open("dudustory://albums/3");
        assertEquals(DetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("3", album.getStringExtra("albumId"));
        Intent market = open("market://details?id=com.synenex.dudustory");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.synenex.dudustory", market.getDataString());
        // No route matches this link, so nothing starts.
        assertNull(open("dudustory://empty"));
        assertNull(open("download://files/a.apk"));
    }

    @Test
    public void urlTypes() {
        // A null url and an unknown scheme both give NULL_TYPE; the url is passed as the assertion
        // message so a failure names the case.
        String[] urls = {null, "ftp://a", "https://a", "download://a", "dudustory://empty", "market://a"};
        int[] types = {Utility.NULL_TYPE, Utility.NULL_TYPE, Utility.HTTP_TYPE,
                Utility.DOWNLOAD_TYPE, Utility.ROUTER_TYPE, Utility.MARKET_TYPE};
        for (int i = 0; i < urls.length; i++) assertEquals(urls[i], types[i], Utility.getTypeOfUrl(urls[i]));
    }

    @Test
    public void localImagePathsGetTheFileSchemeOnce() {
        assertEquals("file:///sdcard/a.png", ImageDisplayer.formatUrl("/sdcard/a.png", 0, 0));
        assertEquals("file:///sdcard/a.png", ImageDisplayer.formatUrl("file:///sdcard/a.png", 0, 0));
    }
}
