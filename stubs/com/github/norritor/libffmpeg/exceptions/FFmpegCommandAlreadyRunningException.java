// Stand-in for the unserved libffmpeg library: thrown by FFmpeg.execute while a run is under way.
package com.github.norritor.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
