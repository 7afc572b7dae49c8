// Stand-in for the unserved libffmpeg library: runs the machine's own ffmpeg (Debian's package) on
// the given arguments off the main thread and reports each output line, then the outcome by exit
// code, to the handler on the main thread.
package com.github.norritor.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.norritor.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.norritor.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private boolean loaded;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks the machine's own ffmpeg instead of a binary bundled with the library; a failed check
     * throws, and onFailure is never called.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // FFMpegService loads in onCreate and again in onStartCommand: ffmpeg is checked once.
        if (loaded) {
            handler.onSuccess();
            return;
        }
        try {
            java.lang.Process version = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
            version.getInputStream().skip(Long.MAX_VALUE);
            if (version.waitFor() != 0) {
                throw new FFmpegNotSupportedException(BINARY + " -version failed");
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new FFmpegNotSupportedException(e.toString());
        }
        loaded = true;
        handler.onSuccess();
    }

    public void execute(String[] command, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.addAll(Arrays.asList(command));
        handler.onStart();
        // A plain thread runs the process here; output and the final outcome still reach the
        // handler through the main looper.
        new Thread() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exit;
                try {
                    java.lang.Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
                    StringBuilder line = new StringBuilder();
                    for (int c = reader.read(); c != -1; c = reader.read()) {
                        // ffmpeg ends its progress lines with \r, the others with \n.
                        if (c == '\r' || c == '\n') {
                            publish(line.toString(), handler, output);
                            line.setLength(0);
                        } else {
                            line.append((char) c);
                        }
                    }
                    publish(line.toString(), handler, output);
                    exit = process.waitFor();
                } catch (Exception e) {
                    output.append(e).append('\n');
                    exit = -1;
                }
                final boolean success = exit == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }.start();
    }

    private void publish(final String line, final ExecuteBinaryResponseHandler handler, StringBuilder output) {
        if (line.isEmpty()) {
            return;
        }
        output.append(line).append('\n');
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(line);
            }
        });
    }
}
