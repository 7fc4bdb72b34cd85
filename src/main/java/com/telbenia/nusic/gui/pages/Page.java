package com.telbenia.nusic.gui.pages;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;

/**
 * A page of the Nusic screen, right of the sidebar. Coordinates are relative to the screen's frame,
 * and {@code width} and {@code height} are the frame's.
 */
@Environment(EnvType.CLIENT)
public interface Page {

    void render(class_332 context, int mouseX, int mouseY, float delta, int width, int height);

    boolean mouseClicked(class_11909 click, boolean doubled);

    boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical);

    default boolean mouseDragged(class_11909 click) {
        return false;
    }

    default boolean mouseReleased(class_11909 click) {
        return false;
    }

    /** Called when the page is opened from the sidebar. */
    default void reload() {
        // A page that reads all it shows at render time has nothing to reset.
    }
}
