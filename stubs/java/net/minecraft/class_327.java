// Stand-in for Minecraft's TextRenderer (class_327): a Java2D font of about Minecraft's 8 px line height, measured
// with fractional metrics as class_332 draws it, so widths hold at any scale.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public class class_327 {
    static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
    final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);

    /** getWidth */
    public int method_1727(String text) {
        // Java2D widths, unlike Minecraft's glyph widths.
        return (int) Math.ceil(font.getStringBounds(text, CONTEXT).getWidth());
    }
}
