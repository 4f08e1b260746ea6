/*
 * Runs the overlay command built by Command through the FFmpeg wrapper on a sample clip, then
 * inspects the output with the ffprobe and ffmpeg programs on the test machine. A 2×1 PNG with an
 * opaque green left pixel and a transparent right pixel is laid over the clip. The test expects
 * video and audio streams, a length near 3 s, green on the left, and the right side unchanged from
 * the source.
 */
package amazing.mypic.lyricalvideostatusmaker.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazing.mypic.lyricalvideostatusmaker.TestSupport;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The overlay command run by ffmpeg (Debian's, through the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * Relative path, resolved against the test's working directory.
     */
    static final String VIDEO = "stubs/data/lyrical/videos/Love/rose.mp4";

    /**
     * Starts the process and reads its standard output until the stream ends; standard error is
     * not read.
     */
    static byte[] run(String... cmd) throws Exception {
        return new ProcessBuilder(cmd).start().getInputStream().readAllBytes();
    }

    /** The output has the template's 3 s and a sound stream. */
    public static void assertRendered(File video) throws Exception {
        // With "default=nw=1", ffprobe prints plain key=value lines: one codec_type per stream,
        // then the format duration.
        String probe = new String(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=nw=1", video.getPath()));
        // The exact substring requires a video stream listed directly before an audio stream.
        assertTrue(probe, probe.contains("codec_type=video\ncodec_type=audio\n"));
        Matcher m = Pattern.compile("duration=([\\d.]+)").matcher(probe);
        assertTrue(probe, m.find());
        assertEquals(3.0, Double.parseDouble(m.group(1)), 0.1);
    }

    /** Four pixels across the frame at 1 s, RGB. */
    private static byte[] row(String video) throws Exception {
        // Takes one frame at 1 s, scales it to 4×1 and writes raw rgb24, giving 12 bytes; pixel n
        // sits at bytes 3n to 3n+2.
        return run("ffmpeg", "-v", "error", "-ss", "1", "-i", video, "-frames:v", "1", "-vf", "scale=4:1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    @Test
    public void overlayCoversTheVideoWhereOpaqueAndKeepsTheSound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BufferedImage half = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // ARGB opaque green on the left pixel; the right pixel keeps the zero a new BufferedImage
        // starts with, which is fully transparent.
        half.setRGB(0, 0, 0xFF00FF00);
        File image = new File(app.getCacheDir(), "half.png");
        ImageIO.write(half, "png", image);
        File out = new File(app.getCacheDir(), "out.mp4");
        // Slot 0 marks that the run finished, slot 1 that it succeeded; an array lets the
        // anonymous handler write them.
        final boolean[] result = new boolean[2];
        FFmpeg.getInstance(app).execute(Command.getImageOverLayOnVideo(app, VIDEO, image.getPath(), out.getPath()),
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        result[1] = true;
                    }

                    @Override
                    public void onFinish() {
                        result[0] = true;
                    }
                });
        // Waits for onFinish, then checks success separately, so a failed run fails here and not
        // on the probe.
        TestSupport.waitFor(() -> result[0]);
        assertTrue(result[1]);
        assertRendered(out);
        byte[] made = row(out.getPath()), source = row(VIDEO);
        // Stretching 2 pixels to 4 puts the first output pixel in the green half, so it must read
        // about 0,255,0.
        assertTrue((made[0] & 255) < 40 && (made[1] & 255) > 215 && (made[2] & 255) < 40);
        // Bytes 9 to 11 are the fourth pixel, from the transparent half; each channel must be
        // within 20 of the source frame.
        for (int i = 9; i < 12; i++) {
            assertEquals(source[i] & 255, made[i] & 255, 20);
        }
    }
}
