/*
 * Tests the My creations screen, reached from the home button, together with the player it opens
 * for share and delete. Each test serves the stub data, marks the network online and empties the
 * app's output folder. It then copies stub templates into the folder under chosen names and
 * modification times. The HostScanner shadow makes media scans call back with a content Uri, which
 * the share intent must carry. One test holds back AsyncTasks to check what a tap does while a
 * reload's results are not yet shown.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

/** My creations, share and delete, with their ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationActivityTest.HostScanner.class)
public class MyCreationActivityTest {
    /**
     * The rule waits for the list loads, ad loads and posted main-looper work to finish before the
     * next test starts.
     */
    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    /** Robolectric's scanner only records paths; the host's also reports each file's media Uri. */
    @Implements(MediaScannerConnection.class)
    public static class HostScanner extends ShadowMediaScannerConnection {
        /**
         * Set on every scan and read by the share test. Because it is static, it keeps the Uri
         * from the latest scan across tests.
         */
        static Uri uri;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            // Calling Robolectric's version first keeps the scanned paths recorded for
            // getSavedPaths.
            ShadowMediaScannerConnection.scanFile(context, paths, types, listener);
            // Every scan reports the same Uri: row id 7 under the external video table.
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
            // The listener runs at once, before scanFile returns, and is told only about the first
            // path.
            listener.onScanCompleted(paths[0], uri);
        }
    }

    /**
     * The app's output folder. setUp empties it, and each test fills it with the videos it needs.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.setOnline(true);
        dir = new File(AppHelper.getOutputPath(RuntimeEnvironment.getApplication()));
        // listFiles returns null when the folder does not exist, and the loop would then throw;
        // the app's output path is expected to exist already.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private File video(String name, String template, long time) throws Exception {
        File f = new File(dir, name);
        Files.copy(new File("stubs/data/lyrical/videos/" + template).toPath(), f.toPath());
        // The modification time sets each video's place in the list, newest first; for example,
        // 2000000 comes before 1000000.
        f.setLastModified(time);
        return f;
    }

    /** Home -> My creations, once its list has loaded. */
    private ActivityController<MyCreationActivity> creations() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_creation).performClick();
        ActivityController<MyCreationActivity> c = Robolectric.buildActivity(MyCreationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        View progress = c.get().findViewById(R.id.progress_bar);
        // The progress bar going GONE shows the load has finished, whether it found videos or not.
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        return c;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the first row and opens the player it starts. */
    private static Intent tapFirst(MyCreationActivity a) throws Exception {
        // Rows are attached only after the main looper has delivered the load, so the looper runs
        // until at least one row exists.
        TestSupport.waitFor(() -> list(a).getChildCount() > 0);
        list(a).getChildAt(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsVideosNewestFirstAndPlaysTappedOne() throws Exception {
        video("old.mp4", "Love/heart.mp4", 1000000);
        File newer = video("new.mp4", "Friendship/smile.mp4", 2000000);
        // A file without the .mp4 extension is put among the videos, and the list must still count
        // only two.
        new File(dir, "notes.txt").createNewFile();
        ActivityController<MyCreationActivity> c = creations();
        MyCreationActivity a = c.get();
        TestSupport.waitFor(() -> list(a).getChildCount() == 2);
        assertEquals("new.mp4", text(list(a).getChildAt(0), R.id.tv_lyrics));
        // The size label comes from the length of the copied template file, so it changes if the
        // stub data changes.
        assertEquals("14.7 KB", text(list(a).getChildAt(0), R.id.tv_size));
        assertEquals("old.mp4", text(list(a).getChildAt(1), R.id.tv_lyrics));
        assertEquals("45.5 KB", text(list(a).getChildAt(1), R.id.tv_size));
        ViewGroup banner = a.findViewById(R.id.banner_container);
        assertEquals(1, ((ViewGroup) banner.getChildAt(0)).getChildCount());

        Intent play = tapFirst(a);
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("path"));
        // The "from" extra tells the player which screen opened it: "creation" here, and "edit"
        // after a render.
        assertEquals("creation", play.getStringExtra("from"));

        video("newest.mp4", "Love/rose.mp4", 3000000);
        // A tap after the reload has read the files, before it shows them, opens the row shown.
        Semaphore gate = TestSupport.holdAsyncTasks();
        c.pause().resume();
        // The reload's background work now runs, but its result is not delivered, because the main
        // looper is not run. The rows still show the old list.
        TestSupport.runHeldAsyncTasks(gate);
        list(a).getChildAt(0).performClick();
        // The tap opens new.mp4, the row on screen, not newest.mp4, which the reload has already
        // read but not yet shown.
        assertEquals(newer.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        TestSupport.waitFor(() -> list(a).getAdapter().getItemCount() == 3);
        // Once the looper delivers the reload, the list holds three videos and newest.mp4 moves to
        // the top.
        TestSupport.waitFor(() -> "newest.mp4".equals(text(list(a).getChildAt(0), R.id.tv_lyrics)));
    }

    @Test
    public void noVideosShowsError() throws Exception {
        // With an empty folder, the error text shows in place of the list.
        MyCreationActivity a = creations().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
    }

    @Test
    public void shareScansThenSendsTheVideo() throws Exception {
        File v = video("clip.mp4", "Love/rose.mp4", 1000000);
        VideoViewActivity p = Robolectric.buildActivity(VideoViewActivity.class, tapFirst(creations().get())).setup().get();
        p.findViewById(R.id.share).performClick();
        // Sharing first scans the video's path; the chooser then wraps an ACTION_SEND whose stream
        // is the Uri the scan reported.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(v.getAbsolutePath()));
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(HostScanner.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenDeletesAndLeavesThroughInterstitial() throws Exception {
        File v = video("clip.mp4", "Love/rose.mp4", 1000000);
        ActivityController<MyCreationActivity> c = creations();
        VideoViewActivity p = Robolectric.buildActivity(VideoViewActivity.class, tapFirst(c.get())).setup().get();
        View adTitle = p.findViewById(R.id.native_ad_title);
        // The player's native ad loads in the background, so the test waits for its title text.
        TestSupport.waitFor(() -> "Sample Advertiser".equals(((TextView) adTitle).getText().toString()));

        p.findViewById(R.id.delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.iv_no).performClick();
        // No closes the dialog and leaves the file and the player as they were.
        assertFalse(ask.isShowing());
        assertTrue(v.exists());
        assertFalse(p.isFinishing());

        p.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_yes).performClick();
        assertFalse(v.exists());
        assertEquals("Video Deleted Successfully..", ShadowToast.getTextOfLatestToast());
        // After Yes, the file is gone and the toast has shown, but the player is still open. It
        // finishes only once the main looper runs the posted step that leaves through the
        // interstitial.
        assertFalse(p.isFinishing());
        TestSupport.waitFor(p::isFinishing);

        c.pause().resume();
        // On resume the creations screen reloads, finds no videos and shows the error text.
        TestSupport.waitFor(() -> c.get().findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }
}
