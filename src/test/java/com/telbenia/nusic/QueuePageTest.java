/*
 * Tests the queue page of the opened Nusic screen: its summary line, the clear button, the sidebar
 * switching pages, and a clicked row playing. The test then checks that the next queued track
 * follows on its own and that playback ends after the last one. Clicks go through
 * TestGame.clickInFrame, and texts are read with screenTexts.
 */
package com.telbenia.nusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.core.PlaybackManager;
import com.telbenia.nusic.core.audio.FFmpegPlayer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueuePageTest {

    @Test
    void summaryClearAndSidebar(@TempDir Path dir) throws Exception {
        TestGame game = TestGame.start(dir, null, "a.wav:1", "b.wav:1", "c.wav:1");
        game.openScreen();
        // Right after start the index is -1, and the summary shows it as 0.
        assertTrue(game.screenTexts().contains("0 of 3 in queue"));

        int clearWidth = game.client.field_1772.method_1727("Clear queue") + 16;
        // The button is the label width plus 16 wide. This x lands 4 px inside a button whose
        // right edge sits 16 px in from x 520.
        game.clickInFrame(520 - 16 - clearWidth + 4, 16);
        assertTrue(PlaybackManager.getQueue().isEmpty());
        assertTrue(game.screenTexts().contains("Queue is empty"));

        // Sidebar entries sit at y 66 for settings and y 46 for the queue.
        game.clickInFrame(20, 66);
        assertTrue(game.screenTexts().contains("Appearance & customization"));
        game.clickInFrame(20, 46);
        assertTrue(game.screenTexts().contains("Up Next"));
    }

    @Test
    void clickingARowPlaysItAndTheNextTrackFollows(@TempDir Path dir) throws Exception {
        TestGame game = TestGame.start(dir, null, "01 one.wav:3", "02 two.wav:1", "03 three.wav:1");
        FFmpegPlayer player = NusicManager.getInstance().getPlayer();
        game.openScreen();
        game.frame();

        // This point falls on the second row, as the index 1 check confirms.
        game.clickInFrame(200, 50 + 16 + 8);
        assertEquals(1, PlaybackManager.getIndex());
        assertTrue(player.isPlaying());
        assertEquals(PlaybackManager.getQueue().get(1), player.getCurrentTrack());
        assertTrue(game.screenTexts().contains("2 of 3 in queue"));
        TestGame.await(() -> player.getPosition() > 300, 3000);

        // Track 02 lasts 1 s, so within the timeout its end should advance the index to 2.
        TestGame.await(() -> PlaybackManager.getIndex() == 2, 4000);
        assertEquals(PlaybackManager.getQueue().get(2), player.getCurrentTrack());
        TestGame.await(() -> !player.isPlaying(), 4000);
        // After track 03, the last one, ends, the index stays at 2, and the player is neither
        // playing nor paused.
        assertEquals(2, PlaybackManager.getIndex());
        assertFalse(player.isPaused());
    }
}
