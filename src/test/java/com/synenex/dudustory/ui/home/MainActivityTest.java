/*
 * Robolectric tests of the home screen. Each test starts the app's services against one stub API
 * server, builds MainActivity, and waits until its adapter holds banners, categories, audios and
 * albums. It then checks what each section shows and which activity each click starts. Started
 * activities are read one at a time from the application's queue through next(), so the queue is
 * drained before the clicks are checked. Payment.configs and the Preferences singleton are static
 * state that persists between tests, so each test sets or clears them first. describe() renders an
 * adapter row by row without a window, so the row layout can be checked for any mix of sections.
 */
package com.synenex.dudustory.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synenex.dudustory.Preferences;
import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.data.Banner;
import com.synenex.dudustory.data.Category;
import com.synenex.dudustory.data.Payment;
import com.synenex.dudustory.event.AudioPlayStatusEvent;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;
import com.synenex.dudustory.ui.WebActivity;
import com.synenex.dudustory.ui.category.CategoryActivity;
import com.synenex.dudustory.ui.detail.DetailActivity;
import com.synenex.dudustory.ui.promotion.CodeActivity;
import com.synenex.dudustory.ui.promotion.PromotionActivity;
import com.synenex.dudustory.utils.Constants;
import com.synenex.dudustory.views.AlbumRow;
import com.synenex.dudustory.views.AlbumView;
import com.synenex.dudustory.views.RecommendItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tall 1400dp screen lets the home list lay out all its rows as child views at once; rows()
 * only finds rows that are currently children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainActivityTest {

    /**
     * One server serves the whole class; requestCount on it tells whether a launch fetched again.
     */
    private static ApiStubServer server;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    /**
     * Each call removes one intent from the application's record of started activities and returns
     * null once none are left.
     */
    private static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Starts the services, builds and sets up MainActivity, then polls for up to 10000 ms until
     * every adapter section and Payment.configs are filled; the assertion fails the test on
     * timeout.
     */
    private static MainActivity home() {
        AndroidHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainAdapter a = main.getAdapter();
        assertTrue(AndroidHost.waitUntil(() -> a.getBanners().size() > 0 && a.getCategories().size() > 0
                && a.getAudios().size() > 0 && a.getAlbums().size() > 0 && Payment.configs != null, 10000));
        return main;
    }

    @Test
    public void homeShowsSectionsAndOpensWhatIsClicked() {
        Application app = RuntimeEnvironment.getApplication();
        // Marking the promotion as received keeps this launch from fetching and starting
        // PromotionActivity, as the next test shows.
        Preferences.getPreferences(app).receivePromotion();
        // Cleared so that the wait in home() proves this launch loaded the configs again.
        Payment.configs = null;

        MainActivity main = home();
        MainAdapter a = main.getAdapter();
        assertEquals(3, Payment.configs.size());
        // Item 3 is the fourth category; clicking it later sends categoryId "4".
        assertEquals("睡前故事", a.getRecommendGridView().getItems().get(3).getText().getText().toString());
        // Gives the horizontal list time to lay out, so child 0 exists before it is read.
        AndroidHost.settle(300);
        RecyclerView audioList = a.getHorizonScrollRecommedView().getRecyclerView();
        RecommendItemView first = (RecommendItemView) audioList.getChildAt(0);
        assertEquals("小兔子乖乖", first.getText().getText().toString());
        for (boolean playing : new boolean[]{true, false, true}) { // play, pause, resume
            EventBus.getDefault().post(new AudioPlayStatusEvent(0, 60000, playing, first.getAudio()));
        }
        // After play, pause and resume the item animates again, so the last status posted decides
        // the state.
        assertTrue(first.isAnimationRunning());
        List<AlbumRow> rows = rows(main.getRecyclerView());
        assertEquals(3, rows.size()); // six albums, two a row
        assertEquals("三字经", rows.get(0).getAlbums().get(0).getTitle().getText().toString());
        assertEquals("小兔子乖乖", rows.get(0).getAlbums().get(1).getTitle().getText().toString());
        while (next() != null) ;

        // The queue was drained just above, so each click's intent is the next one read.
        ViewGroup pages = a.getBannerView().getViewPager();
        Set<String> opened = new HashSet<>();
        // Each banner page starts one activity; a set is compared so page order does not matter,
        // and three distinct targets are expected.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            opened.add(target(next()));
        }
        assertEquals(new HashSet<>(Arrays.asList(WebActivity.class.getName(), CategoryActivity.class.getName(),
                DetailActivity.class.getName())), opened);

        a.getRecommendGridView().getItems().get(3).performClick();
        Intent category = next();
        assertEquals(CategoryActivity.class.getName(), target(category));
        // The category id travels as a String extra, not an int.
        assertEquals("4", category.getStringExtra("categoryId"));
        assertEquals("睡前故事", category.getStringExtra("title"));

        rows.get(0).getAlbums().get(1).performClick();
        // The album in slot 1 of the first row has id 1 and is passed whole as a Serializable
        // extra.
        assertEquals(1, ((Album) next().getSerializableExtra(DetailActivity.Companion.getPARAM_ALBUM())).id);

        audioList.getChildAt(0).performClick();
        Intent audio = next();
        assertEquals(101, ((Audio) audio.getSerializableExtra(DetailActivity.Companion.getPARAM_AUDIO())).id);
        // Clicking an audio opens its detail screen with auto-start on, so playback begins there.
        assertTrue(audio.getBooleanExtra(DetailActivity.Companion.getPARAM_AUTO_START(), false));

        main.getFeedback().performClick();
        assertEquals(Constants.Companion.getFEEDBACK_URL(), next().getStringExtra(WebActivity.Companion.getLAUNCH_URL()));

        assertEquals(View.VISIBLE, main.getCode().getVisibility());
        main.getCode().performClick();
        assertEquals(CodeActivity.class.getName(), target(next()));
    }

    @Test
    public void firstLaunchShowsPromotionOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cached instance is a private static field; nulling it makes getPreferences rebuild
        // from storage, as on a fresh install.
        Field singleton = Preferences.class.getDeclaredField("sPreferences");
        singleton.setAccessible(true);
        singleton.set(null, null); // a fresh install: the promotion flag is unset
        assertFalse(Preferences.getPreferences(app).isReceivePromotion());

        home();
        Intent promotion;
        while ((promotion = next()) != null && !target(promotion).equals(PromotionActivity.class.getName())) ;
        // The loop above skipped other intents until PromotionActivity or the end. If the
        // promotion had not started yet, the test waits for the flag to be set and then takes the
        // next intent.
        if (promotion == null) {
            assertTrue(AndroidHost.waitUntil(() -> Preferences.getPreferences(app).isReceivePromotion(), 10000));
            promotion = next();
        }
        assertEquals(PromotionActivity.class.getName(), target(promotion));
        assertTrue(Preferences.getPreferences(app).isReceivePromotion());

        PromotionActivity shown = Robolectric.buildActivity(PromotionActivity.class, promotion).setup().get();
        // The title sums the prices of the albums in the intent; the stub's promotion albums total
        // 52.40 yuan.
        assertEquals("恭喜您获得价值52.40元的限时免费专辑", text(shown, R.id.title));
        assertEquals("三字经", text(shown, R.id.album_text_1));
        assertEquals("数字儿歌", text(shown, R.id.album_text_4));
        shown.findViewById(R.id.submit).performClick();
        assertTrue(shown.isFinishing());
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        // A whole-yuan total has no decimals.
        ArrayList<Album> one = new ArrayList<>(albums("三字经"));
        // Prices are in fen: 1200 shows as 12.
        one.get(0).price = 1200;
        Intent single = new Intent(app, PromotionActivity.class).putExtra(PromotionActivity.PARAM_ALBUMS, one);
        assertEquals("恭喜您获得价值12元的限时免费专辑",
                text(Robolectric.buildActivity(PromotionActivity.class, single).setup().get(), R.id.title));

        // A second launch with the flag already set must send no new batch_show request and start
        // no PromotionActivity.
        int fetched = server.requestCount("GET albums/batch_show");
        home();
        // Gives any late fetch time to happen before the count is compared.
        AndroidHost.settle(500);
        assertEquals(fetched, server.requestCount("GET albums/batch_show"));
        for (Intent i; (i = next()) != null; ) assertFalse(target(i).equals(PromotionActivity.class.getName()));
    }

    @Test
    public void homeRowsFollowTheSectionsPresent() {
        Application app = RuntimeEnvironment.getApplication();
        MainAdapter a = new MainAdapter(app);
        assertEquals(Arrays.asList("View"), describe(a)); // nothing loaded: the footer only

        Category category = new Category();
        category.name = "儿歌";
        a.setCategories(Arrays.asList(category));
        a.setAlbums(albums("A", "B", "C", "D", "E"));
        // With categories present, the grid and the album title come first. Five albums make three
        // rows of two, the last with an empty slot ("E|"), and the footer View comes last.
        assertEquals(Arrays.asList("CategoryGridView", "AlbumTitleView", "A|B", "C|D", "E|", "View"), describe(a));

        // A banner adds BannerView, an empty category list drops the grid, and an audio adds the
        // horizontal recommend row.
        a.setBanners(Arrays.asList(new Banner()));
        a.setCategories(new ArrayList<>());
        Audio audio = new Audio();
        audio.name = "人之初";
        a.setAudios(Arrays.asList(audio));
        a.setAlbums(albums("A", "B", "C"));
        assertEquals(Arrays.asList("BannerView", "HorizonScrollRecommedView", "AlbumTitleView", "A|B", "C|", "View"),
                describe(a));
    }

    /**
     * Albums with only a name set, enough to feed the adapter or a PromotionActivity intent.
     */
    public static List<Album> albums(String... names) {
        List<Album> albums = new ArrayList<>();
        for (String name : names) {
            Album album = new Album();
            album.name = name;
            albums.add(album);
        }
        return albums;
    }

    /** Each row as the adapter makes and binds it: an album row as its two slots, else its view class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> describe(RecyclerView.Adapter adapter) {
        // The detached RecyclerView only serves as the parent for onCreateViewHolder; nothing is
        // attached to a window.
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(p));
            adapter.onBindViewHolder(holder, p);
            // An album row always has two slots; a hidden slot reads as "", so an odd album count
            // ends in "X|".
            if (holder.itemView instanceof AlbumRow) {
                List<AlbumView> slots = ((AlbumRow) holder.itemView).getAlbums();
                rows.add(slot(slots.get(0)) + "|" + slot(slots.get(1)));
            } else {
                rows.add(holder.itemView.getClass().getSimpleName());
            }
        }
        return rows;
    }

    private static String slot(AlbumView view) {
        return view.getVisibility() == View.VISIBLE ? view.getTitle().getText().toString() : "";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects only the album rows that are current children of the list, skipping the other
     * section views.
     */
    private static List<AlbumRow> rows(ViewGroup list) {
        List<AlbumRow> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AlbumRow) rows.add((AlbumRow) list.getChildAt(i));
        }
        return rows;
    }
}
