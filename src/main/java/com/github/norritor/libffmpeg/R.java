package com.github.norritor.libffmpeg;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int shipped_ffmpeg_version = 2131558469;

        private string() {
        }
    }
}
