/*
 * Client-side settings kept as public mutable fields, each starting from a default value.
 */
package com.telbenia.nusic.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class NusicConfig {
    public int volume = 100;
    public boolean shuffle = false;
    public String folder = "nusic";
}
