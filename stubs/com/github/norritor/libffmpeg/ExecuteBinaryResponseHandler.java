// Stand-in for the unserved libffmpeg library: receives one ffmpeg run's output, on the main thread.
package com.github.norritor.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
