package com.telbenia.nusic.core;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An audio file in the music folder. Two tracks of the same file are equal.
 */
@Environment(EnvType.CLIENT)
public record Track(File file) {

    public String getPath() {
        return file.getPath();
    }

    /** The file's name without its extension. */
    public String getName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
