package com.telbenia.nusic.gui.components;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * A filled rectangle with round corners, drawn as one fill for the middle and a row fill per pixel
 * of corner height.
 */
@Environment(EnvType.CLIENT)
public final class RoundedPanel {

    private RoundedPanel() {}

    public static void draw(class_332 context, int x, int y, int width, int height, int radius, int argb) {
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        context.method_25294(x, y + r, x + width, y + height - r, argb);
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5;
            int inset = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
            context.method_25294(x + inset, y + row, x + width - inset, y + row + 1, argb);
            context.method_25294(x + inset, y + height - row - 1, x + width - inset, y + height - row, argb);
        }
    }
}
