// Stand-in for the FFmpeg Android library: the library runs an Android-only binary; this runs
// Debian's `ffmpeg` with the same arguments.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a background thread. Each output line goes to onProgress,
 * then onSuccess or onFailure with the whole output, then onFinish, all on the main thread.
 */
public class FFmpeg {

    private static FFmpeg sInstance;
    private final Context mContext;
    private volatile boolean mRunning;

    private FFmpeg(Context context) {
        mContext = context;
    }

    /** One instance per application. */
    public static synchronized FFmpeg getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new FFmpeg(app);
        }
        return sInstance;
    }

    /** Nothing to unpack here: reports start, success and finish at once. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (mRunning) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        mRunning = true;
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // No input: a question such as "Overwrite? [y/N]" gets end of input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine also splits on '\r', which ends ffmpeg's progress lines.
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    reader.close();
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e.toString());
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                final String result = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRunning = false;
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
