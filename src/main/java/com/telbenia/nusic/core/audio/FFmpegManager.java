package com.telbenia.nusic.core.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Locates the ffmpeg executable that decodes the music: the one installed on the PATH.
 */
@Environment(EnvType.CLIENT)
public final class FFmpegManager {

    private FFmpegManager() {}

    public static String getPath() {
        return "ffmpeg";
    }
}
