/*
 * Starts the game from a prepared directory and checks what start-up reads and builds. A settings
 * file sets the accent and overlay position, and the music folder's tracks are queued sorted by
 * name with nothing current. The N key opens NusicScreen and Escape closes it. A second test
 * checks that a truncated settings file gives the defaults and that a missing music folder is
 * created empty.
 */
package com.telbenia.nusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.core.PlaybackManager;
import com.telbenia.nusic.core.Track;
import com.telbenia.nusic.data.OverlayPosition;
import com.telbenia.nusic.gui.NusicScreen;
import com.telbenia.nusic.gui.Theme;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

class StartTest {

    @Test
    void startReadsSettingsQueuesMusicAndTheKeyOpensTheScreen(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("nusic"));
        // A file that is not audio, which must stay out of the queue.
        Files.writeString(dir.resolve("nusic/notes.txt"), "not music");
        TestGame game = TestGame.start(dir, "{\"accentColor\": \"#3B82F6\", \"overlayPosition\": \"BOTTOM_LEFT\"}",
                "b second.mp3:1", "a first.wav:1", "c third.ogg:1");

        assertEquals(0xFF3B82F6, Theme.ACCENT);
        assertEquals(OverlayPosition.BOTTOM_LEFT, NusicManager.getInstance().getSettings().overlayPosition);
        // Files are queued in name order whatever their extension, here mp3, wav and ogg.
        // Track.getName drops the extension.
        assertEquals(List.of("a first", "b second", "c third"),
                PlaybackManager.getQueue().stream().map(Track::getName).toList());
        assertEquals(-1, PlaybackManager.getIndex());

        // No screen is open until the N key is pressed and a tick runs.
        assertNull(game.client.field_1755);
        game.openScreen();
        assertInstanceOf(NusicScreen.class, game.client.field_1755);
        game.client.keyPressed(net.minecraft.class_310.KEY_ESCAPE);
        assertNull(game.client.field_1755);
    }

    @Test
    void unreadableSettingsGiveTheDefaultsAndAMissingMusicFolderIsMade(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // A truncated JSON that cannot be parsed.
        Files.writeString(dir.resolve("config/nusic.json"), "{\"accentColor\": \"#12");
        // Main.start is called directly because TestGame.start always creates nusic/, and this
        // test checks that start-up makes that folder.
        Main.start(dir.toFile());

        assertEquals(Theme.DEFAULT_ACCENT, Theme.ACCENT);
        assertEquals(Theme.DEFAULT_BACKGROUND, Theme.BACKGROUND);
        assertTrue(NusicManager.getInstance().getSettings().overlayEnabled);
        assertTrue(Files.isDirectory(dir.resolve("nusic")));
        assertTrue(PlaybackManager.getQueue().isEmpty());
    }
}
