/*
 * Lists the videos found in the app's output folder and opens one in VideoViewActivity when
 * tapped, with a banner ad below. onCreate and every onResume start a LoadVideos task. Its
 * background step rebuilds the list with getVideoList and swaps it into the shared videos field
 * only when the number of files changed. onPostExecute then reverses it, builds a fresh
 * VideoAdapter and switches between the list and the error text. The banner is created once in
 * onCreate and destroyed in onDestroy.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.adapter.VideoAdapter;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.RVClickListener;
import amazing.mypic.lyricalvideostatusmaker.utils.RVGridSpacing;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends Activity {

    private Context mContext;
    private RelativeLayout relativeTop;
    private ImageView ivBack;
    private TextView tvTitle, tvError;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Written by LoadVideos.doInBackground and read on the main thread; loads replace it
     * wholesale, and the only in-place change is the reversal in onPostExecute.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    private AdView adView1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
//Facebook banner ad
        if (adView1 != null) {
            adView1.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_creation);

        mContext = this;

        // initViews must run before initData, because execute calls onPreExecute at once and that
        // uses progressBar.
        initViews();
        initData();
       initFBBanner();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Ui.setHeight(mContext, relativeTop, 130);
        Ui.setHeightWidth(mContext, ivBack, 130, 130);
    }

    private void initViews() {
        relativeTop = findViewById(R.id.relative_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        tvError = findViewById(R.id.tv_error);
        progressBar = findViewById(R.id.progress_bar);

        // A grid with one column acts as a vertical list; RVGridSpacing is given the same span
        // count of 1.
        GridLayoutManager manager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new RVGridSpacing(1, 0, true));
    }

    private void initData() {
        new LoadVideos().execute();
    }


    private class LoadVideos extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ArrayList<Video> creationVideos = getVideoList();
            // The comparison is by count only: the first load or any change in count returns true,
            // e.g. 3 files then 4 replaces the list, while 3 then 3 returns false and keeps the
            // current list and adapter. An empty folder on the first load also returns true.
            if (videos.isEmpty()) {
                videos = creationVideos;
                return true;
            } else if (videos.size() == creationVideos.size()) {
                return false;
            } else {
                videos = creationVideos;
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            super.onPostExecute(isLoaded);

            if (isLoaded) {
                if (videos.size() > 0) {
                    // Reversal is in place on the list the adapter will hold, so items appear in
                    // the reverse of FileHelper.loadFiles order; a later load with an unchanged
                    // count returns false and so does not reverse it again.
                    Collections.reverse(videos);
                    progressBar.setVisibility(View.GONE);
                    if (!videos.isEmpty()) {
                        tvError.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A later load replaces the videos field from its background thread, so
                        // taps read the list that this adapter shows.
                        final ArrayList<Video> shown = videos;
                        adapter = new VideoAdapter(mContext, videos, new RVClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent(mContext, VideoViewActivity.class);
                                intent.putExtra("path", shown.get(position).getPath());
                                intent.putExtra("from", "creation");
                                startActivity(intent);
                            }
                        });

                        recyclerView.setAdapter(adapter);
                    } else {
                        tvError.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty output folder shows the error text instead of the list.
                    tvError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // Hidden on every path, including when the list was left unchanged.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one Video per path from FileHelper.loadFiles, in that order; the size is the byte
     * length as a decimal string, e.g. "2048" for a 2048-byte file, and the last argument is
     * always false.
     */
    private ArrayList<Video> getVideoList() {
        ArrayList<Video> list = new ArrayList<>();
        String path = AppHelper.getOutputPath(mContext);

        ArrayList<String> filePaths = FileHelper.loadFiles(path);
        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            File file = new File(filePath);

            String name = file.getName();
            String size = file.length() + "";

            list.add(new Video(name, filePath, size, false));
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first open starts two loads; the second
        // returns false unless the folder is empty or its file count changed in between.
        initData();
    }
/**
 * Must run after setContentView so the banner_container view exists to receive the ad.
 */
private void initFBBanner(){

    adView1 = new AdView(this, getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_90);
    LinearLayout adContainer = findViewById(R.id.banner_container);
// Add the ad view to your activity layout
    adContainer.addView(adView1);
// Request an ad
    adView1.loadAd();
}

}
