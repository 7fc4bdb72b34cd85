// Stand-in for Minecraft's TextRenderer (class_327): a Java2D font of about Minecraft's 8 px line height.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    /** getWidth */
    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }
}
