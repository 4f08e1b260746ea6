package amazing.mypic.lyricalvideostatusmaker;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The app's Application class (named in the manifest).
 */
public class Application extends android.app.Application {

    /**
     * Shows the image file at path. Decoded afresh each time (no cache), since the crop always
     * writes the same file.
     */
    public static void loadFromSdcard(String path, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
