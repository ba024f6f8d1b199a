/*
 * Tests CategoryActivity end to end against the stub server. A route URI resolves to the activity,
 * and its grid fills with a first page of 20 albums. Scrolling to the end loads further pages
 * until one comes back empty, and an unknown category shows the server's message. Request counts
 * on the stub show exactly how many pages were fetched. AlbumAdapter is also checked on its own,
 * with MainActivityTest's helpers building albums and describing its rows.
 */
package com.synenex.dudustory.ui.category;

import static com.synenex.dudustory.ui.home.MainActivityTest.albums;
import static com.synenex.dudustory.ui.home.MainActivityTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.github.mzule.activityrouter.router.Routers;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    @Test
    public void routeOpensCategoryAndPagesOnScroll() {
        AndroidHost.startServices();
        Application app = RuntimeEnvironment.getApplication();
        // The title parameter is percent-encoded UTF-8; the activity shows it decoded, as the next
        // assertion checks.
        Intent route = Routers.resolve(app, "dudustory://category/4?title=%E7%9D%A1%E5%89%8D%E6%95%85%E4%BA%8B");
        // The stub keeps counting across tests, so the later request checks are relative to this
        // baseline.
        int requests = server.requestCount("GET categories/4/albums");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, route).setup().get();
        assertEquals("睡前故事", category.getTitleView().getText().toString());
        AlbumAdapter adapter = category.getAdapter();
        assertTrue(AndroidHost.waitUntil(() -> adapter.getAlbums().size() == 20, 10000));
        assertEquals(11, adapter.getItemCount()); // ten rows of two and the footer

        // Scrolling near the end fetches the next page (2 more), then an empty page ends loading.
        for (int page = 0; page < 2; page++) {
            AndroidHost.settle(200);
            // A scroll far beyond the content reaches the end of the list, which starts loading
            // the next page.
            category.getRecyclerView().scrollBy(0, 100000);
            assertTrue(AndroidHost.waitUntil(() -> !category.getInLoadingMore(), 10000));
        }
        assertEquals(22, adapter.getAlbums().size());
        assertTrue(category.isReachEnd());
        // Three fetches: the first page of 20, the page of 2, and the empty page that sets the end
        // flag.
        assertEquals(requests + 3, server.requestCount("GET categories/4/albums"));
        category.getRecyclerView().scrollBy(0, -300);
        category.getRecyclerView().scrollBy(0, 300);
        AndroidHost.settle(300);
        // Once the end is reached, scrolling back and forth again sends no further request.
        assertEquals(requests + 3, server.requestCount("GET categories/4/albums"));

        category.getBack().performClick();
        assertTrue(category.isFinishing());
    }

    @Test
    public void unknownCategoryShowsTheServerMessage() {
        CategoryActivity.Companion.start(RuntimeEnvironment.getApplication(), 99, "无");
        Intent intent = org.robolectric.Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The toast text comes from the server's error answer for category 99.
        assertTrue(AndroidHost.waitUntil(() -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(category.getInLoadingMore()); // a later scroll may load again
        assertFalse(category.isFinishing());
        assertEquals(0, category.getAdapter().getAlbums().size());
    }

    @Test
    public void albumsGoTwoARow() {
        AlbumAdapter adapter = new AlbumAdapter("category", RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("View"), describe(adapter));
        adapter.setAlbums(albums("A", "B", "C"));
        // Albums are paired in order into rows; an odd album leaves the right cell empty, and the
        // footer, described as View, stays last even when there are no albums.
        assertEquals(Arrays.asList("A|B", "C|", "View"), describe(adapter));
        adapter.addAlbums(albums("D", "E"));
        // Added albums continue the pairing, so D fills C's empty cell instead of starting a new
        // row.
        assertEquals(Arrays.asList("A|B", "C|D", "E|", "View"), describe(adapter));
    }
}
