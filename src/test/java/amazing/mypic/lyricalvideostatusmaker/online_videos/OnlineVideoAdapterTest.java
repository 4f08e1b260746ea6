/*
 * Tests OnlineVideoAdapter on its own by creating and binding view holders by hand for chosen
 * positions. Rows are built from video names under a base URL, and the adapter gets a
 * NativeAdsManager that supplies the ad rows. The tests check where ads fall among three videos,
 * how the item count follows published filter results, and how the download button copes with an
 * offline tap, a download the server cuts short, and the row being recycled mid-download. The
 * background-work rule applies to every test.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** OnlineVideoAdapter: video rows with a native ad as every third row, filtered, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoAdapterTest {
    private static final String LOVE = "http://apps.example/lyrical/videos/Love";

    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    /**
     * Each name becomes a video at base/name.mp4; the other Video fields are the same for all
     * rows.
     */
    private static OnlineVideoAdapter adapter(Context context, String base, String... names) {
        ArrayList<Video> videos = new ArrayList<>();
        for (String name : names) {
            videos.add(new Video(name, base + "/" + name + ".mp4", "", true));
        }
        return new OnlineVideoAdapter(context, videos, new NativeAdsManager(context, "native", 5));
    }

    private static RecyclerView parent(Context context) {
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        return parent;
    }

    /**
     * Does by hand what RecyclerView does for one row: pick the view type for the position, create
     * a holder of that type, then bind it.
     */
    private static RecyclerView.ViewHolder bound(OnlineVideoAdapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void everyThirdRowIsANativeAd() {
        Application app = RuntimeEnvironment.getApplication();
        // With three videos the adapter reports 4 rows: videos at 0, 1 and 3, and the ad at 2. The
        // ad row's title shows the advertiser name from the ad's test data.
        OnlineVideoAdapter adapter = adapter(app, LOVE, "heart", "rose", "smile");
        RecyclerView parent = parent(app);
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder holder = bound(adapter, parent, i);
            TextView title = holder.itemView.findViewById(i == 2 ? R.id.native_ad_title : R.id.tv_lyrics);
            shown[i] = title.getText().toString();
            if (i == 2) {
                assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.native_ad_call_to_action).getVisibility());
                assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.ad_choices_container)).getChildCount());
            }
        }
        assertEquals("heart rose Sample Advertiser smile", String.join(" ", shown));
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void adsCountOnlyInSlotsTheShownVideosLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Six videos count as 8 rows, which includes two ad slots.
        OnlineVideoAdapter adapter = adapter(app, LOVE, "heart", "rose", "smile", "hug", "kiss", "wave");
        bound(adapter, parent(app), 5);
        assertEquals(8, adapter.getItemCount());
        Filter filter = adapter.getFilter();
        // Filtering without publishing leaves the count at 8, so the count follows only the
        // published list.
        TestSupport.filterWithoutPublishing(filter, "rose");
        assertEquals(8, adapter.getItemCount());
        // Only "rose" matches, and with one video left no ad slot remains, so the count drops to
        // 1.
        filter.filter("rose");
        TestSupport.waitFor(() -> adapter.getItemCount() == 1);
    }

    @Test
    public void downloadRowSurvivesOfflineTapBrokenFileAndRecycling() throws Exception {
        // Offline, a tap leaves the download icon showing and the progress hidden.
        TestSupport.setOnline(false);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineVideoAdapter adapter = adapter(a, TestSupport.oddServer() + "/v", "cut");
        RecyclerView parent = parent(a);
        RecyclerView.ViewHolder row = bound(adapter, parent, 0);
        View down = row.itemView.findViewById(R.id.iv_down);
        down.performClick();
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.relative_progress).getVisibility());
        TestSupport.setOnline(true);
        down.performClick();
        // Puts the row into the recycled pool while its download runs, then expects the pool to
        // return no holder for the view type of position 1.
        parent.getRecycledViewPool().putRecycledView(row);
        assertNull(parent.getRecycledViewPool().getRecycledView(adapter.getItemViewType(1)));
        // When the download ends the icon is back. The mask image was stored, but the cut-off
        // video was not kept.
        TestSupport.waitFor(() -> down.getVisibility() == View.VISIBLE);
        assertTrue(new File(AppHelper.getHideOutputPath(a), "cut/mask_cut.webp").exists());
        assertFalse(new File(AppHelper.getHideOutputPath(a), "cut/cut.mp4").exists());
    }
}
