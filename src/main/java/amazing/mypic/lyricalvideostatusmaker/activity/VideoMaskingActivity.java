/*
 * Plays a template video from the "download" parcelable and lets the user crop a gallery photo
 * (FolderActivity, then UCrop) into a MaskImageView that combines it with the template's mask and
 * frame. When the user taps done, an interstitial ad is shown if one is loaded, then a name
 * dialog. createVideo then saves the composited bitmap and runs an FFmpeg overlay command, showing
 * a progress dialog with a native ad, and opens VideoViewActivity on success. A Handler loop
 * (UpdateSongTime) keeps the seek bar and time label in step with the VideoView. The playback
 * position is kept in the static Constant.current_pos across onPause and onResume. onCreate loads
 * the FFmpeg binary, so a command run by createVideo follows that load.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import amazing.mypic.lyricalvideostatusmaker.Application;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.ffmpeg.Command;
import amazing.mypic.lyricalvideostatusmaker.model.Download;
import amazing.mypic.lyricalvideostatusmaker.photo_gallery.FolderActivity;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.BitmapHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.Constant;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;
import amazing.mypic.lyricalvideostatusmaker.utils.Utils;
import amazing.mypic.lyricalvideostatusmaker.widgets.MaskImageView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoMaskingActivity extends Activity {
    private RelativeLayout relative_name;
    String name;
    private ImageView iv_done;
    private MaskImageView mask_view;
    private ImageView iv_photo;
    private ImageView btn_photo;
    /**
     * Request code that lets onActivityResult tell the FolderActivity result apart from
     * UCrop.REQUEST_CROP.
     */
    private static final int REQ_PHOTO = 101;
    private RelativeLayout relativeTop;
    private LinearLayout adView;
    NativeAdLayout nativeAdContainer;
    LinearLayout adChoicesContainer;
    /**
     * Static screen size, filled in by initFBNativeAds; inflateAd scales the call-to-action button
     * from widths against a 1080-pixel design width.
     */
    static int widths, heights;
    private InterstitialAd interstitialAd;
    private AdView adView1;
    Context mContext;
    private ImageView ivBack;
    private TextView tvTitle;
    private CardView containerVideo;
    private ImageView iv_frame;
    private VideoView vvVideoview;
    private LinearLayout relativeBottom;
    private ImageView btnPause;
    private TextView startTime;
    private TextView endTime;
    private LinearLayout linear_control;
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private AdChoicesView adChoicesView;
    private TextView tvName;
    /**
     * Handler created on the main thread; it runs UpdateSongTime there, so the loop can touch
     * views directly. onDestroy removes its callbacks.
     */
    private Handler myHandler = new Handler();
    private SeekBar seekBar;
    /**
     * Built by progressDialog when FFmpeg calls onStart, and dismissed in the FFmpeg onFinish
     * callback.
     */
    Dialog pDialog;
    /**
     * Read from the intent extras in onCreate. It supplies the video, frame and mask file paths
     * and the display name, and createVideo and onActivityResult read it again later.
     */
    Download download;
    /**
     * Set from download.VideoOffline in onCreate and read only by play().
     */
    private String offline_path;
    MediaPlayer mp;
    /**
     * Captures an eight-character clock token, a separator and digits, such as "00:01:23.45", from
     * ffmpeg log lines; timePattern does the same after "time=". Both feed getTimeInMillis.
     */
    Pattern durationPattern = Pattern.compile("Duration: ([\\d\\w:]{8}[\\w.][\\d]+)");
    Pattern timePattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");
    /**
     * Bound to the views of the current progress dialog in progressDialog, and written by
     * updateProgress.
     */
    TextView tvProgress;
    SeekBar sbProgress;
    /**
     * Running total that onProgress(String) adds each "Duration" line to. It starts at 0 and is
     * never reset.
     */
    long videoLengthInMillis;


    /**
     * Binds views and sizes them through Ui using mContext, so it must run after setContentView
     * and after mContext is assigned.
     */
    public void initViews() {
        relativeTop = findViewById(R.id.relative_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        containerVideo = findViewById(R.id.container_video);
        tvName = findViewById(R.id.tv_name);
        iv_frame = findViewById(R.id.iv_frame);
        vvVideoview = findViewById(R.id.vv_videoview);
        relativeBottom = findViewById(R.id.relative_bottom);
        btnPause = findViewById(R.id.btn_pause);
        startTime = findViewById(R.id.start_time);
        seekBar = findViewById(R.id.seekBar);
        endTime = findViewById(R.id.end_time);
        btn_photo = findViewById(R.id.btn_photo);
        iv_photo = findViewById(R.id.iv_photo);
        mask_view = findViewById(R.id.mask_view);
        iv_done = findViewById(R.id.iv_done);
        linear_control = findViewById(R.id.linear_control);
        relative_name = findViewById(R.id.relative_name);

        Ui.setHeight(mContext, relativeTop, 130);
        Ui.setHeightWidth(mContext, ivBack, 130, 130);
        Ui.setHeightWidth(mContext, iv_done, 130, 130);
        Ui.setHeightWidth(mContext, containerVideo, 1020, 540);
        Ui.setMarginTop(mContext, containerVideo, 30);
        Ui.setHeightWidth(mContext, relative_name, 1020, 50);
        Ui.setHeightWidth(mContext, relativeBottom, 1020, 150);
        Ui.setHeightWidth(mContext, btnPause, 130, 150);
        Ui.setHeightWidth(mContext, btn_photo, 520, 180);
        Ui.setHeightWidth(mContext, iv_done, 520, 180);

        // Goes through onBackPressed so the toolbar arrow also stops playback and may show the
        // interstitial before finishing.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The banner is built in code, added to banner_container and loaded at once. onDestroy
     * destroys it.
     */
    private void initFBBanner() {
        adView1 = new AdView(this, getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView1);
        adView1.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_masking);
        initFBBanner();
        initFullScreenScreenAd();
        // Must be set before initViews(), whose sizing calls receive mContext.
        mContext = this;
        initViews();
        // Constant.current_pos is static and outlives this activity, so a position saved while an
        // earlier video played is cleared before onResume seeks to it.
        Constant.current_pos = 0;

        // requireNonNull throws if the intent has no extras at all. If there are extras but no
        // "download" parcelable, download is null and the whole block below is skipped: no
        // playback and no listeners on pause, photo or done.
        download = Objects.requireNonNull(getIntent().getExtras()).getParcelable("download");
        if (download != null) {
            offline_path = download.VideoOffline;
            tvName.setText(download.name);
            Glide.with(mContext).load(download.FrameOffline).into(iv_frame);
            // A range of 0 to 100 makes seek bar progress a percentage, the unit that
            // getProgressPercentage returns and progressToTimer expects.
            seekBar.setProgress(0);
            seekBar.setMax(100);
            play();
            btnPause.setOnClickListener(click);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the position loop while the user drags, so the loop does not move the
                    // thumb back under the finger.
                    myHandler.removeCallbacks(UpdateSongTime);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts the dropped percentage to milliseconds and seeks, then restarts the
                    // loop. For example, 50 with a 30500 ms video gives 30 whole seconds, then 15
                    // s, which is 15000 ms.
                    myHandler.removeCallbacks(UpdateSongTime);
                    int totalDuration = vvVideoview.getDuration();
                    int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                    vvVideoview.seekTo(currentPosition);
                    updateProgressBar();
                }
            });

            btn_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FolderActivity is expected to return the chosen image in a "path" extra,
                    // which onActivityResult reads under REQ_PHOTO.
                    startActivityForResult(new Intent(mContext, FolderActivity.class), REQ_PHOTO);
                }
            });

            iv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a loaded interstitial, the name dialog opens only when the ad is
                    // dismissed. Otherwise it opens at once. Each tap sets a fresh listener,
                    // replacing the one onBackPressed may have set.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                dialogNameInput();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        interstitialAd.show();
                    } else
                        dialogNameInput();
                }
            });
        }

        try {
            // Loads the FFmpeg binary up front so that createVideo can run commands. Load results
            // are ignored; a device that FFmpeg does not support is told so.
            FFmpeg.getInstance(mContext).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            // The library throws this when the device cannot run its binary. The user only gets a
            // toast, and a later createVideo still calls execute.
            Toast.makeText(mContext, "FFmpeg is not supported on this device", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Pauses playback, then asks for the output name. It defaults to the template's file name with
     * ".mp4" replaced by "_" plus the current millisecond time, so "song.mp4" becomes
     * "song_<millis>".
     */
    private void dialogNameInput() {
        // Calling the lifecycle method directly pauses the video and stores its position in
        // Constant.current_pos, as a real pause would.
        onPause();
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_name);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout relativeDialog = dialog.findViewById(R.id.relative_dialog);
        RelativeLayout relativeMain = dialog.findViewById(R.id.relative_main);
        LinearLayout linearSearch = dialog.findViewById(R.id.linear_search);
        final EditText search = dialog.findViewById(R.id.search);
        LinearLayout linearBottom = dialog.findViewById(R.id.linear_bottom);
        final TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        TextView okView = dialog.findViewById(R.id.tv_ok);

        Ui.setHeightWidth(mContext, relativeDialog, 914, 673);
        Ui.setPadding(mContext, relativeDialog, 32);
        Ui.setHeightWidth(mContext, linearSearch, 800, 130);
        Ui.setHeight(mContext, linearBottom, 120);
        Ui.setMarginTop(mContext, relativeMain, 90);

        // String.replace swaps every ".mp4" in the name, not only the extension at the end.
        name = new File(download.VideoOffline).getName();
        name = name.replace(".mp4", "_" + System.currentTimeMillis());
        search.setText(name);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the text is checked, so an empty name only shows a
                // toast and the user must tap done again.
                dialog.dismiss();
                name = search.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "Name cannot be empty..", Toast.LENGTH_SHORT).show();
                } else {
                    // The extension is appended here, so the text entered in the dialog is the
                    // bare file name.
                    name = name + ".mp4";
                    createVideo(name);
                }
            }
        });
        dialog.show();
    }


    /**
     * Saves the composited photo in the background, then runs FFmpeg on the template video and the
     * saved image, writing the result to name in the app's output directory.
     */
    private void createVideo(final String name) {
        // Transformation is turned off before the bitmap is read, the reverse of the
        // setTransformation(true) done after cropping.
        mask_view.setTransformation(false);
        Bitmap mBitmap = mask_view.getBitmap();
        // The string the task passes to success is handed to Command.getImageOverLayOnVideo
        // together with the source video and the output path.
        BitmapHelper.SaveBitmapTask saveBitmapTask = new BitmapHelper.SaveBitmapTask(mContext, mBitmap);
        saveBitmapTask.setListener(new BitmapHelper.SaveListener() {
            @Override
            public void start() {
                // The wake lock taken here is released in the FFmpeg onFinish callback, or in
                // error() when the bitmap is not saved.
                amazing.mypic.lyricalvideostatusmaker.ffmpeg.utils.Utils.acquireWakeLock(mContext);
            }

            @Override
            public void success(String newDirString) {
                // Fallback length of 5000 ms, used as the progress divisor when the source file
                // does not exist or has no duration.
                int duration = 5000;
                // The real video length is the divisor that turns ffmpeg's elapsed time into a
                // percentage.
                if (new File(download.getVideoOffline()).exists()) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(download.getVideoOffline());
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A file for which the retriever returns no duration keeps the fallback.
                    try {
                        duration = Integer.parseInt(time);
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                }
                // A final copy, so the anonymous handler below can read the length.
                final int milisecond = duration;

                String destinationOutputPath = AppHelper.getOutputPath(mContext) + File.separator + name;
                String[] commands = Command.getImageOverLayOnVideo(mContext, download.getVideoOffline(), newDirString, destinationOutputPath);
                // Logs the full argument list under the FFMPEGGGG tag before it runs.
                printCommand(commands);
                FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
                try {
                    // execute returns at once. Progress, result and cleanup arrive through the
                    // handler callbacks.
                    ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            progressDialog();
                        }

                        @Override
                        public void onProgress(String message) {
                            // Cuts the text between "time=" and " bitrate". A line with
                            // "time=00:00:02.00 bitrate=..." yields "00:00:02.00". Lines that lack
                            // either marker are skipped.
                            int timeStart = message.indexOf("time=");
                            int bitrateStart = message.indexOf(" bitrate");
                            if (timeStart != -1 && bitrateStart != -1) {
                                String str = message.substring(timeStart + 5, bitrateStart);
                                if (str != "") {

                                    try {
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        // ffmpeg gives hundredths, so a 0 makes them millis:
                                        // "00:00:01.50" becomes "1970-01-01 00:00:01.500",
                                        // which parses to 1500 ms.
                                        String in = "1970-01-01 " + str + "0";
                                        long ms = dateFormatter.parse(in).getTime();
                                        // Elapsed milliseconds over the video length. For example,
                                        // 2000 ms of a 10000 ms video gives 20. The value is not
                                        // clamped to 100.
                                        int percent = ((int) ms * 100) / milisecond;
                                        updateProgress(percent);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final String s) {
                            // Only logs and shows a toast. The progress dialog and wake lock are
                            // handled in onFinish.
                            Log.i("FFMPEGGGG", "onFailure: " + s);
                            Toast.makeText(mContext, "Video could not be created", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(String s) {
                            // Opens the player on the new file with "from" set to "edit". This
                            // activity is not finished, so back returns to it.
                            Intent intent = new Intent(mContext, VideoViewActivity.class);
                            intent.putExtra("path", destinationOutputPath);
                            intent.putExtra("from", "edit");
                            mContext.startActivity(intent);

                        }

                        @Override
                        public void onFinish() {
                            // Dismisses the dialog built by progressDialog() in onStart, and
                            // releases the wake lock taken in start().
                            pDialog.dismiss();
                            amazing.mypic.lyricalvideostatusmaker.ffmpeg.utils.Utils.releaseWakeLock();
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {

                }
            }

            @Override
            public void error() {
                // FFmpeg never starts on this path, so the wake lock taken in start() is released
                // here instead of in onFinish.
                amazing.mypic.lyricalvideostatusmaker.ffmpeg.utils.Utils.releaseWakeLock();
            }
        });

        saveBitmapTask.execute();
    }


    /**
     * A second ffmpeg log parser based on the two regex patterns. "Duration" lines add to
     * videoLengthInMillis, and lines with "speed" log elapsed time and a percentage. A Duration
     * line must come first, since the percentage divides by the accumulated length.
     */
    public void onProgress(String message) {

        if (message.contains("Duration")) {

            videoLengthInMillis += getTimeInMillis(message, durationPattern);

        } else if (message.contains("speed")) {

            long timeElapsedInMillis = getTimeInMillis(message, timePattern);

            long percentage = (timeElapsedInMillis * 100) / videoLengthInMillis;

            Log.d("FFMPEGGGG", "currentTime -> " + timeElapsedInMillis + "s % -> " + percentage);

            if (percentage < 100) {
                Log.d("FFMPEGGGG", "=======PROGRESS======== " + (int) percentage);
            }
        }
    }

    /**
     * Splits the matched clock on ':' and '.' into hours, minutes, seconds and fraction, and adds
     * the fraction digits as they are. For example, "00:01:23.45" gives 0 + 60000 + 23000 + 45 =
     * 83045.
     */
    private Long getTimeInMillis(String message, Pattern pattern) {

        Matcher matcher = pattern.matcher(message);
        // group(1) throws IllegalStateException when find matched nothing, so the message must
        // contain the pattern.
        matcher.find();
        String duration = matcher.group(1);

        String[] separatedTime = duration.split("[:.]");
        return TimeUnit.HOURS.toMillis(Long.parseLong(separatedTime[0])) + TimeUnit.MINUTES.toMillis(Long.parseLong(separatedTime[1])) +
                TimeUnit.SECONDS.toMillis(Long.parseLong(separatedTime[2])) + Long.parseLong(separatedTime[3]);
    }


    /**
     * Logs the arguments in a brace-and-quote form. For example, ["-i", "in.mp4"] becomes
     * {"-i","in.mp4"}, with no comma after the last item.
     */
    public static void printCommand(String[] command) {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        for (int i = 0; i < command.length; i++) {
            stringBuffer.append("\"");
            stringBuffer.append(command[i]);
            stringBuffer.append("\"");

            if (i < (command.length - 1)) {
                stringBuffer.append(",");
            }
        }
        stringBuffer.append("}");
        Log.d("FFMPEGGGG", stringBuffer.toString());
    }


    /**
     * Shows a toast and returns if the template video file is missing. Otherwise it starts
     * playback and installs the prepared and completion listeners.
     */
    protected void play() {
        File file = new File(offline_path);
        if (!file.exists()) {
            Toast.makeText(VideoMaskingActivity.this, "Video file path is wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        vvVideoview.setVideoPath(file.getAbsolutePath());
        vvVideoview.start();
        vvVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts the position loop once the video is prepared and its duration is
                // available. Preparing again replaces the running loop instead of adding one.
                myHandler.removeCallbacks(UpdateSongTime);
                myHandler.postDelayed(UpdateSongTime, 0);
            }
        });

        vvVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the button is put in the paused state and the video is
                // rewound, so the next tap on it plays from the start.
                btnPause.setSelected(true);
                vvVideoview.seekTo(0);
            }
        });
    }


    /**
     * Toggles the video between playing and paused
     */
    protected void pause() {
        // A selected button means paused. A tap while unselected pauses only if the video is
        // actually playing.
        if (btnPause.isSelected()) {
            btnPause.setSelected(false);
            vvVideoview.start();
        } else {
            if (vvVideoview != null) {
                if (vvVideoview.isPlaying()) {
                    vvVideoview.pause();
                    btnPause.setSelected(true);
                }
            }
        }
    }


    /**
     * Only a playing video is stopped; a paused one is left as it is.
     */
    protected void stop() {
        if (vvVideoview != null) {
            if (vvVideoview.isPlaying()) {
                vvVideoview.stopPlayback();

            }
        }
    }

    /**
     * Shared click handler that dispatches on view id. Only btn_pause is registered with it.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pause:
                    pause();
                    break;
            }
        }
    };

    /**
     * Sets the seek bar to the current percentage and updates the elapsed-time label, then reposts
     * itself every 5 ms. It runs until removeCallbacks is called on drag start, on a new prepare
     * or in onDestroy.
     */
    Runnable UpdateSongTime = new Runnable() {
        public void run() {
            long totalDuration = vvVideoview.getDuration();
            long currentDuration = vvVideoview.getCurrentPosition();
            int progress = getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            startTime.setText(Utils.getDuration(vvVideoview.getCurrentPosition()));
            endTime.setText("00:30");
            myHandler.postDelayed(this, 5);
        }
    };

    /**
     * Restarts the loop after 20 ms. Callers remove pending runs first, so only one loop runs.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateSongTime, 20);
    }


    /**
     * Works in whole seconds. For example, 15700 of 30500 ms gives 15/30, which is 50. If the
     * total is under 1000 ms, totalSeconds is 0 and the double division gives NaN or infinity
     * instead of throwing; intValue maps NaN to 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Truncates to whole seconds twice. For example, 33 percent of 30500 ms gives 30 s, then 9.9,
     * then 9, which is 9000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * The position is saved only if the video was playing, so a paused video keeps the position
     * saved earlier.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vvVideoview != null) {
            if (vvVideoview.isPlaying()) {
                vvVideoview.pause();
                Constant.current_pos = vvVideoview.getCurrentPosition();
                btnPause.setSelected(true);
            }
        }
    }

    /**
     * Stops playback first, then finishes either after the interstitial is dismissed or at once if
     * no ad is loaded.
     */
    @Override
    public void onBackPressed() {
        stop();
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.show();
        } else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved position. It is 0 on the first resume because onCreate clears it.
        // Playback is not restarted; the selected button lets the user resume.
        vvVideoview.seekTo(Constant.current_pos);
    }

    @Override
    protected void onDestroy() {
        // Destroys the three ad objects and ends the position loop, so no posted run touches the
        // view after destruction.
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView1 != null) {
            adView1.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        myHandler.removeCallbacks(UpdateSongTime);
        stop();
    }


    /**
     * Runs in two stages. A REQ_PHOTO result starts UCrop on the chosen file. A crop result
     * decodes the photo, mask and frame and hands them to mask_view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Assumes a non-null result intent that carries a "path" extra.
                String path = data.getStringExtra("path");
                UCrop.Options options = new UCrop.Options();
                options.setToolbarTitle("Edit Image");
                String filename = "temp";
                // Uses a fixed cache file name, so each crop overwrites the previous one.
                Uri outPut = Uri.parse(getCacheDir().getAbsolutePath() + "/" + filename);
                UCrop.of(Uri.fromFile(new File(path)), outPut).withOptions(options).start(VideoMaskingActivity.this);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                String newDirString = resultUri.getPath();
                // The mask view and done button are made visible once a crop succeeds.
                mask_view.setVisibility(View.VISIBLE);
                iv_done.setVisibility(View.VISIBLE);

                Application.loadFromSdcard(newDirString, iv_photo);

                Bitmap photo = BitmapFactory.decodeFile(newDirString);
                Bitmap mask = BitmapFactory.decodeFile(download.MaskOffline);
                Bitmap frame = BitmapFactory.decodeFile(download.FrameOffline);

                // Hands over the cropped photo, the template mask and the template frame, turns
                // transformation on, then shows the composed bitmap.
                mask_view.SetBitmap(photo, mask, frame);
                mask_view.setTransformation(true);
                mask_view.setImageBitmap(mask_view.getBitmap());

            } else if (resultCode == UCrop.RESULT_ERROR) {
                // UCrop reports the failure through the result intent, and its message is shown as
                // a toast.
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(mContext, cropError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Called by progressDialog for each progress dialog. It stores the screen size, adds
     * native_ad_layout2 to the dialog's container (hidden when offline), and loads a new NativeAd
     * into the field. The previous ad in that field is not destroyed here.
     */
    private void initFBNativeAds(final Dialog dialog) {
        widths = getResources().getDisplayMetrics().widthPixels;
        heights = getResources().getDisplayMetrics().heightPixels;
        nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout2, nativeAdContainer, false);

        if (!Utils.isNetworkAvailable(mContext)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        nativeAdContainer.addView(adView);

        nativeAd = new NativeAd(mContext, mContext.getString(R.string.facebook_native));

        // Set a listener to get notified on changes or when the user interacts with the ad.
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad this listener was registered for
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (adView == null) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Inflate Native Ad into Container
                inflateAd(nativeAd, adView, mContext, dialog);

                // Returning false lets touches pass on to the ad SDK's own click handling.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getId();
                                break;
                        }
                        return false;
                    }

                });

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


    /**
     * Fills the inflated layout from the ad's metadata and registers the clickable views. The
     * call-to-action size follows screen width: with widths of 720 it is 720*850/1080 = 566 by
     * 720*110/1080 = 73 pixels.
     */
    public void inflateAd(NativeAd nativeAd, View adView, final Context context, Dialog dialog) {
        // Create native UI using the ad metadata.
        adView.setVisibility(View.VISIBLE);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        // Add the AdOptions view
        adChoicesContainer = dialog.findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, nativeAdContainer);
            // The container is cleared first, so repeated loads do not stack options views.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }

        });


        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.getLayoutParams().width = ((widths * 850) / 1080);
        nativeAdCallToAction.getLayoutParams().height = ((widths * 110) / 1080);

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE, not GONE, keeps the button's space in the layout when there is no call to
        // action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Optional: tag key child views to receive CLICK & IMPRESSION feedback
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }


    /**
     * Loaded once in onCreate. Both the done button and onBackPressed check isAdLoaded before
     * showing it.
     */
    private void initFullScreenScreenAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_fullscreen));
        interstitialAd.loadAd();
    }

    /**
     * Builds a non-cancelable progress dialog, so it stays until the FFmpeg onFinish callback
     * dismisses it. Each call replaces pDialog, tvProgress and sbProgress, resets them to 0 and
     * requests a native ad for the dialog.
     */
    public void progressDialog() {
        pDialog = new Dialog(mContext);
        pDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_progress);
        pDialog.setCancelable(false);

        LinearLayout linearMain = pDialog.findViewById(R.id.linear_main);
        RelativeLayout relativeProgress = pDialog.findViewById(R.id.relative_progress);
        tvProgress = pDialog.findViewById(R.id.tv_progress);
        sbProgress = pDialog.findViewById(R.id.sb_progress);
        sbProgress.setProgress(0);
        sbProgress.setMax(100);
        tvProgress.setText("0%");

        initFBNativeAds(pDialog);

        Ui.setHeightWidth(mContext, linearMain, 1080, 1608);
        Ui.setPadding(mContext, linearMain, 30, 32, 30, 32);
        Ui.setHeight(mContext, relativeProgress, 400);
        pDialog.show();
    }

    /**
     * Exceptions are swallowed, for example when called before progressDialog has bound the views.
     * The seek bar clamps values above its max, but the text shows the raw percentage.
     */
    public void updateProgress(int progress) {
        try {
            sbProgress.setProgress(progress);
            tvProgress.setText(progress + "%");
        } catch (Exception ignored) {

        }
    }


}
