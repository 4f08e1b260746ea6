package amazing.mypic.lyricalvideostatusmaker.online_videos;

import static org.junit.Assert.assertEquals;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.model.Video;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** OnlineVideoAdapter: video rows with a native ad as every third row. */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoAdapterTest {
    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    @Test
    public void everyThirdRowIsANativeAd() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Video> videos = new ArrayList<>();
        for (String name : new String[]{"heart", "rose", "smile"}) {
            videos.add(new Video(name, "http://apps.example/lyrical/videos/Love/" + name + ".mp4", "", true));
        }
        OnlineVideoAdapter adapter = new OnlineVideoAdapter(app, videos, new NativeAdsManager(app, "native", 5));
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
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
}
