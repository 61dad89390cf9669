package com.xiao.tools.ffmpeg;

public final class R {

    private R() {
    }

}
