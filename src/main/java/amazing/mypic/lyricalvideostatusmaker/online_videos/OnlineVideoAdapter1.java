/*
 * Shows a searchable list of online videos and lets each row download three files (mask, frame and
 * video) into a folder of its own before the video can be opened. onBindViewHolder derives every
 * online and offline path from the video's path, checks the offline folder to choose between a
 * download button and a use button, and packs the paths into a Download that both the download
 * task and the masking screen receive. Downloads run on a VideoDownloader AsyncTask whose
 * callbacks switch the row's views. getFilter replaces videoFilterList, the list that every
 * adapter position refers to. A row whose progress view is visible is treated as having a download
 * under way.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OnlineVideoAdapter1 extends RecyclerView.Adapter<OnlineVideoAdapter1.MyViewHolder> implements Filterable {
    /**
     * Used for Glide, intents, toasts and paths, and cast to Activity in onProgressUpdate, so it
     * must be an Activity.
     */
    private Context mContext;
    private ArrayList<Video> videoList;
    /**
     * The list actually shown: positions, counts and binding all read this one, while filtering
     * always reads videoList.
     */
    private ArrayList<Video> videoFilterList;

    public OnlineVideoAdapter1(Context mContext, ArrayList<Video> videoList) {
        this.mContext = mContext;
        // Both fields start as the caller's list object, so until a filter runs the adapter shows
        // that same list without a copy.
        this.videoList = videoList;
        this.videoFilterList = videoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_online_video, parent, false);

        final MyViewHolder mViewHolder = new MyViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return mViewHolder;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result is only handed on; publishResults
                // swaps it in on the UI thread. An empty query gives the same list object as
                // videoList, not a copy.
                ArrayList<Video> result;
                if (charString.isEmpty()) {
                    result = videoList;
                } else {
                    ArrayList<Video> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test on the title: the query "LOVE"
                    // keeps the title "My love song". A null title would throw here.
                    for (Video row : videoList) {
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; the full notifyDataSetChanged rebinds every row against
                // the new list, because positions in the old list no longer match.
                videoFilterList = (ArrayList<Video>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes the filtered list, not videoList.
        String lyrics = videoFilterList.get(position).getTitle();
        holder.tvLyrics.setText(lyrics);
        String videoPath = videoFilterList.get(position).getPath();
        // The path must contain '/', or the substrings below throw; a name without '.' is its own
        // name without extension. For example, ".../songs/abc.mp4" gives BaseUrl ".../songs", VideoName "abc.mp4",
        // WebpName "abc.webp" and ThumbPath ".../songs/thumbs/abc.webp".
        int pos = videoPath.lastIndexOf('/');
        String BaseUrl = videoPath.substring(0, pos);
        String VideoName = videoPath.substring(pos + 1);
        // Only the text ".mp4" is swapped, so a name with another extension passes through
        // unchanged into WebpName.
        String WebpName = VideoName.replace(".mp4", ".webp");
        String ThumbPath = TextUtils.concat(BaseUrl, "/thumbs/", WebpName).toString();
        String MaskOnlinePath = TextUtils.concat(BaseUrl, "/mask/", WebpName).toString();
        String FrameOnlinePath = TextUtils.concat(BaseUrl, "/frame/", WebpName).toString();
        String VideoNameWithoutExt = FileHelper.removeExtension(VideoName);
        // Each video gets a folder named after its file without extension, so "abc.mp4" is stored
        // as ".../abc/abc.mp4", with ".../abc/mask_abc.webp" and ".../abc/frame_abc.webp" beside
        // it.
        String OfflineFolderPath = AppHelper.getHideOutputPath(mContext) + File.separator + VideoNameWithoutExt;
        String VideoPathOffline = TextUtils.concat(OfflineFolderPath, File.separator, VideoName).toString();
        String MaskOfflinePath = TextUtils.concat(OfflineFolderPath, "/mask_", WebpName).toString();
        String FrameOfflinePath = TextUtils.concat(OfflineFolderPath, "/frame_", WebpName).toString();
        final File fileFoldr = new File(OfflineFolderPath);
        final boolean isDownload;
        // A row counts as downloaded only when all three files exist and are non-empty; a missing
        // folder or any missing or empty file leaves isDownload false.
        if (fileFoldr.exists()) {
            File fileVideo = new File(VideoPathOffline);
            File fileMask = new File(MaskOfflinePath);
            File fileFrame = new File(FrameOfflinePath);
            if (fileVideo.exists() && fileVideo.length() > 0 && fileMask.exists() && fileMask.length() > 0 && fileFrame.exists() && fileFrame.length() > 0) {
                isDownload = true;
            } else
                isDownload = false;
        } else
            isDownload = false;
        Log.i("VIDEO___PATH", videoPath);
        Log.i("VIDEO___NAME", VideoName);
        Log.i("VIDEO___MASK", MaskOnlinePath);
        Log.i("VIDEO___FRAME", FrameOnlinePath);
        Log.i("VIDEO___OFFLINE", VideoPathOffline);
        // Carries every online and offline path, plus the position and the bare name; the same
        // object goes to the download task and into the intent extra.
        final Download download = new Download();
        download.setPosition(position);
        download.setName(VideoName.replace(".mp4", ""));
        download.setVideoOnline(videoPath);
        download.setVideoOffline(VideoPathOffline);
        download.setMaskOnline(MaskOnlinePath);
        download.setMaskOffline(MaskOfflinePath);
        download.setFrameOnline(FrameOnlinePath);
        download.setFrameOffline(FrameOfflinePath);

        // The thumbnail is always loaded from the online thumbs folder, whatever the download
        // state.
        Glide.with(mContext).load(ThumbPath).into(holder.ivThumb);

        // A visible progress view means this row's download is running, so in that case neither
        // branch touches the views and rebinding mid-download does not reset the row.
        if (isDownload && holder.relative_progress.getVisibility() != View.VISIBLE) {
            holder.btn_use.setVisibility(View.VISIBLE);
            holder.iv_down.setVisibility(View.GONE);
            holder.relative_progress.setVisibility(View.GONE);
        } else {
            if (holder.relative_progress.getVisibility() != View.VISIBLE) {
                holder.iv_down.setVisibility(View.VISIBLE);
                holder.btn_use.setVisibility(View.GONE);
                holder.relative_progress.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind and capture this bind's holder and Download.
        holder.iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.relative_progress.setVisibility(View.VISIBLE);
                holder.iv_down.setVisibility(View.GONE);
                // The folder must exist before the download, because downloadTask opens a
                // FileOutputStream directly on a path inside it.
                fileFoldr.mkdir();
                // download returns true once the task is started, not when it ends; it returns
                // false only when offline, and then the row is put back to its download button.
                if (!download(download, holder.relative_progress, holder.custom_progressBar, holder.tv_per, holder.btn_use, holder.iv_down)) {
                    holder.relative_progress.setVisibility(View.GONE);
                    holder.iv_down.setVisibility(View.VISIBLE);
                }

            }
        });

        holder.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The masking screen receives the Download, whose offline paths point at the three
                // downloaded files.
                Intent intent = new Intent(mContext, VideoMaskingActivity.class);
                intent.putExtra("download", download);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so an empty filter result shows no rows.
        return videoFilterList.size();
    }

    /**
     * A new VideoDownloader is built on each call, since an AsyncTask instance can execute only
     * once; it is executed only when AppHelper.isOnline reports a connection.
     */
    public boolean download(Download download, RelativeLayout relative_progress, CircleProgressBar progress_bar, TextView tv_per, ImageView btn_use, ImageView btn_down) {
        VideoDownloader videoDownloader = new VideoDownloader(download, relative_progress, progress_bar, tv_per, btn_use, btn_down);
        if (AppHelper.isOnline(mContext)) {
            videoDownloader.execute();
            return true;
        } else {
            Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView reuses a holder only for the same
        // position, and the progress visibility checked in onBindViewHolder belongs to that row's
        // own download.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearMain;
        private ImageView ivThumb, iv_down, btn_use;
        private TextView tvLyrics;
        private ProgressBar progress_bar;
        private TextView tv_per;
        private CircleProgressBar custom_progressBar;
        private LinearLayout linear_bottom;
        private RelativeLayout relative_progress;

        MyViewHolder(View itemView) {
            super(itemView);
            linearMain = itemView.findViewById(R.id.linear_main);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvLyrics = itemView.findViewById(R.id.tv_lyrics);
            progress_bar = itemView.findViewById(R.id.progress_bar);
            custom_progressBar = itemView.findViewById(R.id.custom_progressBar);
            btn_use = itemView.findViewById(R.id.btn_use);
            iv_down = itemView.findViewById(R.id.iv_down);
            linear_bottom = itemView.findViewById(R.id.linear_bottom);
            relative_progress = itemView.findViewById(R.id.relative_progress);
            tv_per = itemView.findViewById(R.id.tv_per);

            Ui.setHeightWidth(mContext, linearMain, 1032, 652);
            Ui.setMarginTop(mContext, linearMain, 24);
            Ui.setPadding(mContext, linearMain, 7, 3, 5, 8);

            Ui.setHeight(mContext, linear_bottom, 110);
            Ui.setHeightWidth(mContext, iv_down, 80, 80);
            Ui.setHeightWidth(mContext, btn_use, 150, 80);
            Ui.setHeightWidth(mContext, relative_progress, 80, 80);
            // The typeface is created from assets again for each new holder.
            tv_per.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "app_font/Montserrat-SemiBold.otf"));
        }
    }

    /**
     * Progress values are whole percentages and the result tells whether all three files arrived;
     * the String params are not read, because all URLs come from the Download.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        CircleProgressBar progress_bar;
        RelativeLayout relative_progress;
        TextView tv_per;
        ImageView btn_use, btn_down;
        Download download;

        public VideoDownloader(Download download, RelativeLayout relative_progress, CircleProgressBar progress_bar, TextView tv_per, ImageView btn_use, ImageView btn_down) {
            this.progress_bar = progress_bar;
            this.relative_progress = relative_progress;
            this.btn_use = btn_use;
            this.tv_per = tv_per;
            this.download = download;
            this.btn_down = btn_down;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Published values are percentages, so a maximum of 100 shows them directly.
            progress_bar.setMax(100);
        }

        @Override
        protected Boolean doInBackground(String... params) {

                // Mask, then frame, then video; stops at the first failure.
                boolean maskBool = downloadTask(download.MaskOnline, download.MaskOffline, false);
                if (maskBool) {
                    boolean frameBool = downloadTask(download.FrameOnline, download.FrameOffline, false);
                    if (frameBool) {
                        return downloadTask(download.VideoOnline, download.VideoOffline, true);
                    } else
                        return false;
                } else
                    return false;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread with the result of doInBackground; either way the progress
            // view is hidden, so the next bind of this row is decided by the files on disk.
            if (aBoolean) {
                try {
                    relative_progress.setVisibility(View.GONE);
                    btn_down.setVisibility(View.GONE);
                    btn_use.setVisibility(View.VISIBLE);
                } catch (Exception e) {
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
                } catch (Exception e) {

                }
            }

        }

        @Override
        protected void onProgressUpdate(final Long... values) {
            super.onProgressUpdate(values);
            // Only the video download publishes progress, so the bar stays empty while the mask
            // and frame are fetched.
            progress_bar.setProgress(values[0].intValue());
            tv_per.setText(values[0] + "%");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_progress.setVisibility(View.VISIBLE);
                    btn_down.setVisibility(View.GONE);
                    btn_use.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Fetches one URL into one local file, replacing any file already there. Returns false on
         * a bad status, an I/O error, a failed close or cancellation, which leave no file.
         */
        private boolean downloadTask(String downloadUrl, String downloadPath, boolean istoShowProgress) {
            InputStream input = null;
            OutputStream output = null;
            OkHttpClient client = null;
            Response response = null;
            Request request;
            // Starts true and is only ever set to false, so any failing step decides the result.
            boolean isSuccess = true;
            try {
                client = new OkHttpClient();
                request = new Request.Builder().url(downloadUrl).get().build();
                Call call = client.newCall(request);
                response = call.execute();

                // Only 200 and 201 count as success. Any other code closes the response and fails
                // without creating the file.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_CREATED) {
                    input = response.body().byteStream();
                    byte[] buffer = new byte[4096];
                    int readBytes;
                    long total = 0;
                    // OkHttp gives -1 when the length is unknown; then the check below skips all
                    // progress updates, but the file is still written.
                    long fileSize = response.body().contentLength();
                    output = new FileOutputStream(new File(downloadPath));
                    while ((readBytes = input.read(buffer)) != -1) {
                        if (fileSize > 0) {
                            if (istoShowProgress) {
                                // Progress is computed before the current chunk is counted: with a
                                // 10000-byte file and full 4096-byte reads, the published values
                                // are 0, 40 and 81, so 100 is never sent from here.
                                publishProgress((100 * total / fileSize));
                            }
                        }
                        output.write(buffer, 0, readBytes);
                        total += readBytes;

                        // Cancellation is checked after each write, so a cancelled task leaves a
                        // partial file that the finally block deletes.
                        if (isCancelled()) {
                            isSuccess = false;
                            break;
                        }
                    }
                    if (isSuccess) {
                        output.flush();
                        output.close();
                    }
                } else {
                    isSuccess = false;
                    response.close();
                }
            } catch (IOException e) {
                isSuccess = false;
                e.printStackTrace();
            } finally {
                // The finally block runs on every path, including a bad status and an exception,
                // so the streams are closed whatever happened.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        isSuccess = false;
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        isSuccess = false;
                    }
                    // An unfinished file is removed, so its length does not count the row as
                    // downloaded.
                    if (!isSuccess) {
                        new File(downloadPath).delete();
                    }
                }
            }
            return isSuccess;
        }
    }
}
