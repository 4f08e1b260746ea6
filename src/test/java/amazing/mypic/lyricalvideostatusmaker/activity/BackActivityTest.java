/*
 * Tests the exit screen that Back on the home screen opens. Each test first serves the stub data
 * on port 80 and marks the network online. The rule lets the background loads and icon loads
 * finish before the test ends. The tests cover the exit prompt, the banner, the grid of promoted
 * apps and its store links. They also check that installed packages are dropped on open and on
 * resume, that Yes and No finish the screen, and that the offline case shows a toast. A separate
 * test checks that both promotion adapters reuse a row view correctly.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.apppromotion.AppPromotionAdapter;
import amazing.mypic.lyricalvideostatusmaker.apppromotion.AppPromotionAdapter2;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The exit screen with its banner and promoted apps. */
@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    /**
     * Each test gets a fresh Glide, and any AsyncTask, Glide or main-looper work still running
     * when the test ends must finish before the next test starts.
     */
    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    @Before
    public void setUp() throws Exception {
        // The server is bound once per run; later calls hit BindException, which startBackend
        // ignores, so calling it in every setUp is harmless.
        TestSupport.startBackend();
        TestSupport.setOnline(true);
    }

    /** Back on the home screen opens the exit screen. */
    private static ActivityController<BackActivity> open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        // The exit screen is built from the intent that Back recorded, so it gets exactly the
        // extras and component that MainActivity set.
        return Robolectric.buildActivity(BackActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering a PackageInfo with the shadow package manager is enough for the app's
        // installed-package checks to see the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String title(GridView grid, int row) {
        // The row index is a GridView child index, which equals the adapter position only while
        // every row fits on screen as a child.
        return ((TextView) grid.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void promotesAppsOpensStoreAndYesClosesTask() throws Exception {
        ActivityController<BackActivity> c = open();
        BackActivity a = c.get();
        assertEquals("Do you want to Exit?", ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
        ViewGroup banner = a.findViewById(R.id.banner_container);
        assertEquals(1, ((ViewGroup) banner.getChildAt(0)).getChildCount());

        GridView grid = a.findViewById(R.id.gridViewapps1);
        // The promoted-app list loads in the background, so the main looper runs until all three
        // rows are attached.
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_scroll1).getVisibility());
        assertEquals("CollageMaker", title(grid, 0));
        assertEquals("PhotoFrames", title(grid, 2));
        ImageView icon = grid.getChildAt(0).findViewById(R.id.icon);
        TestSupport.waitFor(() -> icon.getDrawable() != null);

        grid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.collagemaker",
                shadowOf(a).getNextStartedActivity().getDataString());

        install("com.example.collagemaker");
        // Pausing and resuming makes the screen read the list again, now without the installed
        // package. MusicPlayer moves up to the first row, which shows that the listed order is
        // CollageMaker, MusicPlayer, PhotoFrames.
        c.pause().resume();
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("MusicPlayer", title(grid, 0));

        a.findViewById(R.id.iv_yes).performClick();
        assertTrue(a.isFinishing());
        c.destroy();
        // Destroying the activity empties the banner container's inner view.
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
    }

    @Test
    public void titleWithoutExtensionShowsWholeInAReusedRow() {
        // A bare Activity is enough as the context for the adapters.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The first entry has a package, a title and an extension. The second entry has no dot
        // after its title, which is the case under test.
        ArrayList<String> entries = new ArrayList<>(Arrays.asList("com.example.one_First.png", "com.example.two_Second"));
        for (BaseAdapter adapter : new BaseAdapter[]{new AppPromotionAdapter(a, entries, "p"), new AppPromotionAdapter2(a, entries, "p")}) {
            View row = adapter.getView(0, null, null);
            // Position 1 is bound into the view made for position 0, so the test also checks that
            // no text from the earlier row is left behind.
            adapter.getView(1, row, null);
            assertEquals("Second", ((TextView) row.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void installedAppsLeftOutNoGoesBackOfflineToasts() throws Exception {
        // The package is installed before the screen opens, so the first load must already leave
        // it out: two rows remain, and PhotoFrames moves to index 1.
        install("com.example.musicplayer");
        BackActivity a = open().get();
        GridView grid = a.findViewById(R.id.gridViewapps1);
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("PhotoFrames", title(grid, 1));
        a.findViewById(R.id.iv_no).performClick();
        assertTrue(a.isFinishing());

        TestSupport.setOnline(false);
        // With no active network, opening the screen shows a toast and hides the promotion scroll,
        // while the grid view is still present.
        BackActivity off = open().get();
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, off.findViewById(R.id.add_scroll1).getVisibility());
        assertNotNull(off.findViewById(R.id.gridViewapps1));
    }
}
