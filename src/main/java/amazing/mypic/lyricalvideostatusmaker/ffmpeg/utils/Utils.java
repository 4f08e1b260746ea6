/*
 * Holds one shared partial wake lock so the CPU keeps running while FFmpeg works, even if the
 * screen turns off. acquireWakeLock creates the lock on first use and acquires it only when it is
 * not already held, so repeated calls don't stack. releaseWakeLock does nothing before the first
 * acquire or when the lock is already released.
 */
package amazing.mypic.lyricalvideostatusmaker.ffmpeg.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while FFmpeg works (needs the WAKE_LOCK permission).
 */
public class Utils {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context mContext) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lyrical:ffmpeg");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
