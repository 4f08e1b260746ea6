/*
 * Exercises VideoActivity reached from the home screen, with a local backend started before each
 * test. Each category becomes a tab and a pager fragment holding a RecyclerView of
 * OnlineVideoAdapter1 rows. The helpers poll until a page's adapter and its laid-out children both
 * show the expected count. Utils.song_url and Utils.video are static, so setUp and tearDown reset
 * them to keep one test's changes out of the next. The tests cover tab and page sync, search,
 * thumbnails, downloads into the hidden output folder, offline and server errors, the loading
 * dialog on early exit, and failed downloads.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import static amazing.mypic.lyricalvideostatusmaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.Utils;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/** Categories, lists, search and download against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    /**
     * Captured once at class load, so tearDown can restore the URL that tests point elsewhere.
     */
    private static final String URL = Utils.song_url;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.setOnline(true);
        // Clearing the static category list means each test starts with no categories held from
        // earlier.
        Utils.video.clear();
    }

    @After
    public void tearDown() {
        Utils.song_url = URL;
        Utils.video.clear();
    }

    /** Opens VideoActivity from the home screen. */
    static VideoActivity open() {
        // The home screen's video button queues an intent, and VideoActivity is built from that
        // intent so it gets whatever extras home sends.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_video).performClick();
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static RecyclerView page(VideoActivity a, int i) {
        // Returns null while the pager adapter or the fragment's view does not exist yet, so
        // pollers can call it early.
        View v = a.adapter == null ? null : a.adapter.getItem(i).getView();
        return v == null ? null : (RecyclerView) v.findViewById(R.id.rv_songs);
    }

    /** Waits until page i shows n rows. */
    static RecyclerView rows(final VideoActivity a, final int i, final int n) throws Exception {
        // Checking both item count and child count means the rows are bound and laid out before
        // cell() looks them up.
        waitFor(() -> page(a, i) != null && page(a, i).getAdapter() != null
                && page(a, i).getAdapter().getItemCount() == n && page(a, i).getChildCount() == n);
        return page(a, i);
    }

    /**
     * Only works for positions that currently have a view holder; otherwise the lookup returns
     * null and the chained call throws.
     */
    static View cell(RecyclerView rv, int pos, int id) {
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    static View error(VideoActivity a) {
        return a.adapter.getItem(0).getView().findViewById(R.id.tv_error);
    }

    static String title(RecyclerView rv, int pos) {
        return ((TextView) cell(rv, pos, R.id.tv_lyrics)).getText().toString();
    }

    @Test
    public void categoriesBecomeTabsAndPages() throws Exception {
        VideoActivity a = open();
        final RecyclerView tabs = a.findViewById(R.id.recycler_view);
        // Two categories give two tab views, and each tab is a TextView.
        waitFor(() -> tabs.getChildCount() == 2);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(a.adapter.getItem(1) instanceof VideoFragment);
        assertEquals("Love", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Switching pages clears the search text and hides the search bar, and the selected tab
        // follows the pager.
        a.findViewById(R.id.iv_search).performClick();
        ((EditText) a.findViewById(R.id.search)).setText("ro");
        pager.setCurrentItem(0);
        waitFor(() -> tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
        assertEquals("", ((EditText) a.findViewById(R.id.search)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.relative_search).getVisibility());

        // The request to the missing page fails, so the two pages here come from the category list
        // the first opening kept in Utils.video.
        Utils.song_url = "http://apps.example/missing.php";
        VideoActivity again = open();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void pageListsItsCategoryWithThumbs() throws Exception {
        final RecyclerView rv = rows(open(), 1, 2);
        assertEquals("heart", title(rv, 0));
        assertEquals("rose", title(rv, 1));
        // Thumbnails load in the background, so the drawable is polled for.
        waitFor(() -> ((ImageView) cell(rv, 1, R.id.iv_thumb)).getDrawable() != null);
    }

    @Test
    public void searchFiltersShownPage() throws Exception {
        VideoActivity a = open();
        RecyclerView rv = rows(a, 0, 2);
        // Filtering without publishing leaves both rows shown.
        TestSupport.filterWithoutPublishing(((OnlineVideoAdapter1) rv.getAdapter()).getFilter(), "SMI");
        assertEquals(2, rv.getAdapter().getItemCount());
        a.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_search).getVisibility());
        ((EditText) a.findViewById(R.id.search)).setText("SMI");
        rows(a, 0, 1);
        assertEquals("smile", title(rv, 0));
        // Closing the search bar brings back both rows.
        a.findViewById(R.id.iv_close).performClick();
        rows(a, 0, 2);
        assertEquals(View.GONE, a.findViewById(R.id.relative_search).getVisibility());
    }

    @Test
    public void downloadStoresTemplateThenShowsUse() throws Exception {
        VideoActivity a = open();
        RecyclerView rv = rows(a, 0, 2);
        // A finished download shows the use button, hides the progress and leaves a whole-number
        // percentage above zero.
        cell(rv, 0, R.id.iv_down).performClick();
        final View use = cell(rv, 0, R.id.btn_use);
        waitFor(() -> use.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(rv, 0, R.id.relative_progress).getVisibility());
        assertTrue(((TextView) cell(rv, 0, R.id.tv_per)).getText().toString().matches("[1-9]\\d*%"));
        File dir = new File(AppHelper.getHideOutputPath(a), "buddies");
        // The stored video must have the same byte size as the source template.
        assertEquals(new File("stubs/data/lyrical/videos/Friendship/buddies.mp4").length(), new File(dir, "buddies.mp4").length());
        assertTrue(new File(dir, "mask_buddies.webp").length() > 0 && new File(dir, "frame_buddies.webp").length() > 0);

        // On reopening, the first row shows use at once because its files exist, while the second
        // still offers download.
        rv = rows(open(), 0, 2);
        assertEquals(View.VISIBLE, cell(rv, 0, R.id.btn_use).getVisibility());
        assertEquals(View.VISIBLE, cell(rv, 1, R.id.iv_down).getVisibility());
    }

    @Test
    public void offlineOrServerErrorShowsToastOrErrorView() throws Exception {
        // Offline with no categories held, no pager adapter is made and a toast shows. With one
        // category held, the page is built but shows its error view.
        TestSupport.setOnline(false);
        assertNull(open().adapter);
        assertEquals("No Internet Connection. Please try again..", ShadowToast.getTextOfLatestToast());
        Utils.video.add(new Video("Love", "lyrical/videos/Love.json", "", true));
        assertEquals(View.VISIBLE, error(open()).getVisibility());

        TestSupport.setOnline(true);
        // Online, but the list request fails, so the held category's page shows its error view.
        Utils.song_url = "http://apps.example/missing.php";
        final View error = error(open());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // With no categories held, the failed category request gives a "Network Error" toast and
        // no adapter.
        Utils.video.clear();
        final VideoActivity a = open();
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.adapter);
    }

    @Test
    public void postNamesWithoutDotShowAndABrokenOffDownloadLeavesNoFile() throws Exception {
        String odd = TestSupport.oddServer();
        // A post name without a dot still shows, here as the row title "Love".
        Utils.song_url = odd + "/videos.php";
        VideoActivity a = open();
        RecyclerView rv = rows(a, 0, 1);
        assertEquals("Love", title(rv, 0));
        // Swaps in a single row whose download the server cuts off partway.
        rv.setAdapter(new OnlineVideoAdapter1(a, new ArrayList<>(Arrays.asList(
                new Video("cut", odd + "/v/cut.mp4", "", true)))));
        rows(a, 0, 1);
        final View down = cell(rv, 0, R.id.iv_down);
        down.performClick();
        waitFor(() -> down.getVisibility() == View.VISIBLE);
        assertTrue(new File(AppHelper.getHideOutputPath(a), "cut/mask_cut.webp").exists());
        assertFalse(new File(AppHelper.getHideOutputPath(a), "cut/cut.mp4").exists());
    }

    @Test
    public void leavingWhileAListLoadsClosesItsDialog() throws Exception {
        // Runs twice, first with no categories held and then with one. The tasks are held so the
        // loading dialog is still up when the activity is destroyed, and destroy must dismiss it.
        // The held tasks are then released and the looper idled so they finish after the activity
        // is gone. The category added at the end makes the second pass take the held-category
        // path.
        for (int cached = 0; cached < 2; cached++) {
            Semaphore gate = TestSupport.holdAsyncTasks();
            ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            c.destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.runHeldAsyncTasks(gate);
            shadowOf(Looper.getMainLooper()).idle();
            Utils.video.add(new Video("Love", "lyrical/videos/Love.json", "", true));
        }
    }

    @Test
    public void downloadOfMissingTemplateOrOfflineFails() throws Exception {
        VideoActivity a = open();
        RecyclerView rv = rows(a, 0, 2);
        // A template missing from the server ends with the icon back, an "Internet Error" toast
        // and no use button.
        rv.setAdapter(new OnlineVideoAdapter1(a, new ArrayList<>(Arrays.asList(
                new Video("ghost", "http://apps.example/lyrical/videos/Love/ghost.mp4", "", true)))));
        rows(a, 0, 1);
        final View down = cell(rv, 0, R.id.iv_down);
        down.performClick();
        waitFor(() -> down.getVisibility() == View.VISIBLE);
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cell(rv, 0, R.id.btn_use).getVisibility());
        // Offline, a tap fails at once: a toast shows, the icon stays and no progress appears.
        TestSupport.setOnline(false);
        down.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals(View.GONE, cell(rv, 0, R.id.relative_progress).getVisibility());
    }
}
