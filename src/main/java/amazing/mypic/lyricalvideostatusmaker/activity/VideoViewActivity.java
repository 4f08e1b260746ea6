/*
 * Plays one saved video whose file path arrives in the "path" intent extra, with a pause toggle, a
 * seek bar and an elapsed-time label, and offers share and delete actions on that file. onCreate
 * fills the view fields through xml(), starts play(0), and loads a native ad. Unless the "from"
 * extra equals "edit" (ignoring case), it also loads a fullscreen interstitial. Playback state is
 * shared through btnPause's selected flag, where selected means paused, and the static
 * Constant.current_pos, which pause(), onPause(), onResume() and the completion listener read and
 * write. A Handler keeps rerunning UpdateSongTime to mirror the VideoView position on the seek
 * bar. Leaving the screen goes either through the interstitial or through a rating prompt whose
 * answers are kept in the "rate" shared preferences.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.utils.Constant;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;
import amazing.mypic.lyricalvideostatusmaker.utils.Utils;
import amazing.mypic.lyricalvideostatusmaker.widgets.MaskImageView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoViewActivity extends Activity {
    private final String TAG = "main";
    private Context mContext;
    private RelativeLayout relativeToolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private CardView containerVideo;
    private VideoView vvVideoview;
    private ImageView ivPhoto;
    private ImageView ivFrame;
    private MaskImageView maskView;
    private LinearLayout linearControl;
    private RelativeLayout relativeName;
    private TextView tvName;
    private LinearLayout relativeBottom;
    private ImageView btnPause;
    private SeekBar seekBar;
    private TextView startTime;
    private SeekBar seekBar2;
    private TextView endTime;
    private ImageView delete;
    private ImageView share;
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private LinearLayout adView;
    @Nullable
    private AdChoicesView adChoicesView;
    NativeAdLayout nativeAdContainer;
    LinearLayout adChoicesContainer;
    /**
     * Screen size in pixels, stored by initFBNativeAds before the ad loads so that inflateAd can
     * scale the call-to-action button from widths.
     */
    static int widths, heights;
    private boolean isPlaying;
    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * UpdateSongTime runs there and may touch views.
     */
    private Handler myHandler = new Handler();
    /**
     * Filled by play() from the "path" extra; the share and delete buttons both act on this path,
     * so they rely on play() having run in onCreate.
     */
    private String offline_path;
    /**
     * Only assigned when the screen was not opened from "edit"; onBackPressed reads it only in
     * that same case.
     */
    private InterstitialAd interstitialAd;

    /*initialize full screen facebook ad*/
    private void initFullScreenScreenAd() {
        // Loading is asynchronous; onBackPressed later checks isAdLoaded() and shows the ad only
        // if loading has finished by then.
        interstitialAd = new InterstitialAd(VideoViewActivity.this, getResources().getString(R.string.facebook_fullscreen));
        interstitialAd.loadAd();
    }

    /*initialize facebook native ad*/

    private void initFBNativeAds() {
        // The static width saved here is what inflateAd uses to size the call-to-action button.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        widths = displayMetrics.widthPixels;
        heights = displayMetrics.heightPixels;
        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and added explicitly below, so adView holds the ad
        // layout itself rather than the container.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout3, nativeAdContainer, false);

        // Without a network the ad space starts hidden; a successful load later makes it visible
        // again through inflateAd.
        if (Utils.isNetworkAvailable(mContext)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        nativeAdContainer.addView(adView);
        nativeAd = new NativeAd(this, getString(R.string.facebook_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad object other than the current one, and any that
                // arrive after the view is gone.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (adView == null)
                    return;

                // Clears any earlier view registration before inflateAd registers adView again, so
                // repeated loads do not stack registrations.
                nativeAd.unregisterView();
                inflateAd(nativeAd, adView, VideoViewActivity.this);


                // Returning false leaves every touch unconsumed, so the ad's own click handling
                // still receives it.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                            }
                        }
                        return false;
                    }
                });

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression

            }
        };
        // The listener is set before loadAd so that no load or error callback is missed.
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
    }

    /*set data to native ad*/

    public void inflateAd(NativeAd nativeAd, View adView, Context context) {
        // Shows the ad again in case the no-network check in initFBNativeAds hid it.
        adView.setVisibility(View.VISIBLE);

        AdIconView icon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        // Looked up across the whole activity content, which includes the adView added to
        // nativeAdContainer; if it is absent the options view is simply not added.
        adChoicesContainer = findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null) {
            //Ad Choice SetUp
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdContainer);
            // Emptied first so a second load puts in one options view, not two.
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
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }
        });
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Scales the button from a 1080-pixel-wide design, multiplying before the integer division
        // to keep precision: on a 720-pixel screen the width is 720*850/1080 = 566 and the height
        // 720*110/1080 = 73.
        nativeAdCallToAction.getLayoutParams().width = widths * 850 / 1080;
        nativeAdCallToAction.getLayoutParams().height = widths * 110 / 1080;

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the icon, the media and the button react to taps; title, body and social context
        // stay passive.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(icon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, icon, clickableViews);

        // Tags each view with the ad component it shows.
        NativeAdBase.NativeComponentTag.tagView(icon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        mContext = VideoViewActivity.this;
        seekBar = findViewById(R.id.seekBar);
        // Clears the shared static position so a position saved while watching an earlier video
        // does not carry over; onResume, which runs right after onCreate, seeks to this value.
        Constant.current_pos = 0;

        // Must run before the listeners below and before play(), because they all use the view
        // fields xml() fills.
        xml();
        btnPause.setOnClickListener(click);

        // An interstitial is only loaded when leaving will show one; the "edit" path leaves
        // through the rating flow instead.
        if (!getIntent().getStringExtra("from").equalsIgnoreCase("edit")) {
            initFullScreenScreenAd();
        }
        initFBNativeAds();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stops the updater so it cannot move the thumb while the seek is applied, then
                // converts the 0–100 progress into milliseconds.
                myHandler.removeCallbacks(UpdateSongTime);
                int totalDuration = vvVideoview.getDuration();
                int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                vvVideoview.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the updater off while dragging keeps it from pulling the thumb back
                // under the finger.
                myHandler.removeCallbacks(UpdateSongTime);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // The 0–100 range matches what getProgressPercentage returns and what progressToTimer
        // expects.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        play(0);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(mContext, offline_path);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The file is scanned first so the media store can hand back a content Uri, and that Uri is
     * what gets shared once the scan completes.
     */
    public static void shareVideo(Context context, String videoPath) {
        MediaScannerConnection
                .scanFile(context, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        shareVideo(context, uri, null);
                    }
                });
    }

    /**
     * A null shareWith leaves the choice to the chooser; a package name limits the intent to that
     * one app.
     */
    public static void shareVideo(Context context, Uri videoUri, String shareWith) {
        // If the chooser cannot be started, the exception is caught and dropped and the screen
        // stays as it is.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            if (shareWith != null) {
                shareIntent.setPackage(shareWith);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // The share target is cleared from the task when the task is reset, instead of staying
            // on top of this screen.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
        } catch (Exception e) {
        }
    }

    private void xml() {
        relativeToolbar = findViewById(R.id.relative_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        containerVideo = findViewById(R.id.container_video);
        vvVideoview = findViewById(R.id.vv_videoview);
        ivPhoto = findViewById(R.id.iv_photo);
        ivFrame = findViewById(R.id.iv_frame);
        maskView = findViewById(R.id.mask_view);
        linearControl = findViewById(R.id.linear_control);
        relativeName = findViewById(R.id.relative_name);
        tvName = findViewById(R.id.tv_name);
        relativeBottom = findViewById(R.id.relative_bottom);
        btnPause = findViewById(R.id.btn_pause);
        seekBar = findViewById(R.id.seekBar);
        startTime = findViewById(R.id.start_time);
        seekBar2 = findViewById(R.id.seekBar2);
        endTime = findViewById(R.id.end_time);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);

        // The sizes and margins are passed as raw numbers; how they turn into pixels is decided
        // inside the Ui helpers.
        Ui.setHeight(mContext, relativeToolbar, 130);
        Ui.setHeightWidth(mContext, ivBack, 130, 130);
        Ui.setHeightWidth(mContext, containerVideo, 1020, 540);
        Ui.setMarginTop(mContext, containerVideo, 30);
        Ui.setHeightWidth(mContext, relativeName, 1020, 50);

        Ui.setHeightWidth(mContext, relativeBottom, 1020, 150);
        Ui.setHeightWidth(mContext, btnPause, 130, 150);
        Ui.setHeightWidth(mContext, delete, 164, 174);
        Ui.setHeightWidth(mContext, share, 164, 174);
    }

    protected void play(int current_position) {
        Log.i(TAG, " Access to video files.");

        // The path is read again on every call, including the restart from the error listener, so
        // it always matches the intent.
        offline_path = getIntent().getStringExtra("path");
        File file = new File(offline_path);

        if (file.exists()) {
            String fileName = FileHelper.getFileName(offline_path);
            // Drops the last four characters of the name FileHelper returns, which fits a
            // four-character extension: "song.mp4" is shown as "song".
            String text = fileName.substring(0, fileName.length() - 4);
            tvName.setText(text);
            Log.i(TAG, "The specified video source path");
            vvVideoview.setVideoPath(file.getAbsolutePath());

            Log.i(TAG, "Start playing");
            // Called before the view is prepared; VideoView keeps this seek and applies it once
            // preparation finishes.
            vvVideoview.seekTo(current_position);
            vvVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Preparing again, after coming back to the screen or a restart, keeps the paused
                // state that btnPause shows, and replaces the running updater instead of adding one.
                public void onPrepared(MediaPlayer mp) {
                    if (!btnPause.isSelected()) {
                        vvVideoview.start();
                    }
                    myHandler.removeCallbacks(UpdateSongTime);
                    myHandler.postDelayed(UpdateSongTime, 0);
                }
            });
            vvVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // A selected btnPause stands for the paused state. Marking it here means the next
                // tap goes through the resume branch of pause(), from the start once the saved
                // position is cleared.
                public void onCompletion(MediaPlayer mp) {
                    btnPause.setSelected(true);
                    Constant.current_pos = 0;
                    vvVideoview.seekTo(0);
                }
            });
            vvVideoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Only a media server that died is worth a restart from the start; returning true
                // marks that error as handled. Any other error, such as a file that cannot be
                // decoded, would fail again on every reload, so it goes back to VideoView, which
                // reports it and then calls the completion listener.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        return false;
                    }
                    play(0);
                    return true;
                }
            });

        } else {
            // A missing file gets only this message: no listeners are set and nothing plays.
            Toast.makeText(this, "Video file path is wrong", Toast.LENGTH_SHORT).show();
        }
    }

    protected void replay() {
        // While playing, this jumps back to the start and marks the button selected; otherwise it
        // reloads the file from position 0.
        if (vvVideoview != null && vvVideoview.isPlaying()) {
            vvVideoview.seekTo(0);
            Toast.makeText(this, "Playback", Toast.LENGTH_LONG).show();
            btnPause.setSelected(true);
        } else {
            isPlaying = false;
            this.play(0);
        }
    }

    protected void pause() {
        // Selected means paused: resume from the position saved in Constant.current_pos and clear
        // the flag. Otherwise, save the position, pause and set the flag, but only while the view
        // is actually playing.
        if (btnPause.isSelected()) {
            vvVideoview.seekTo(Constant.current_pos);
            btnPause.setSelected(false);
            vvVideoview.start();
        } else {
            // A tap while the view is neither playing nor marked paused, for example while it is
            // still preparing, does nothing.
            if (vvVideoview != null && vvVideoview.isPlaying()) {
                Constant.current_pos = vvVideoview.getCurrentPosition();
                vvVideoview.pause();
                btnPause.setSelected(true);
            }
        }
    }

    protected void stop() {
        // Stopping only happens while playing; onDestroy calls this after it has removed the
        // update loop.
        if (vvVideoview != null && vvVideoview.isPlaying()) {
            vvVideoview.stopPlayback();
            isPlaying = false;
        }
    }

    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Uses the raw progress directly as a position in milliseconds.
            int dest = seekBar.getProgress();
            if (vvVideoview != null && vvVideoview.isPlaying()) {
                vvVideoview.seekTo(dest);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Routes taps on btn_pause to pause(); onCreate attaches this listener to that button only.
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


    // update SeekBar
    public void updateProgressBar() {
        // UpdateSongTime keeps reposting itself, so callers remove any pending run first, as the
        // seek listener and onPrepared do, to avoid two loops running side by side.
        myHandler.postDelayed(UpdateSongTime, 20);
    }

    // Updates the seek bar and time labels
    Runnable UpdateSongTime = new Runnable() {
        public void run() {

            // Reads the length and current position of the view in milliseconds and turns them
            // into the 0–100 seek bar scale.
            long totalDuration = vvVideoview.getDuration();
            long currentDuration = vvVideoview.getCurrentPosition();

            int progress = (getProgressPercentage(currentDuration, totalDuration));
            seekBar.setProgress(progress);

            startTime.setText(Utils.getDuration(vvVideoview.getCurrentPosition()));
            endTime.setText("00:30");

            // Running this again after 5 milliseconds
            myHandler.postDelayed(this, 5);
        }
    };

    /**
     * Works in whole seconds, so progress moves in one-second steps: 12500 ms of 30000 ms becomes
     * 12 of 30 seconds, giving 40.0 and then 40.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        // calculating percentage
        percentage = (((double) currentSeconds / totalSeconds) * 100);
        return percentage.intValue();
    }

    /**
     * The inverse of getProgressPercentage at one-second resolution: progress 40 with 30500 ms
     * becomes 30 s, then 12 s, and 12000 ms is returned.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 256 belongs to the store page opened from popupRateDialog. Coming back
        // from it returns to MainActivity and clears the activities above it.
        if (requestCode == 256) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Coming from "edit", leaving goes through the rating flow instead of the interstitial.
        // The prompt is skipped once "isRating" is true or once "ratecount" equals exactly 2, and
        // each "no" in popupRateDialog adds one to that count.
        if (getIntent().getStringExtra("from").equalsIgnoreCase("edit")) {
            SharedPreferences pref = getSharedPreferences("rate", MODE_PRIVATE);
            if (pref.getBoolean("isRating", false) || pref.getInt("ratecount", 0) == 2) {


                // Brings MainActivity forward and clears the activities above it in the task.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            } else {

                popupRateDialog();
            }
        } else {

            // The interstitial is shown only if it has finished loading, and the activity then
            // finishes when the ad is dismissed; otherwise it finishes right away.
            if (interstitialAd.isAdLoaded()) {
                InterstitialAdListener adListener = new InterstitialAdListener() {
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

                };
                // The listener is attached just before show(), so the dismissal callback closes
                // this screen.
                interstitialAd.setAdListener(adListener);
                interstitialAd.show();
            } else {
                finish();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses first and then reads the position, so the saved value is where playback stopped.
        // Marking the button selected makes onPrepared keep the video paused and makes the next
        // tap resume from this position.
        if (vvVideoview != null && vvVideoview.isPlaying()) {
            vvVideoview.pause();
            Constant.current_pos = vvVideoview.getCurrentPosition();
            btnPause.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved position, which is 0 on first start because onCreate cleared it;
        // resuming playback is left to the button.
        vvVideoview.seekTo(Constant.current_pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both ads, then removes the update loop before stop() so no pending run reads a
        // view that has stopped.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        myHandler.removeCallbacks(UpdateSongTime);
        stop();
    }

    /*popup dialog on delete*/
    public void popupDialog() {
        final Dialog dialog = new Dialog(mContext);
        // Window features must be requested before setContentView, which is why the title is
        // removed first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirmation);

        LinearLayout linearMain = dialog.findViewById(R.id.linear_main);
        LinearLayout linearBottom = dialog.findViewById(R.id.linear_bottom);
        TextView iv_no = dialog.findViewById(R.id.iv_no);
        TextView iv_Yes = dialog.findViewById(R.id.iv_yes);

        Ui.setHeightWidth(mContext, linearMain, 914, 673);
        Ui.setPadding(mContext, linearMain, 32);
        Ui.setHeight(mContext, linearBottom, 120);

        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the video at the path being played, then leaves through the same path as
                // the back key, so the interstitial or the rating flow still applies.
                File file = new File(offline_path);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(VideoViewActivity.this, "Video Deleted Successfully..", Toast.LENGTH_SHORT).show();
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*popup for rating dialog*/

    public void popupRateDialog() {

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the same confirmation layout as the delete dialog, with its text replaced by the
        // rating request.
        dialog.setContentView(R.layout.dialog_confirmation);

        LinearLayout linearMain = dialog.findViewById(R.id.linear_main);
        LinearLayout linearBottom = dialog.findViewById(R.id.linear_bottom);
        TextView iv_no = dialog.findViewById(R.id.iv_no);
        TextView iv_Yes = dialog.findViewById(R.id.iv_yes);
        TextView tvText = dialog.findViewById(R.id.tv_text);
        tvText.setText("Please Rate this App.");

        Ui.setHeightWidth(mContext, linearMain, 914, 673);
        Ui.setPadding(mContext, linearMain, 32);
        Ui.setHeight(mContext, linearBottom, 120);
        Ui.setMarginTop(mContext, tvText, 80);


        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves to MainActivity and adds one to "ratecount" with a synchronous commit;
                // going from 1 to 2 makes onBackPressed skip the prompt from then on.
                dialog.dismiss();
                finish();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                SharedPreferences.Editor editor = getSharedPreferences("rate", MODE_PRIVATE).edit();
                int ratecount = getSharedPreferences("rate", MODE_PRIVATE).getInt("ratecount", 0);
                editor.putInt("ratecount", ratecount + 1);
                editor.commit();
            }
        });

        iv_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // "isRating" is stored before the store opens, so the prompt is not shown again
                // even if the user backs out without rating.
                SharedPreferences.Editor editor = getSharedPreferences("rate", MODE_PRIVATE).edit();
                editor.putBoolean("isRating", true);
                editor.commit();

                Uri uri;
                // Tries the store app link first and falls back to the web page when no activity
                // handles it; both use request code 256, which onActivityResult turns into a
                // return to MainActivity.
                try {
                    uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivityForResult(storeIntent, 256);
                } catch (ActivityNotFoundException anfe) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivityForResult(storeIntent, 256);
                }


            }
        });
        dialog.show();
    }
}
