package amazing.mypic.lyricalvideostatusmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.TestSupport;
import amazing.mypic.lyricalvideostatusmaker.ffmpeg.CommandTest;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.online_videos.OnlineVideoAdapter1;
import amazing.mypic.lyricalvideostatusmaker.photo_gallery.FolderActivity;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.widgets.MaskImageView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

/** A downloaded template opened, a photo put in its mask, the video made. */
@RunWith(RobolectricTestRunner.class)
public class VideoMaskingActivityTest {
    /**
     * The rule waits for template, ad and render work to finish before the next test starts.
     */
    @Rule
    public final TestRule ownBackgroundWork = TestSupport.ownBackgroundWork();

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The ffmpeg utilities keep a wake lock in a static field. Clearing it through reflection
        // starts each test with no lock in that field.
        Field lock = amazing.mypic.lyricalvideostatusmaker.ffmpeg.utils.Utils.class.getDeclaredField("wakeLock");
        lock.setAccessible(true);
        lock.set(null, null);
    }

    /** A downloaded template's files in the hidden folder, then btn_use on the template's row. */
    private static VideoMaskingActivity open() throws Exception {
        File dir = new File(AppHelper.getHideOutputPath(RuntimeEnvironment.getApplication()), "heart");
        dir.mkdirs();
        // Each pair maps a stub source path to the flat name the screen reads from the template
        // folder; for example, mask/heart.webp becomes mask_heart.webp.
        String[][] files = {{"heart.mp4", "heart.mp4"}, {"mask/heart.webp", "mask_heart.webp"}, {"frame/heart.webp", "frame_heart.webp"}};
        for (String[] f : files) {
            // REPLACE_EXISTING lets each test copy the same files again without failing on files
            // an earlier test left behind.
            Files.copy(new File("stubs/data/lyrical/videos/Love", f[0]).toPath(), new File(dir, f[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.Adapter adapter = new OnlineVideoAdapter1(list, new ArrayList<>(Collections.singletonList(
                new Video("heart", "http://apps.example/lyrical/videos/Love/heart.mp4", "", true))));
        // A ViewHolder made and bound by hand gives a real row to click without a RecyclerView
        // layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(list), 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.btn_use).performClick();
        // The masking screen is built from the intent that btn_use recorded on the list activity.
        return Robolectric.buildActivity(VideoMaskingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60 x 40 ARGB bitmap saved as PNG serves as the photo; its content does not
            // matter, only that it decodes.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** uCrop's part: checks its start, writes the crop to the requested output, returns the result. */
    private static void crop(VideoMaskingActivity a, File picked) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop intent must resolve to uCrop's activity, carry the picked file as input and
        // name cache/temp as output.
        assertEquals(UCropActivity.class.getName(), a.getPackageManager().resolveActivity(crop.intent, 0).activityInfo.name);
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(new File(a.getCacheDir(), "temp").getPath(), out.getPath());
        // The test writes the crop itself by copying the picked file to the requested output, then
        // returns that Uri as uCrop would.
        Files.copy(picked.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** A template with a cropped photo in, its duration registered, the started screens cleared. */
    private static VideoMaskingActivity cropped() throws Exception {
        VideoMaskingActivity a = open();
        File pic = png(new File(a.getCacheDir(), "pic.png"));
        a.findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", pic.getPath()));
        crop(a, pic);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Gives the retriever a duration of 3000 ms for the template video; emptyNameOrFailedRun
        // clears it again with reset.
        ShadowMediaMetadataRetriever.addMetadata(new File(AppHelper.getHideOutputPath(a), "heart/heart.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return a;
    }

    /** iv_done: the interstitial, then the name dialog. */
    private static Dialog nameDialog(VideoMaskingActivity a, String name) {
        a.findViewById(R.id.iv_done).performClick();
        // Running the main looper lets the posted step after the interstitial show the name
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.search);
        // The proposed name is the template name, an underscore and 13 digits.
        assertTrue(field.getText().toString().matches("heart_\\d{13}"));
        field.setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        return dialog;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void useOpensTheTemplatePlaying() throws Exception {
        VideoMaskingActivity a = open();
        assertEquals("heart", text(a, R.id.tv_name));
        ImageView frame = a.findViewById(R.id.iv_frame);
        TestSupport.waitFor(() -> frame.getDrawable() != null);
        VideoView video = a.findViewById(R.id.vv_videoview);
        assertEquals(new File(AppHelper.getHideOutputPath(a), "heart/heart.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        View pause = a.findViewById(R.id.btn_pause);
        pause.performClick();
        assertFalse(video.isPlaying());
        pause.performClick();
        assertTrue(video.isPlaying());
        shadowOf(video).setDuration(3000);
        // The stored duration of 3000 ms takes effect only when the prepared callback runs by
        // hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        SeekBar seek = a.findViewById(R.id.seekBar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1000, video.getCurrentPosition());
        // The seek bar works in percent of the duration: 1000 ms of 3000 gives 1000 * 100 / 3000 =
        // 33 in integer division, and the time label shows 00:01.
        assertEquals(33, seek.getProgress());
        assertEquals("00:01", text(a, R.id.start_time));
    }

    private static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs, so four floats make two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // For a pointer action, the caller puts the pointer index in the bits from bit 8 upward;
        // for example, ACTION_POINTER_DOWN | 1 << 8 means the second pointer went down.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** What LEGACY graphics record of the shown composite: its draws in order. */
    private static String shown(ImageView view) {
        // Robolectric's LEGACY bitmaps keep a text record of the drawing done on them, which the
        // checks match.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void photoIsPickedCroppedAndMovedInTheMask() throws Exception {
        VideoMaskingActivity a = open();
        File pic = png(new File(Environment.getExternalStorageDirectory(), "Camera/me.png"));
        a.findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
        RecyclerView rv = folders.findViewById(R.id.recycler_view);
        // The first tap opens the only folder and the second picks the only image in it. Each step
        // waits while the looper clock moves forward 20 ms at a time, until exactly one row shows.
        for (int i = 0; i < 2; i++) {
            TestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return rv.getChildCount() == 1;
            });
            rv.getChildAt(0).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(pic.getPath(), shadowOf(folders).getResultIntent().getStringExtra("path"));
        // The folder screen's own result is handed to the masking screen, so the path extra is
        // what a real pick returns.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        crop(a, pic);
        MaskImageView mask = a.findViewById(R.id.mask_view);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_done).getVisibility());
        String shown = shown(mask);
        // The composite is 480 x 270, and its record names the cropped temp photo, then the mask,
        // then the frame, in that order.
        assertTrue(shown, shown.matches("(?s)Bitmap \\(480 x 270\\).*temp.*mask_heart.*frame_heart.*"));
        touch(mask, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mask, MotionEvent.ACTION_MOVE, 140, 120);
        touch(mask, MotionEvent.ACTION_UP, 140, 120);
        // A one-finger drag from (100, 100) to (140, 120) changes the record, which shows that the
        // photo moved.
        assertNotEquals(shown, shown(mask));
        touch(mask, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mask, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 100, 400, 100);
        touch(mask, MotionEvent.ACTION_MOVE, 50, 100, 450, 100);
        // The pointers start 300 px apart, then move to 400 and 500 apart. The last step gives 500
        // / 400 = 1.25, which the record must contain.
        touch(mask, MotionEvent.ACTION_MOVE, 0, 100, 500, 100);
        assertTrue(shown(mask).contains("scale 1.25 1.25"));
    }

    @Test
    public void doneRendersTheVideoAndOpensThePlayer() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is shared by the whole JVM, so it is switched only for this test
        // and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            VideoMaskingActivity a = cropped();
            nameDialog(a, "mine");
            // Rendering runs in the background, so the looper runs until the player's intent is
            // recorded.
            TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent play = shadowOf(a).getNextStartedActivity();
            File out = new File(AppHelper.getOutputPath(a), "mine.mp4");
            assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(out.getPath(), play.getStringExtra("path"));
            assertEquals("edit", play.getStringExtra("from"));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
            assertEquals("Sample Advertiser", ((TextView) progress.findViewById(R.id.native_ad_title)).getText().toString());
            assertFalse(progress.isShowing());
            // The render holds a wake lock only while it runs and releases it before the player
            // opens.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // CommandTest.assertRendered checks the written file.
            CommandTest.assertRendered(out);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyNameOrFailedRunOpensNoPlayer() throws Exception {
        VideoMaskingActivity a = cropped();
        // Clearing the retriever leaves the template with no registered duration for the rest of
        // this test.
        ShadowMediaMetadataRetriever.reset();
        Dialog name = nameDialog(a, "");
        assertFalse(name.isShowing());
        assertEquals("Name cannot be empty..", ShadowToast.getTextOfLatestToast());
        // An empty name ends at the toast before any render starts, so no wake lock is ever taken.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        nameDialog(a, "no/such");
        // The name no/such lets the render start, shown by the held wake lock. The test then waits
        // until the lock is released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TestSupport.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
        // After the failure, the progress dialog is closed, the failure toast shows and no player
        // intent is recorded.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
