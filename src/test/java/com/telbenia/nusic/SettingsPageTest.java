/*
 * Clicks through the Settings page: a colour preset, a red-channel slider, the overlay position,
 * the minimal toggle, reset, and the compact-window toggle. After each change it checks Theme,
 * SettingsData or the saved config/nusic.json. Scrolled views shift where controls sit, so each
 * click depends on the scrolls made before it.
 */
package com.telbenia.nusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.data.OverlayPosition;
import com.telbenia.nusic.data.SettingsData;
import com.telbenia.nusic.gui.Theme;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clicks through the Settings page of the compact screen, at the places its layout puts each control. */
class SettingsPageTest {
    /**
     * The sky that the client paints over the top two thirds of each frame.
     */
    private static final int SKY = 0xFF78A7FF;

    @Test
    void controlsChangeAndSaveTheSettings(@TempDir Path dir) throws Exception {
        TestGame game = TestGame.start(dir, null);
        SettingsData settings = NusicManager.getInstance().getSettings();
        Path file = dir.resolve("config/nusic.json");
        game.openScreen();
        game.clickInFrame(20, 66);
        assertTrue(game.screenTexts().contains("Appearance & customization"));

        // The preset sets both accent and background, and the file already holds the new accent on
        // the next line.
        game.clickInFrame(179, 71);
        assertEquals(0xFF3B82F6, Theme.ACCENT);
        assertEquals(0xFF0D1420, Theme.BACKGROUND);
        assertTrue(Files.readString(file).contains("\"accentColor\": \"#3B82F6\""));

        // Pressing at frame x 160 sets the red channel to 0x00. Dragging 240 px to x 400 brings it
        // to 0xFF, while green and blue stay 0x82F6.
        game.client.mousePressed(TestGame.LEFT + 160, TestGame.TOP + 112, 0);
        assertEquals(0xFF0082F6, Theme.ACCENT);
        game.client.mouseDragged(TestGame.LEFT + 400, TestGame.TOP + 112, 0, 240, 0);
        game.client.mouseReleased(TestGame.LEFT + 400, TestGame.TOP + 112, 0);
        assertEquals(0xFFFF82F6, Theme.ACCENT);
        assertTrue(Files.readString(file).contains("\"accentColor\": \"#FF82F6\""));

        // At the end of the scroll the reset button is the last thing in the view, which ends at y 244.
        game.frame();
        // Scrolling by -50 goes past the end, so the view rests at its end.
        game.client.mouseScrolled(TestGame.LEFT + 300, TestGame.TOP + 150, -50);
        assertEquals(Theme.PANEL, TestGame.pixel(game.frame(), TestGame.LEFT + 150, TestGame.TOP + 242));

        // These points assume the view scrolled above.
        game.clickInFrame(250, 166);
        assertEquals(OverlayPosition.BOTTOM_RIGHT, settings.overlayPosition);
        game.clickInFrame(230, 210);
        assertTrue(settings.overlayMinimal);
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"overlayPosition\": \"BOTTOM_RIGHT\"") && saved.contains("\"overlayMinimal\": true"));

        // Reset restores both default colours.
        game.clickInFrame(160, 240);
        assertEquals(Theme.DEFAULT_ACCENT, Theme.ACCENT);
        assertEquals(Theme.DEFAULT_BACKGROUND, Theme.BACKGROUND);

        // Scaled (5, 5) lies left of and above the compact frame at (60, 30), so the sky shows
        // there.
        assertEquals(SKY, TestGame.pixel(game.frame(), 5, 5));
        // With compact off, the frame fills the screen, and its sidebar covers (5, 5).
        game.clickInFrame(230, 108);
        assertFalse(settings.compactWindow);
        assertEquals(Theme.SIDEBAR, TestGame.pixel(game.frame(), 5, 5));
        // Fullscreen: the frame is the 640x360 screen, whose view scrolls at most 90 px.
        game.client.mouseScrolled(300, 150, -50);
        game.frame();
        // No LEFT or TOP offset is added here, because the fullscreen frame starts at the screen's
        // corner.
        game.client.mousePressed(150, 168, 0);
        assertTrue(settings.compactWindow);
        assertEquals(SKY, TestGame.pixel(game.frame(), 5, 5));
    }
}
