// Stand-in for the FFmpeg Android library: callbacks for FFmpeg.execute (empty by default).
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** All of ffmpeg's output, after exit code 0. */
    public void onSuccess(String message) {
    }

    /** All of ffmpeg's output, after a non-zero exit code or a failed start. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
