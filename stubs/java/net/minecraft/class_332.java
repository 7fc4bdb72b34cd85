// Stand-in for Minecraft's DrawContext (class_332): draws with Java2D onto a BufferedImage, in scaled GUI
// coordinates, through the JOML matrix stack and the scissor rectangle.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Graphics2D graphics;
    private final AffineTransform guiScale;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private Shape scissor;

    public class_332(BufferedImage image, int scale) {
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        this.guiScale = AffineTransform.getScaleInstance(scale, scale);
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        prepare(argb);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawText: its top left at (x, y), in an ARGB colour; Nusic draws no shadows. */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        graphics.setFont(renderer.font);
        int baseline = y + Math.round(renderer.font.getLineMetrics(text.string(), class_327.CONTEXT).getAscent()) - 1;
        prepare(argb);
        graphics.drawString(text.string(), x, baseline);
    }

    /** enableScissor: clips what follows to the rectangle, placed by the current matrices. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissor = transform().createTransformedShape(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    /** disableScissor */
    public void method_44380() {
        scissor = null;
    }

    private void prepare(int argb) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissor);
        graphics.setTransform(transform());
        graphics.setColor(new Color(argb, true));
    }

    private AffineTransform transform() {
        Matrix3x2f m = matrices;
        AffineTransform transform = new AffineTransform(guiScale);
        transform.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        return transform;
    }
}
