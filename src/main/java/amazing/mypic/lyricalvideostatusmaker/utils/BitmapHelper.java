/*
 * Writes a bitmap as a new PNG in the app's cache folder on a background thread and reports the
 * outcome through SaveListener. The caller builds a SaveBitmapTask with a context and a bitmap,
 * sets a listener, and then executes it. The listener must be set before execute, because
 * onPreExecute reads it to call start().
 */
package amazing.mypic.lyricalvideostatusmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a PNG file in the cache folder off the main thread.
 */
public class BitmapHelper {

    /**
     * Callbacks run on the main thread. After a completed run, either success or error is called,
     * never both.
     */
    public interface SaveListener {
        void start();

        void success(String path);

        void error();
    }

    /**
     * Reports start() before the work, then success(path) or error() on the main thread.
     */
    public static class SaveBitmapTask extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private Bitmap bitmap;
        private SaveListener listener;

        public SaveBitmapTask(Context mContext, Bitmap bitmap) {
            this.mContext = mContext;
            this.bitmap = bitmap;
        }

        /**
         * Optional. With no listener the file is still written, but nobody is told the result.
         */
        public void setListener(SaveListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.start();
            }
        }

        /** Returns the file path, or null when there is no bitmap or the write fails. */
        @Override
        protected String doInBackground(Void... voids) {
            if (bitmap == null) {
                return null;
            }
            // The millisecond timestamp in the name gives each save its own file. Two saves only
            // collide if they happen in the same millisecond.
            File file = new File(mContext.getCacheDir(), "mask_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                return null;
            } finally {
                // The stream is closed on every path. An error while closing is ignored because
                // the result has already been decided.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (listener == null) {
                return;
            }
            // A null path covers both a missing bitmap and a failed write, and the listener cannot
            // tell which one happened.
            if (path != null) {
                listener.success(path);
            } else {
                listener.error();
            }
        }
    }
}
