package amazing.mypic.lyricalvideostatusmaker.ffmpeg;

import android.content.Context;

/**
 * FFmpeg argument lists (without the program name).
 */
public class Command {

    /**
     * Scales the image to the video's size, lays it over every frame and writes output, copying
     * the sound. Transparent parts of the image show the video.
     */
    public static String[] getImageOverLayOnVideo(Context mContext, String video, String image, String output) {
        return new String[]{"-y", "-i", video, "-i", image,
                "-filter_complex", "[1:v][0:v]scale2ref[ov][base];[base][ov]overlay=0:0",
                "-c:a", "copy", output};
    }
}
