// Stand-in for the unserved libffmpeg library: told by FFmpeg.loadBinary whether ffmpeg can run.
package com.github.norritor.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
