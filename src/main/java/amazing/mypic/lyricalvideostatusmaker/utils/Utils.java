package amazing.mypic.lyricalvideostatusmaker.utils;

import amazing.mypic.lyricalvideostatusmaker.model.Video;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Server settings, the category cache and small helpers.
 */
public class Utils {

    /** Categories loaded by VideoActivity; empty until the first successful load. */
    public static ArrayList<Video> video = new ArrayList<>();
    public static String category = "lyrical_category";
    public static String song_url = "http://apps.example/lyrical/api/videos.php";
    public static String pass = "YOUR_SERVER_PASSWORD";

    public static boolean isNetworkAvailable(Context mContext) {
        return AppHelper.isOnline(mContext);
    }

    /** Milliseconds as "mm:ss", e.g. 65000 gives "01:05". */
    public static String getDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
