package amazing.mypic.lyricalvideostatusmaker.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers.
 */
public class DisplayHelper {

    /** Makes the window fullscreen; call before setContentView. */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
