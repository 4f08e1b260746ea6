package amazing.mypic.lyricalvideostatusmaker.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales sizes designed for a 1080x1920 reference screen to this display, as
 * BackActivity.setHeightWidth does: widths by widthPixels / 1080, heights by heightPixels / 1920,
 * in integer math. Values go into the view's existing layout params; requestLayout is not called.
 */
public class Ui {

    private static final int SCALE_WIDTH = 1080;
    private static final int SCALE_HEIGHT = 1920;

    private static int w(Context mContext, int width) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels * width / SCALE_WIDTH;
    }

    private static int h(Context mContext, int height) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.heightPixels * height / SCALE_HEIGHT;
    }

    public static void setHeightWidth(Context mContext, View view, int width, int height) {
        view.getLayoutParams().width = w(mContext, width);
        view.getLayoutParams().height = h(mContext, height);
    }

    public static void setHeight(Context mContext, View view, int height) {
        view.getLayoutParams().height = h(mContext, height);
    }

    public static void setWidth(Context mContext, View view, int width) {
        view.getLayoutParams().width = w(mContext, width);
    }

    /** The view's layout params must be MarginLayoutParams. */
    public static void setMarginTop(Context mContext, View view, int top) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = h(mContext, top);
    }

    public static void setPadding(Context mContext, View view, int all) {
        setPadding(mContext, view, all, all, all, all);
    }

    /** Left and right scale by width, top and bottom by height. */
    public static void setPadding(Context mContext, View view, int left, int top, int right, int bottom) {
        view.setPadding(w(mContext, left), h(mContext, top), w(mContext, right), h(mContext, bottom));
    }
}
