/*
 * Shows a list of downloadable lyric videos in a RecyclerView, with a native ad row after every
 * two video rows, and lets each row fetch its video, mask and frame files to local storage before
 * opening the masking screen. onBindViewHolder maps each adapter position to either an ad index or
 * a video index. For video rows it derives the online and offline paths from the video's online
 * path and checks local files to choose between the download and use buttons. Tapping download
 * creates the row's folder and starts a VideoDownloader task, which fetches mask, frame and video
 * in that order on a background thread and updates that row's progress views. The filter replaces
 * videoFilterList, which binding and item count both read, while videoList keeps the unfiltered
 * entries.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.activity.VideoMaskingActivity;
import amazing.mypic.lyricalvideostatusmaker.model.Download;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;
import amazing.mypic.lyricalvideostatusmaker.widgets.CircleProgressBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OnlineVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Source of native ads. Ads are pulled from it lazily, one per ad slot, the first time that
     * slot is bound.
     */
    private NativeAdsManager mNativeAdsManager;
    /**
     * Cache of fetched ads indexed by ad slot (position / 3). Entries may be null for slots not
     * yet reached or where the manager gave no ad.
     */
    private List<NativeAd> mAdItems;
    private Context mContext;
    /**
     * videoFilterList is the list that binding and counting read. It starts as the same object as
     * videoList, and an empty query points it back there.
     */
    private ArrayList<Video> videoList, videoFilterList;
    /**
     * Groups positions in threes: two video rows followed by one ad row.
     */
    private static final int AD_DISPLAY_FREQUENCY = 3;
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    /**
     * No ads are cached yet, so the first item count covers only the videos. Ad slots enter the
     * count as onBindViewHolder fills mAdItems.
     */
    public OnlineVideoAdapter(Context mContext, ArrayList<Video> videoList, NativeAdsManager mNativeAdsManager) {
        this.mNativeAdsManager = mNativeAdsManager;
        this.mContext = mContext;
        this.videoList = videoList;
        this.mAdItems = new ArrayList<>();
        this.videoFilterList = videoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only AD_TYPE gets the ad layout. Every other value, including the per-position types
        // from getItemViewType, gets a video row.
        if (viewType == AD_TYPE) {
            View nativeAdLayoutRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new AdHolder(nativeAdLayoutRoot);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_online_video, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return vh;
        }
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call. All of them write their result to the same
        // videoFilterList field.
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // An empty query restores the full list. Otherwise titles are matched as a
                // case-insensitive substring. This runs on a worker thread, so the result is only
                // handed on; publishResults swaps it in on the UI thread.
                ArrayList<Video> result;
                if (charString.isEmpty()) {
                    result = videoList;
                } else {
                    ArrayList<Video> filteredList = new ArrayList<>();
                    for (Video video : videoList) {
                        // Both sides are lowercased, so the query "Love" matches the title "my
                        // love song".
                        if (video.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(video);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList<Video>.
                // notifyDataSetChanged then rebinds every row and recomputes getItemCount from the
                // new list size.
                videoFilterList = (ArrayList<Video>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        if (holder.getItemViewType() == AD_TYPE) {

            NativeAd ad;

            // Ad slot i maps to ad index i / 3, so position 2 uses ad 0 and position 5 uses ad 1.
            // An ad is fetched the first time its slot is reached, and then reused on rebinds. A
            // slot reached before earlier ones stores its ad at its own index, and the skipped
            // slots hold null until they are reached.
            if (mAdItems.size() > (i / AD_DISPLAY_FREQUENCY) && mAdItems.get(i / AD_DISPLAY_FREQUENCY) != null) {
                ad = mAdItems.get(i / AD_DISPLAY_FREQUENCY);
            } else {
                // If the manager returns null, null is stored. The slot then asks the manager
                // again on its next bind, and the ad views are left without new text.
                ad = mNativeAdsManager.nextNativeAd();
                while (mAdItems.size() <= i / AD_DISPLAY_FREQUENCY) {
                    mAdItems.add(null);
                }
                mAdItems.set(i / AD_DISPLAY_FREQUENCY, ad);
            }

            AdHolder adHolder = (AdHolder) holder;

            // Cleared on every bind so that a recycled ad row does not stack a second AdChoices
            // view on top of the old one.
            adHolder.adChoicesContainer.removeAllViews();

            if (null != ad) {
                adHolder.tvAdTitle.setText(ad.getAdvertiserName());
                adHolder.tvAdBody.setText(ad.getAdBodyText());
                adHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
                adHolder.tvAdSponsoredLabel.setText(ad.getSponsoredTranslation());
                adHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                adHolder.btnAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdChoicesView adChoicesView = new AdChoicesView(mContext, ad, true);
                adHolder.adChoicesContainer.addView(adChoicesView, 0);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.ivAdIcon);
                clickableViews.add(adHolder.mvAdMedia);
                clickableViews.add(adHolder.btnAdCallToAction);
                // Only the icon, the media view and the call-to-action button are registered as
                // clickable. The title and body text stay inert.
                ad.registerViewForInteraction(
                        adHolder.itemView,
                        adHolder.mvAdMedia,
                        adHolder.ivAdIcon,
                        clickableViews);

                // Both sizes scale with the screen width using integer division. A 1080 px wide
                // screen gives 850 by 110, and a 720 px screen gives 566 by 73.
                adHolder.btnAdCallToAction.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels * 850 / 1080;
                adHolder.btnAdCallToAction.getLayoutParams().height = mContext.getResources().getDisplayMetrics().widthPixels * 110 / 1080;
            }
        } else {

            // Subtracts the ad rows that come before position i. Positions 0, 1, 3, 4 and 6 map to
            // videos 0, 1, 2, 3 and 4, because i = 4 gives 4 - 1 = 3.
            int position = i - (i / AD_DISPLAY_FREQUENCY);

            final String title = videoFilterList.get(position).getTitle();
            final MyViewHolder holder_video = (MyViewHolder) holder;
            holder_video.tvLyrics.setText(title);

            // The online path must contain '/', otherwise the substring calls below throw; a name
            // without '.' is its own file_name. For example, "a/b/song.mp4" gives before_name "a/b",
            // video_name "song.mp4", mask "a/b/mask/song.webp", thumb "a/b/thumbs/song.webp" and
            // file_name "song".
            final String video_online_path = videoFilterList.get(position).getPath();
            int last = video_online_path.lastIndexOf('/');
            final String before_name = video_online_path.substring(0, last);
            final String video_name = video_online_path.substring(last + 1);
            // Only the text ".mp4" is replaced. A name with another extension keeps it, and the
            // derived image names then end with that extension.
            String video_name_png = video_name.replace(".mp4", ".webp");
            String mask_name_png = "mask/" + video_name.replace(".mp4", ".webp");
            String frame_name_png = "frame/" + video_name.replace(".mp4", ".webp");
            final String thumb_name_png = "thumbs/" + video_name.replace(".mp4", ".webp");
            String file_name = FileHelper.removeExtension(video_name);

            final String mask_path = TextUtils.concat(before_name, "/", mask_name_png).toString();
            final String frame_path = TextUtils.concat(before_name, "/", frame_name_png).toString();
            final String thumb_path = TextUtils.concat(before_name, "/", thumb_name_png).toString();
            // Each video gets its own folder under the hidden output path, named after the file
            // name without its extension.
            final String video_offline = AppHelper.getHideOutputPath(mContext) + File.separator + file_name;
            final String video_path = TextUtils.concat(video_offline, File.separator, video_name).toString();
            // For "song.mp4" the local files are .../song/song.mp4, .../song/mask_song.webp and
            // .../song/frame_song.webp.
            final String mask_offline_path = TextUtils.concat(video_offline, "/mask_", video_name_png).toString();
            final String frame_offline_path = TextUtils.concat(video_offline, "/frame_", video_name_png).toString();
            final File offlineFolder = new File(video_offline);
            boolean isDownloaded = false;
            // A row counts as downloaded only when all three files exist and are non-empty.
            // Otherwise the download button is offered again.
            if (offlineFolder.exists()) {
                File video_file = new File(video_path);
                File mask_file = new File(mask_offline_path);
                File frame_file = new File(frame_offline_path);
                if (video_file.exists() && video_file.length() > 0 && mask_file.exists() && mask_file.length() > 0 && frame_file.exists() && frame_file.length() > 0) {
                    isDownloaded = true;
                }
            }

            Log.i("VIDEO___PATH", video_online_path);
            Log.i("VIDEO___NAME", video_name);
            Log.i("VIDEO___MASK", mask_path);
            Log.i("VIDEO___FRAME", frame_path);
            Log.i("VIDEO___OFFLINE", video_path);

            // Bundles the row's online and offline paths. It is handed to the masking screen
            // through the intent, so it must be Serializable or Parcelable for putExtra to accept
            // it.
            final Download download = new Download();
            download.setPosition(position);
            // Name without ".mp4". It differs from file_name when the file has another extension.
            download.setName(video_name.replace(".mp4", ""));
            download.setVideoOnline(video_online_path);
            download.setVideoOffline(video_path);
            download.setMaskOnline(mask_path);
            download.setMaskOffline(mask_offline_path);
            download.setFrameOnline(frame_path);
            download.setFrameOffline(frame_offline_path);

            // The thumbnail is loaded straight from the online thumbs path, whether or not the
            // video is downloaded.
            Glide.with(mContext).load(thumb_path).into(holder_video.ivThumb);

            if (isDownloaded) {
                // A visible progress view means a download is running on this holder, so the
                // buttons are left alone. The VideoDownloader switches them when it finishes.
                if (!(holder_video.relative_progress.getVisibility() == View.VISIBLE)) {
                    holder_video.btn_use.setVisibility(View.VISIBLE);
                    holder_video.iv_down.setVisibility(View.GONE);
                    holder_video.relative_progress.setVisibility(View.GONE);
                }
            } else {
                if (!(holder_video.relative_progress.getVisibility() == View.VISIBLE)) {
                    holder_video.iv_down.setVisibility(View.VISIBLE);
                    holder_video.btn_use.setVisibility(View.GONE);
                    holder_video.relative_progress.setVisibility(View.GONE);
                }
            }

            holder_video.iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Progress is shown before the task starts so that the row cannot be tapped
                    // into a second download.
                    holder_video.relative_progress.setVisibility(View.VISIBLE);
                    holder_video.iv_down.setVisibility(View.GONE);
                    // mkdir creates only the last folder. If the hidden output path does not
                    // exist, the file writes fail and the task reports an error.
                    offlineFolder.mkdir();
                    // download returns false only when offline and no task was started. Failures
                    // of a started task are handled in onPostExecute.
                    if (!download(download, holder_video.relative_progress, holder_video.custom_progressBar, holder_video.tv_per, holder_video.btn_use, holder_video.iv_down)) {
                        holder_video.relative_progress.setVisibility(View.GONE);
                        holder_video.iv_down.setVisibility(View.VISIBLE);
                    }
                }
            });

            holder_video.btn_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the masking screen with this row's Download, whose offline paths point
                    // at the files checked above.
                    Intent intent = new Intent(mContext, VideoMaskingActivity.class);
                    intent.putExtra("download", download);
                    mContext.startActivity(intent);

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every third row is an ad: positions 2, 5, 8 and so on (position % 3 == 2). The ad index
        // (i / 3) and video index (i - i / 3) in onBindViewHolder depend on this rule. Each video
        // row gets its own view type above AD_TYPE, so a holder is only rebound at its own
        // position and a running download keeps drawing on the row that started it.
        return (position % AD_DISPLAY_FREQUENCY == (AD_DISPLAY_FREQUENCY - 1)) ? AD_TYPE : AD_TYPE + 1 + position;
    }

    @Override
    public int getItemCount() {
        // Counts the ads already fetched into mAdItems, so the total grows as ad slots are bound,
        // but no more than the shown videos leave slots for: one after every two.
        return videoFilterList.size() + Math.min(mAdItems.size(), videoFilterList.size() / (AD_DISPLAY_FREQUENCY - 1));
    }

    /**
     * Looks up the ad views once per holder so that onBindViewHolder only fills them.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        AdIconView ivAdIcon;
        LinearLayout adChoicesContainer;

        AdHolder(View itemView) {
            super(itemView);
            mvAdMedia = itemView.findViewById(R.id.native_ad_media);
            tvAdTitle = itemView.findViewById(R.id.native_ad_title);
            tvAdBody = itemView.findViewById(R.id.native_ad_body);
            tvAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        }
    }

    /**
     * Declared as an inner class because the constructor reads mContext to size the views and load
     * the font.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearMain;
        private ImageView ivThumb;
        private TextView tvLyrics, tv_per;
        private ProgressBar progress_bar;
        private CircleProgressBar custom_progressBar;
        private ImageView btn_use, iv_down;
        private RelativeLayout relative_progress;
        private LinearLayout linear_bottom;

        MyViewHolder(View v) {
            super(v);
            linearMain = v.findViewById(R.id.linear_main);
            ivThumb = v.findViewById(R.id.iv_thumb);
            tvLyrics = v.findViewById(R.id.tv_lyrics);
            progress_bar = v.findViewById(R.id.progress_bar);
            custom_progressBar = v.findViewById(R.id.custom_progressBar);
            btn_use = v.findViewById(R.id.btn_use);
            iv_down = v.findViewById(R.id.iv_down);
            linear_bottom = v.findViewById(R.id.linear_bottom);
            relative_progress = v.findViewById(R.id.relative_progress);
            tv_per = v.findViewById(R.id.tv_per);

            // Sizing runs once per holder creation, not on every bind.
            Ui.setHeightWidth(mContext, linearMain, 1032, 652);
            Ui.setMarginTop(mContext, linearMain, 24);
            Ui.setPadding(mContext, linearMain, 7, 3, 5, 8);
            Ui.setHeight(mContext, linear_bottom, 110);

            Ui.setHeightWidth(mContext, iv_down, 80, 80);
            Ui.setHeightWidth(mContext, btn_use, 150, 80);
            Ui.setHeightWidth(mContext, relative_progress, 80, 80);
            // The font is read from the app assets each time a holder is created.
            tv_per.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "app_font/Montserrat-SemiBold.otf"));

        }
    }

    /**
     * Starts the fetch and returns right away. True means the task was started, not that the files
     * arrived; the result reaches the given views in onPostExecute.
     */
    public boolean download(Download download, RelativeLayout relative_progress, CircleProgressBar progress_bar, TextView tv_per, ImageView btn_use, ImageView iv_down) {
        // The task is built before the connectivity check, and it is simply dropped when offline.
        final VideoDownloader downloader = new VideoDownloader(download, relative_progress, progress_bar, tv_per, btn_use, iv_down);
        if (AppHelper.isOnline(mContext)) {
            downloader.execute();
            return true;
        } else {
            Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Holds the views of the row that started it and updates only those views, on the UI thread,
     * as progress and result arrive.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {

        CircleProgressBar progress_bar;
        RelativeLayout relative_progress;
        ImageView btn_use, btn_down;
        Download download;
        TextView tv_per;

        public VideoDownloader(Download download, RelativeLayout relative_progress, CircleProgressBar progress_bar, TextView tv_per, ImageView btn_use, ImageView iv_down) {
            this.progress_bar = progress_bar;
            this.relative_progress = relative_progress;
            this.btn_use = btn_use;
            this.tv_per = tv_per;
            this.download = download;
            this.btn_down = iv_down;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A maximum of 100 matches the percentage values published from downloadTask.
            progress_bar.setMax(100);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Fetches mask, then frame, then video, and stops at the first failure. Only the video
            // reports progress. Files already fetched stay on disk, but the row stays undownloaded
            // while any file is missing.
            boolean isMask = downloadTask(download.MaskOnline, download.MaskOffline, false);

            if (isMask) {
                boolean isFrame = downloadTask(download.FrameOnline, download.FrameOffline, false);
                if (isFrame) {
                    return downloadTask(download.VideoOnline, download.VideoOffline, true);
                } else
                    return false;
            } else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success the progress view and the download button are hidden and the use button
            // is shown.
            if (result) {
                try {
                    relative_progress.setVisibility(View.GONE);
                    btn_down.setVisibility(View.GONE);
                    btn_use.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    btn_use.setVisibility(View.GONE);
                    btn_down.setVisibility(View.VISIBLE);
                    relative_progress.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    btn_use.setVisibility(View.GONE);
                    btn_down.setVisibility(View.VISIBLE);
                    relative_progress.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {

            super.onProgressUpdate(values);
            // The value is a percentage in 0 to 99. It is published before each chunk is written,
            // so a 1,000 byte file read in one 4096-byte chunk only ever shows 0%.
            progress_bar.setProgress(values[0].intValue());
            tv_per.setText(values[0].intValue() + "%");

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    relative_progress.setVisibility(View.VISIBLE);
                    btn_down.setVisibility(View.GONE);
                    btn_use.setVisibility(View.GONE);

                }
            });
        }

        /**
         * Performs a blocking GET on the calling thread and streams the body to offlinePath. Any
         * status other than 200 or 201, or any I/O error, returns false.
         */
        private boolean downloadTask(String onlineUrl, String offlinePath, boolean showProgress) {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(onlineUrl).get().build();
            Call call = client.newCall(request);
            Response response = null;
            try {
                response = call.execute();
                if (!(response.code() == HttpURLConnection.HTTP_OK) && !(response.code() == HttpURLConnection.HTTP_CREATED)) {
                    response.close();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            InputStream input = null;
            OutputStream output = null;
            boolean isWritten = false;
            try {
                input = response.body().byteStream();
                byte buffer[] = new byte[4096];
                // contentLength is -1 when the server sends no length. The fileSize > 0 check then
                // skips progress rather than dividing by it.
                long fileSize = response.body().contentLength();
                long fileSizeDownloaded = 0;

                output = new FileOutputStream(new File(offlinePath));
                int downloadSegmentSize;

                while ((downloadSegmentSize = input.read(buffer)) != -1) {

                    if (fileSize > 0 && showProgress) {
                        // For a 2,000,000 byte file with 500,000 bytes already written, this
                        // publishes 25.
                        publishProgress((100 * fileSizeDownloaded) / fileSize);
                    }

                    output.write(buffer, 0, downloadSegmentSize);
                    fileSizeDownloaded += downloadSegmentSize;
                    // Cancelling stops with false, and the partly written file is removed below.
                    if (isCancelled())
                        return false;
                }

                output.flush();
                output.close();
                isWritten = true;
            } catch (IOException ignored) {
                // The finally block still runs after this return, so the partial file is closed
                // and deleted.
                return false;
            } finally {
                // An unfinished file is removed, so its length does not count the row as downloaded.
                if (output != null && !isWritten) {
                    try {
                        output.close();
                    } catch (IOException ignored) {
                    }
                    new File(offlinePath).delete();
                }
                try {
                    if (input != null)
                        input.close();
                } catch (IOException io) {
                    io.printStackTrace();
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw adapter position, so ad and video rows share one numbering, and the id
        // changes whenever the filter shifts rows.
        return position;
    }
}
