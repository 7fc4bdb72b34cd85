// Stand-in for Minecraft's MinecraftClient (class_310): the game's part of a frame (world, HUD, open screen),
// its ticks, and keyboard and mouse input in scaled GUI coordinates. The launcher and the tests drive it alike.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
    public static final int KEY_ESCAPE = 256;
    private static class_310 instance;

    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** runDirectory */
    public final File field_1697;
    /** currentScreen */
    public class_437 field_1755;
    private final class_1041 window;
    private final int guiScale;

    public class_310(File runDirectory, int width, int height, int guiScale) {
        this.field_1697 = runDirectory;
        this.window = new class_1041(width / guiScale, height / guiScale);
        this.guiScale = guiScale;
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws a frame: a plain world, the HUD, then the open screen, with the mouse at scaled (mouseX, mouseY). */
    public BufferedImage render(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(window.method_4486() * guiScale, window.method_4502() * guiScale,
                BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, guiScale);
        context.method_25294(0, 0, window.method_4486(), window.method_4502() * 2 / 3, 0xFF78A7FF);
        context.method_25294(0, window.method_4502() * 2 / 3, window.method_4486(), window.method_4502(), 0xFF5D9B3A);
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779(0f));
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0f);
        return image;
    }

    /** A key press: Escape closes the open screen; with no screen open it counts for the key bindings bound to it. */
    public void keyPressed(int keyCode) {
        if (field_1755 != null) {
            if (keyCode == KEY_ESCAPE) method_1507(null);
            return;
        }
        KeyBindingHelper.KEY_BINDINGS.forEach(binding -> binding.onKeyPressed(keyCode));
    }

    public void mousePressed(double x, double y, int button) {
        if (field_1755 != null) field_1755.method_25402(new class_11909(x, y, new class_11910(button, 0)), false);
    }

    public void mouseDragged(double x, double y, int button, double deltaX, double deltaY) {
        if (field_1755 != null) field_1755.method_25403(new class_11909(x, y, new class_11910(button, 0)), deltaX, deltaY);
    }

    public void mouseReleased(double x, double y, int button) {
        if (field_1755 != null) field_1755.method_25406(new class_11909(x, y, new class_11910(button, 0)));
    }

    public void mouseScrolled(double x, double y, double vertical) {
        if (field_1755 != null) field_1755.method_25401(x, y, 0, vertical);
    }
}
