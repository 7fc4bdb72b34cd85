/*
 * Checks where and whether the HUD overlay draws. It samples fixed scaled points of rendered
 * frames and counts a point as dark when each colour channel is below 0x50. A single test plays a
 * track, then moves, scales and shrinks the panel, disables and re-enables it, and stops the
 * player. Between frames it changes the shared SettingsData fields directly.
 */
package com.telbenia.nusic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.core.PlaybackManager;
import com.telbenia.nusic.data.OverlayPosition;
import com.telbenia.nusic.data.SettingsData;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads the HUD overlay's translucent dark panel off the frame's pixels; the world behind it is bright. */
class OverlayTest {
    /** Inside the full panel's left edge at the top left, below where the minimal panel ends. */
    private static final int[] FULL_ONLY = {23, 45};
    /**
     * Inside the top left panel in both its full and minimal forms.
     */
    private static final int[] TOP_LEFT = {23, 25};
    /**
     * On the grass near the bottom right corner, inside the bottom right panel at scale 1.
     */
    private static final int[] BOTTOM_RIGHT = {617, 330};
    /** Inside the bottom right panel at overlay scale 2, above the top edge of the panel at scale 1. */
    private static final int[] SCALED_BOTTOM_RIGHT = {600, 275};

    @Test
    void panelFollowsPlaybackAndSettings(@TempDir Path dir) throws Exception {
        TestGame game = TestGame.start(dir, null, "tone.wav:6");
        SettingsData settings = NusicManager.getInstance().getSettings();
        // No track is playing yet, so no panel is expected.
        assertFalse(dark(game.frame(), TOP_LEFT));

        PlaybackManager.play(0);
        TestGame.await(() -> NusicManager.getInstance().getPlayer().getPosition() > 0, 3000);
        // A first frame and a 300 ms wait come before the frame that is checked. The same pattern
        // follows each change of overlayEnabled and the stop.
        game.frame();
        Thread.sleep(300);
        BufferedImage frame = game.frame();
        assertTrue(dark(frame, TOP_LEFT) && dark(frame, FULL_ONLY));
        assertFalse(dark(frame, BOTTOM_RIGHT));

        settings.overlayPosition = OverlayPosition.BOTTOM_RIGHT;
        // Position and scale changes are checked on the very next frame, with no wait.
        frame = game.frame();
        assertTrue(dark(frame, BOTTOM_RIGHT));
        assertFalse(dark(frame, TOP_LEFT) || dark(frame, SCALED_BOTTOM_RIGHT));

        settings.overlayScale = 2;
        frame = game.frame();
        assertTrue(dark(frame, BOTTOM_RIGHT) && dark(frame, SCALED_BOTTOM_RIGHT));
        // Scale goes back to 1, so the later top-left checks use the unscaled panel size.
        settings.overlayScale = 1;

        settings.overlayPosition = OverlayPosition.TOP_LEFT;
        settings.overlayMinimal = true;
        frame = game.frame();
        assertTrue(dark(frame, TOP_LEFT));
        assertFalse(dark(frame, FULL_ONLY));

        settings.overlayEnabled = false;
        game.frame();
        Thread.sleep(300);
        assertFalse(dark(game.frame(), TOP_LEFT));

        settings.overlayEnabled = true;
        game.frame();
        Thread.sleep(300);
        assertTrue(dark(game.frame(), TOP_LEFT));
        NusicManager.getInstance().getPlayer().stop();
        game.frame();
        Thread.sleep(300);
        assertFalse(dark(game.frame(), TOP_LEFT));
    }

    private static boolean dark(BufferedImage frame, int[] point) {
        int argb = TestGame.pixel(frame, point[0], point[1]);
        // The sky 0xFF78A7FF has red 0x78 and the grass 0xFF5D9B3A has red 0x5D, both above 0x50.
        // So neither part of the world counts as dark; only the panel does.
        return ((argb >> 16) & 0xFF) < 0x50 && ((argb >> 8) & 0xFF) < 0x50 && (argb & 0xFF) < 0x50;
    }
}
