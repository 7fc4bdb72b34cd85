/*
 * Small stateless helpers for hit tests, time labels and text that must fit a width.
 */
package com.telbenia.nusic.gui.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;

@Environment(EnvType.CLIENT)
public final class GuiUtil {

    private static final String ELLIPSIS = "...";

    private GuiUtil() {}

    public static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The box is half-open: the left and top edges count as inside, but x + width and y +
        // height do not, so adjacent boxes never both claim a point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Milliseconds as "m:ss". */
    public static String formatTime(long ms) {
        // Negative times show as 0:00; 125000 ms gives 2:05, and minutes are not capped, so
        // 3725000 ms gives 62:05.
        long seconds = Math.max(0, ms) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Cuts {@code text}, ending it with an ellipsis, until it fits in {@code maxWidth}. */
    public static String trimToWidth(class_327 renderer, String text, int maxWidth) {
        if (renderer.method_1727(text) <= maxWidth) return text;
        int end = text.length();
        while (end > 0 && renderer.method_1727(text.substring(0, end) + ELLIPSIS) > maxWidth) end--;
        return text.substring(0, end) + ELLIPSIS;
    }
}
