// Stand-in for the unserved libffmpeg library: thrown by FFmpeg.loadBinary where no ffmpeg can run.
package com.github.norritor.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
