// Stand-in for the FFmpeg Android library: thrown when ffmpeg cannot run on the device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
