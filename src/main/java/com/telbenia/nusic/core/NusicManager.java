/*
 * Holds the single manager that ties settings, colours and playback together. Its constructor
 * loads the settings JSON (or defaults) and hands them to Theme. It then lists the configured
 * music folder and turns matching files into Tracks sorted by path, optionally shuffled. It gives
 * these to PlaybackManager as the queue before setting the player's volume. Other code reaches the
 * player and settings through the static instance that init sets, so init must run before
 * getInstance is used, and saveSettings writes that same settings object back.
 */
package com.telbenia.nusic.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbenia.nusic.config.NusicConfig;
import com.telbenia.nusic.core.audio.FFmpegPlayer;
import com.telbenia.nusic.data.SettingsData;
import com.telbenia.nusic.gui.Theme;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Owns the player and the settings. Created once at start: reads config/nusic.json under the game
 * directory and applies its colours, and queues the audio files of the music folder.
 */
@Environment(EnvType.CLIENT)
public class NusicManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Matched against the whole file name and case-insensitive: song.MP3 matches, while
     * song.mp3.txt and a bare .mp3 do not, since .+ needs at least one character before the dot.
     */
    private static final String AUDIO_FILE = "(?i).+\\.(mp3|ogg|wav|flac|m4a)";

    private static NusicManager instance;

    private final File settingsFile;
    private final SettingsData settings;
    private final FFmpegPlayer player = new FFmpegPlayer();

    private NusicManager(File gameDirectory, NusicConfig config) {
        this.settingsFile = new File(gameDirectory, "config/nusic.json");
        this.settings = loadSettings();
        Theme.apply(settings);

        File folder = new File(gameDirectory, config.folder);
        // Creates the folder on first start, so the listing below finds it and yields an empty
        // queue rather than nothing.
        folder.mkdirs();
        // listFiles returns null when the path cannot be read as a directory, hence the null check
        // below.
        File[] files = folder.listFiles((dir, name) -> name.matches(AUDIO_FILE));
        List<Track> tracks = new ArrayList<>();
        if (files != null) {
            // File objects sort by their path names, so the queue starts in name order before any
            // shuffle.
            Arrays.sort(files);
            for (File file : files) tracks.add(new Track(file));
        }
        if (config.shuffle) Collections.shuffle(tracks);
        PlaybackManager.setQueue(tracks);
        // The config value is divided by 100, so 75 gives 0.75f.
        player.setVolume(config.volume / 100f);
    }

    /** Creates the manager that {@link #getInstance()} returns. */
    public static NusicManager init(File gameDirectory) {
        // Each call replaces the instance with a new one built from a fresh NusicConfig,
        // re-reading the settings and resetting the queue and its index.
        instance = new NusicManager(gameDirectory, new NusicConfig());
        return instance;
    }

    /** Null until the mod has started. */
    public static NusicManager getInstance() {
        return instance;
    }

    public SettingsData getSettings() {
        return settings;
    }

    public FFmpegPlayer getPlayer() {
        return player;
    }

    public void saveSettings() {
        try {
            // Creates the config folder first, since writeString fails when the parent directory
            // is missing.
            Files.createDirectories(settingsFile.getParentFile().toPath());
            Files.writeString(settingsFile.toPath(), GSON.toJson(settings));
        } catch (IOException e) {
            System.err.println("[Nusic] Could not save " + settingsFile + ": " + e.getMessage());
        }
    }

    /** A missing or unreadable file gives the defaults. */
    private SettingsData loadSettings() {
        try (Reader reader = Files.newBufferedReader(settingsFile.toPath())) {
            SettingsData data = GSON.fromJson(reader, SettingsData.class);
            // Gson returns null for an empty file, which also falls through to the defaults.
            if (data != null) return data;
        } catch (IOException | RuntimeException e) {
            // A missing file is normal on first start and goes unreported; malformed JSON makes
            // Gson throw a RuntimeException, which is reported.
            if (settingsFile.exists()) System.err.println("[Nusic] Could not read " + settingsFile + ": " + e.getMessage());
        }
        return new SettingsData();
    }
}
