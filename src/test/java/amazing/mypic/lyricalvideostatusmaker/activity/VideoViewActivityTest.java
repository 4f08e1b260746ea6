/*
 * Drives VideoViewActivity under Robolectric with a copy of a sample clip placed in the app's
 * output folder. Each test builds the activity from an intent with "path" and "from" extras, and
 * "from" decides what back does. Player callbacks are fired by hand through the ShadowVideoView
 * listeners, because nothing is really decoded. The main looper is advanced explicitly so that
 * posted UI updates run. Rating answers land in the "rate" shared preferences, and within one test
 * they carry over from one built activity to the next.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The made video played, then left; the player's pause, end, error and close. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * Fresh copy of the sample clip made before each test, so every test plays the same file.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // The later title check expects "mine", which is this file name without its .mp4
        // extension.
        video = new File(AppHelper.getOutputPath(RuntimeEnvironment.getApplication()), "mine.mp4");
        // REPLACE_EXISTING lets each test overwrite the copy an earlier test left, instead of
        // failing because the file exists.
        Files.copy(new File("stubs/data/lyrical/videos/Love/rose.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * setup() runs create, start and resume, so the views and listeners exist when this returns.
     */
    private static VideoViewActivity open(String path, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        return Robolectric.buildActivity(VideoViewActivity.class, intent.putExtra("path", path).putExtra("from", from)).setup().get();
    }

    /**
     * The preferences the rating dialog writes to: "isRating" after a yes, and "ratecount"
     * counting the noes.
     */
    private static SharedPreferences rate() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rate", Activity.MODE_PRIVATE);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next activity
     * that was started.
     */
    private static void assertHome(Activity a) {
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesSeeksThenLeavesAfterTheAd() {
        VideoViewActivity a = open(video.getPath(), "creation");
        assertEquals("mine", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        VideoView vv = a.findViewById(R.id.vv_videoview);
        assertEquals(video.getPath(), shadowOf(vv).getVideoPath());
        // The shadow has no duration of its own; 3000 ms gives the seek and time math below a
        // base.
        shadowOf(vv).setDuration(3000);
        // Firing the prepared callback by hand is what makes the activity start playback.
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        assertTrue(vv.isPlaying());
        View pause = a.findViewById(R.id.btn_pause);
        pause.performClick();
        assertFalse(vv.isPlaying());
        pause.performClick();
        assertTrue(vv.isPlaying());
        SeekBar seek = a.findViewById(R.id.seekBar);
        // Once tracking stops and 100 ms of looper time pass, the player is at 1000 ms. The bar is
        // then redrawn from that position: 1000 of 3000 ms reads back as 33.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1000, vv.getCurrentPosition());
        assertEquals(33, seek.getProgress());
        assertEquals("00:01", ((TextView) a.findViewById(R.id.start_time)).getText().toString());
        // Back does not finish the activity at once; it finishes only after queued main-looper
        // work runs.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // A path that names no file shows a toast instead of playing.
        open(video.getPath() + ".gone", "creation");
        assertEquals("Video file path is wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedEndedBrokenOrClosedVideoStopsItsWork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        // Keeps the controller rather than only the activity, so the test can destroy it later.
        ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class,
                intent.putExtra("path", video.getPath()).putExtra("from", "creation")).setup();
        VideoViewActivity a = c.get();
        VideoView vv = a.findViewById(R.id.vv_videoview);
        ShadowVideoView player = shadowOf(vv);
        player.setDuration(3000);
        player.getOnPreparedListener().onPrepared(null);
        vv.seekTo(1000);
        View pause = a.findViewById(R.id.btn_pause);
        pause.performClick();
        pause.performClick();
        // Acts as if the clip ended. After that, a click on the pause button leaves the position
        // at 0.
        player.getOnCompletionListener().onCompletion(null);
        pause.performClick();
        assertEquals(0, vv.getCurrentPosition());
        // After this click, a fresh prepared callback leaves the player stopped rather than
        // starting it.
        pause.performClick();
        player.getOnPreparedListener().onPrepared(null);
        assertFalse(vv.isPlaying());
        MediaPlayer.OnErrorListener onError = player.getOnErrorListener();
        // For MediaPlayer, returning false marks the error as not handled. The listener must also
        // stay the same object afterwards.
        assertFalse(onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertSame(onError, player.getOnErrorListener());
        View install = a.findViewById(R.id.native_ad_call_to_action);
        // The ad's call-to-action holds a touch listener while the activity lives, and destroying
        // the activity must clear it.
        assertNotNull(shadowOf(install).getOnTouchListener());
        c.destroy();
        assertNull(shadowOf(install).getOnTouchListener());
        // A seek made after destroy, with the looper run, must leave the time label at 00:00, so
        // no refresh runs once the activity is gone.
        vv.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00", ((TextView) a.findViewById(R.id.start_time)).getText().toString());
    }

    @Test
    public void backFromEditAsksForARatingUntilRated() {
        VideoViewActivity a = open(video.getPath(), "edit");
        a.onBackPressed();
        // Back from "edit" opens the rating dialog. Tapping yes stores isRating and opens the
        // store page for this app's package.
        View rating = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Please Rate this App.", ((TextView) rating.findViewById(R.id.tv_text)).getText().toString());
        rating.findViewById(R.id.iv_yes).performClick();
        assertTrue(rate().getBoolean("isRating", false));
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // Once rated, a new activity shows no second dialog (the shown count stays 1) and goes
        // straight home.
        VideoViewActivity b = open(video.getPath(), "edit");
        b.onBackPressed();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertHome(b);
    }

    @Test
    public void twoNoesGoHomeAndEndThePrompt() {
        // The shown-dialog list builds up across the loop. The first two backs each add a dialog,
        // and each no adds one to ratecount and finishes the activity. On the third pass ratecount
        // is 2, so no dialog appears and back goes home.
        for (int no = 1; no <= 3; no++) {
            VideoViewActivity a = open(video.getPath(), "edit");
            a.onBackPressed();
            assertEquals(Math.min(no, 2), ShadowDialog.getShownDialogs().size());
            if (no < 3) {
                ShadowDialog.getLatestDialog().findViewById(R.id.iv_no).performClick();
                assertEquals(no, rate().getInt("ratecount", 0));
                assertTrue(a.isFinishing());
            }
            assertHome(a);
        }
    }
}
