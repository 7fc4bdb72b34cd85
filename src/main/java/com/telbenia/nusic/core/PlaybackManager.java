package com.telbenia.nusic.core;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The play queue and the current track's place in it. Playing a queued track hands its file to the
 * {@link NusicManager}'s player; when a track ends by itself the next one in the queue starts.
 */
@Environment(EnvType.CLIENT)
public final class PlaybackManager {

    private static volatile List<Track> queue = List.of();
    private static volatile int index = -1;

    private PlaybackManager() {}

    public static List<Track> getQueue() {
        return queue;
    }

    /** The current track's index in the queue, -1 when none. */
    public static int getIndex() {
        return index;
    }

    public static void setQueue(List<Track> tracks) {
        queue = List.copyOf(tracks);
        index = -1;
    }

    /** Makes the queued track at {@code position} current and plays it. */
    public static void play(int position) {
        index = position;
        NusicManager.getInstance().getPlayer().play(queue.get(position).file(), PlaybackManager::playNext);
    }

    private static void playNext() {
        if (index + 1 < queue.size()) play(index + 1);
    }
}
