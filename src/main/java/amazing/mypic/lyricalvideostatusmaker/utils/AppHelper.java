package amazing.mypic.lyricalvideostatusmaker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * App folders on external storage and the connection check.
 */
public class AppHelper {

    /** Folder of the saved (made) videos, created when missing. */
    public static String getOutputPath(Context mContext) {
        return folder("Lyrical Video Status");
    }

    /** Hidden folder of the downloaded templates, created when missing. */
    public static String getHideOutputPath(Context mContext) {
        return folder(".LyricalVideoStatus");
    }

    private static String folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
