/*
 * Draws a scrollable, clipped settings panel and handles its input. The panel holds theme preset
 * swatches, RGB sliders for the accent and background colors, window-mode and overlay toggles, and
 * a reset button. render stacks the sections from a running y value and records contentX,
 * contentWidth, viewHeight and contentHeight, which the mouse handlers reuse, so hit tests depend
 * on an earlier render. mouseClicked and getOverlayButtonsY recompute the same y steps by hand, so
 * any spacing change in render must be copied into both. A slider drag starts in mouseClicked,
 * updates colors live through dragSlider, and saves only in mouseReleased, while the other
 * controls save immediately.
 */
package com.telbenia.nusic.gui.pages;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.data.OverlayPosition;
import com.telbenia.nusic.data.SettingsData;
import com.telbenia.nusic.gui.Theme;
import com.telbenia.nusic.gui.util.GuiUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class SettingsPage implements Page {

    private static final int SLIDER_WIDTH = 130;
    private static final int SLIDER_HEIGHT = 8;
    private static final int SWATCH_SIZE = 18;
    private static final int TOP = 50;
    /**
     * Run after the compact/fullscreen choice is saved; it may be null, in which case nothing
     * extra happens.
     */
    private final Runnable onWindowModeChanged;
    private int contentX;
    private int contentWidth;

    /**
     * Pixels the content is shifted up, kept by mouseScrolled between 0 and contentHeight -
     * viewHeight.
     */
    private int scrollOffset;
    /**
     * Total laid-out height independent of scrolling, written at the end of each render.
     */
    private int contentHeight;
    private int viewHeight;

    /**
     * -1 when no drag is active; 0–2 select the accent R, G, B sliders and 3–5 the background
     * ones.
     */
    private int draggingSlider = -1;

    public SettingsPage(Runnable onWindowModeChanged) {
        this.onWindowModeChanged = onWindowModeChanged;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta,
                       int screenWidth, int screenHeight) {
        class_327 renderer = class_310.method_1551().field_1772;

        // contentWidth depends on the screen size; for example, a width of 480 gives 480 - 146 -
        // 16 = 318.
        contentX = 146;
        contentWidth = screenWidth - contentX - 16;
        // Leaves the space above TOP for the header and 56 pixels below the visible area.
        viewHeight = screenHeight - 56 - TOP;

        context.method_51439(renderer, class_2561.method_43470("Settings"), contentX, 14, Theme.TEXT, false);
        context.method_51439(renderer, class_2561.method_43470("Appearance & customization"),
                contentX, 28, Theme.TEXT_MUTED, false);
        context.method_25294(contentX, 42, screenWidth - 16, 43, Theme.DIVIDER);

        // Sections are clipped to the view rectangle, so scrolled-off parts are not drawn; the
        // scissor is popped at the end of render.
        context.method_44379(contentX, TOP, contentX + contentWidth, TOP + viewHeight);
        // Each section draws at y and returns the y where the next section begins, so the order of
        // these calls is the vertical order on screen.
        int y = TOP - scrollOffset;

        y = renderThemePresets(context, renderer, y, mouseX, mouseY);

        y = drawColorSection(context, renderer, "ACCENT COLOR", Theme.ACCENT, y);
        y = drawColorSection(context, renderer, "BACKGROUND COLOR", Theme.BACKGROUND, y);

        y = renderWindowMode(context, renderer, y);

        y = renderOverlayPosition(context, renderer, y, mouseX, mouseY);

        y = renderOverlayStyle(context, renderer, y, mouseX, mouseY);

        y = renderResetButton(context, renderer, y, mouseX, mouseY);

        // Adding scrollOffset back removes the scroll shift; with the current spacing this is 46 +
        // 72 + 72 + 38 + 64 + 38 + 14 = 344.
        contentHeight = y + scrollOffset - TOP;
        context.method_44380();
    }

    /**
     * The preset sections contain 12 for the heading, the swatch row, and a 16 gap, which
     * mouseClicked and getOverlayButtonsY both repeat.
     */
    private int renderThemePresets(class_332 context, class_327 renderer, int y, int mouseX,
                                    int mouseY) {
        context.method_51439(renderer, class_2561.method_43470("THEME PRESETS"), contentX, y, Theme.TEXT_DIM, false);
        y += 12;
        for (int i = 0; i < Theme.PRESET_ACCENTS.length; i++) {
            int x = contentX + i * 24;
            boolean hover = GuiUtil.inside(mouseX, mouseY, x, y, SWATCH_SIZE, SWATCH_SIZE);
            // A swatch counts as active only when both current colors match its preset pair
            // exactly, and it then gets the brightest border.
            boolean active = Theme.ACCENT == Theme.PRESET_ACCENTS[i]
                    && Theme.BACKGROUND == Theme.PRESET_BACKGROUNDS[i];
            // The border rectangle is one pixel larger on each side; the background fill and an
            // inset accent square are drawn over it.
            context.method_25294(x - 1, y - 1, x + SWATCH_SIZE + 1, y + SWATCH_SIZE + 1,
                    active ? Theme.TEXT : (hover ? Theme.TEXT_MUTED : Theme.HOVER));
            context.method_25294(x, y, x + SWATCH_SIZE, y + SWATCH_SIZE, Theme.PRESET_BACKGROUNDS[i]);
            context.method_25294(x + 4, y + 4, x + SWATCH_SIZE - 4, y + SWATCH_SIZE - 4,
                    Theme.PRESET_ACCENTS[i]);
        }
        return y + SWATCH_SIZE + 16;
    }

    /**
     * Each color section adds 14 + 3×16 + 10 = 72 pixels of height, which the click and
     * overlay-offset code assume.
     */
    private int drawColorSection(class_332 context, class_327 renderer, String title, int color,
                                  int y) {
        context.method_51439(renderer, class_2561.method_43470(title), contentX, y, Theme.TEXT_DIM, false);

        // Preview box of the current color, right-aligned in the content width.
        context.method_25294(contentX + contentWidth - 40, y - 2, contentX + contentWidth - 20, y + 10, color);
        y += 14;

        String[] channels = {"R", "G", "B"};
        for (int i = 0; i < 3; i++) {
            int value = channel(color, i);
            context.method_51439(renderer, class_2561.method_43470(channels[i]), contentX, y, Theme.TEXT_MUTED, false);

            int x = contentX + 14;
            context.method_25294(x, y + 1, x + SLIDER_WIDTH, y + 1 + SLIDER_HEIGHT, Theme.PANEL);

            // For example, a value of 128 fills int(130 × 128/255) = 65 pixels; the thumb is drawn
            // centred on that edge.
            int filled = (int) (SLIDER_WIDTH * (value / 255f));
            context.method_25294(x, y + 1, x + filled, y + 1 + SLIDER_HEIGHT, channelColor(i));

            context.method_25294(x + filled - 1, y, x + filled + 1, y + 2 + SLIDER_HEIGHT, Theme.TEXT);

            context.method_51439(renderer, class_2561.method_43470(String.valueOf(value)),
                    x + SLIDER_WIDTH + 8, y, Theme.TEXT_MUTED, false);
            y += 16;
        }
        return y + 10;
    }

    private int renderWindowMode(class_332 context, class_327 renderer, int y) {
        SettingsData settings = settings();
        context.method_51439(renderer, class_2561.method_43470("WINDOW"), contentX, y, Theme.TEXT_DIM, false);
        y += 12;
        // With no settings available, the page shows Compact as selected.
        boolean compact = settings == null || settings.compactWindow;
        context.method_25294(contentX, y, contentX + 70, y + 14, compact ? Theme.ACCENT : Theme.PANEL);
        context.method_51439(renderer, class_2561.method_43470("Compact"), contentX + 8, y + 3,
                compact ? 0xFF000000 : Theme.TEXT_MUTED, false);
        context.method_25294(contentX + 76, y, contentX + 146, y + 14, !compact ? Theme.ACCENT : Theme.PANEL);
        context.method_51439(renderer, class_2561.method_43470("Fullscreen"), contentX + 84, y + 3,
                !compact ? 0xFF000000 : Theme.TEXT_MUTED, false);
        return y + 26;
    }

    private int renderOverlayPosition(class_332 context, class_327 renderer, int y, int mouseX,
                                       int mouseY) {
        SettingsData settings = settings();
        context.method_51439(renderer, class_2561.method_43470("OVERLAY POSITION"), contentX, y, Theme.TEXT_DIM, false);
        y += 14;
        String[] positions = {"Top Left", "Top Right", "Bottom Left", "Bottom Right"};
        int buttonWidth = 85;
        for (int i = 0; i < positions.length; i++) {
            // Lays out a 2×2 grid: column i % 2 and row i / 2. For example, i = 3 gives bx =
            // contentX + 91 and by = y + 18. The label order must match the declaration order of
            // OverlayPosition.
            int bx = contentX + (i % 2) * (buttonWidth + 6);
            int by = y + (i / 2) * 18;
            boolean active = settings != null
                    && settings.overlayPosition == OverlayPosition.values()[i];
            boolean hover = GuiUtil.inside(mouseX, mouseY, bx, by, buttonWidth, 14);
            context.method_25294(bx, by, bx + buttonWidth, by + 14,
                    active ? Theme.ACCENT : (hover ? Theme.HOVER : Theme.PANEL));
            context.method_51439(renderer, class_2561.method_43470(positions[i]), bx + 5, by + 3,
                    active ? 0xFF000000 : Theme.TEXT_MUTED, false);
        }
        return y + 50;
    }

    private int renderOverlayStyle(class_332 context, class_327 renderer, int y, int mouseX,
                                    int mouseY) {
        SettingsData settings = settings();
        context.method_51439(renderer, class_2561.method_43470("OVERLAY STYLE"), contentX, y, Theme.TEXT_DIM, false);
        y += 12;
        // With no settings available, the page shows Full as selected.
        boolean minimal = settings != null && settings.overlayMinimal;
        context.method_25294(contentX, y, contentX + 70, y + 14, !minimal ? Theme.ACCENT : Theme.PANEL);
        context.method_51439(renderer, class_2561.method_43470("Full"), contentX + 8, y + 3,
                !minimal ? 0xFF000000 : Theme.TEXT_MUTED, false);
        context.method_25294(contentX + 76, y, contentX + 146, y + 14, minimal ? Theme.ACCENT : Theme.PANEL);
        context.method_51439(renderer, class_2561.method_43470("Minimal"), contentX + 84, y + 3,
                minimal ? 0xFF000000 : Theme.TEXT_MUTED, false);
        return y + 26;
    }

    private int renderResetButton(class_332 context, class_327 renderer, int y, int mouseX,
                                   int mouseY) {
        boolean resetHover = GuiUtil.inside(mouseX, mouseY, contentX, y, 100, 14);
        context.method_25294(contentX, y, contentX + 100, y + 14, resetHover ? Theme.HOVER : Theme.PANEL);
        context.method_51439(renderer, class_2561.method_43470("Reset colors"), contentX + 8, y + 3,
                Theme.TEXT_MUTED, false);
        return y + 14;
    }

    private int channelColor(int index) {
        switch (index) {
            case 0:
                return 0xFFC05050;
            case 1:
                return 0xFF50C050;
            default:
                return 0xFF5070C0;
        }
    }

    /**
     * Index 0 reads bits 16–23 (red), 1 reads bits 8–15 and 2 reads bits 0–7. For example,
     * 0xFF336699 at index 1 gives 0x66 = 102.
     */
    private int channel(int color, int index) {
        return (color >> (16 - index * 8)) & 0xFF;
    }

    /**
     * Clears one 8-bit channel and ORs in the new value, leaving alpha and the other channels
     * unchanged. For example, 0xFF336699 at index 0 with 0xAA gives 0xFFAA6699.
     */
    private int withChannel(int color, int index, int value) {
        int shift = 16 - index * 8;
        return (color & ~(0xFF << shift)) | (value & 0xFF) << shift;
    }

    @Override
    public boolean mouseClicked(class_11909 click, boolean doubled) {
        // Ignores any click whose button value is not 0.
        if (click.method_74245() != 0)
            return false;
        int mx = (int) click.comp_4798();
        int my = (int) click.comp_4799();

        // Repeats render's y steps from the top, in order: presets, two color sections, window
        // mode, overlay position, overlay style and reset. The first control hit handles the
        // click.
        int y = TOP - scrollOffset;
        y += 12;
        for (int i = 0; i < Theme.PRESET_ACCENTS.length; i++) {
            int x = contentX + i * 24;
            if (GuiUtil.inside(mx, my, x, y, SWATCH_SIZE, SWATCH_SIZE)) {
                applyColors(Theme.PRESET_ACCENTS[i], Theme.PRESET_BACKGROUNDS[i]);
                return true;
            }
        }
        y += SWATCH_SIZE + 16;

        y += 14;
        for (int i = 0; i < 3; i++) {
            // Sets which slider is dragged and applies the click position right away, so a single
            // click without dragging also changes the color.
            if (sliderHit(mx, my, y)) {
                draggingSlider = i;
                dragSlider(mx);
                return true;
            }
            y += 16;
        }
        y += 10;
        y += 14;
        for (int i = 0; i < 3; i++) {
            if (sliderHit(mx, my, y)) {
                draggingSlider = 3 + i;
                dragSlider(mx);
                return true;
            }
            y += 16;
        }
        y += 10;
        y += 12;
        if (GuiUtil.inside(mx, my, contentX, y, 70, 14)) {
            setCompact(true);
            return true;
        }
        if (GuiUtil.inside(mx, my, contentX + 76, y, 70, 14)) {
            setCompact(false);
            return true;
        }
        // Moves straight to the overlay position buttons; getOverlayButtonsY returns the heading
        // row, and the buttons start 14 below it.
        y = getOverlayButtonsY() + 14;
        int buttonWidth = 85;
        for (int i = 0; i < 4; i++) {
            int bx = contentX + (i % 2) * (buttonWidth + 6);
            int by = y + (i / 2) * 18;
            if (GuiUtil.inside(mx, my, bx, by, buttonWidth, 14)) {
                SettingsData settings = settings();
                // A hit button still consumes the click even when no settings exist, though
                // nothing changes then.
                if (settings != null) {
                    settings.overlayPosition = OverlayPosition.values()[i];
                    save();
                }
                return true;
            }
        }
        y += 50;

        y += 12;
        if (GuiUtil.inside(mx, my, contentX, y, 70, 14)) {
            setOverlayMinimal(false);
            return true;
        }
        if (GuiUtil.inside(mx, my, contentX + 76, y, 70, 14)) {
            setOverlayMinimal(true);
            return true;
        }
        y += 26;
        if (GuiUtil.inside(mx, my, contentX, y, 100, 14)) {
            // Reset uses the same path as a preset swatch, but with the default accent and
            // background pair.
            applyColors(Theme.DEFAULT_ACCENT, Theme.DEFAULT_BACKGROUND);
            return true;
        }
        return false;
    }

    /**
     * The hit area extends 2 pixels past each horizontal end and from y - 2 to y + 12. This spans
     * 15 of the 16-pixel row step, so adjacent slider areas do not overlap.
     */
    private boolean sliderHit(int mx, int my, int y) {
        int x = contentX + 14;
        return mx >= x - 2 && mx <= x + SLIDER_WIDTH + 2 && my >= y - 2 && my <= y + SLIDER_HEIGHT + 4;
    }

    @Override
    public boolean mouseDragged(class_11909 click) {
        if (draggingSlider == -1)
            return false;
        // Only the horizontal position matters once a drag has started, so the pointer may leave
        // the slider row vertically.
        dragSlider((int) click.comp_4798());
        return true;
    }

    @Override
    public boolean mouseReleased(class_11909 click) {
        if (draggingSlider == -1)
            return false;
        draggingSlider = -1;
        // Colors change live during the drag, but they are saved only once, here.
        save();
        return true;
    }

    private void dragSlider(int mouseX) {
        int x = contentX + 14;
        // The ratio is clamped to 0–1, so pointers past either end give 0 or 255. For example, a
        // pointer 65 pixels in gives 0.5, which rounds to 128.
        float ratio = Math.max(0f, Math.min(1f, (mouseX - x) / (float) SLIDER_WIDTH));
        int value = Math.round(ratio * 255f);
        SettingsData settings = settings();
        if (settings == null)
            return;
        if (draggingSlider < 3) {
            // The new channel is applied to the theme's current color, and the formatted result is
            // written to settings and then passed to Theme.apply.
            settings.accentColor = Theme.format(withChannel(Theme.ACCENT, draggingSlider, value));
        } else {
            settings.backgroundColor = Theme
                    .format(withChannel(Theme.BACKGROUND, draggingSlider - 3, value));
        }
        Theme.apply(settings);
    }

    private void applyColors(int accent, int background) {
        SettingsData settings = settings();
        if (settings == null)
            return;
        settings.accentColor = Theme.format(accent);
        settings.backgroundColor = Theme.format(background);
        Theme.apply(settings);
        save();
    }

    private void setCompact(boolean compact) {
        SettingsData settings = settings();
        if (settings == null)
            return;
        settings.compactWindow = compact;
        save();
        if (onWindowModeChanged != null)
            onWindowModeChanged.run();
    }

    private void setOverlayMinimal(boolean minimal) {
        SettingsData settings = settings();
        if (settings == null)
            return;
        settings.overlayMinimal = minimal;
        save();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling over the area left of the content is not handled here and returns false.
        if (mouseX < contentX)
            return false;
        // One positive vertical step reduces the offset by 12 pixels. The clamp uses the
        // contentHeight from the last render; for example, 344 against a 250-pixel view allows at
        // most 94.
        scrollOffset -= (int) (vertical * 12);
        int max = Math.max(0, contentHeight - viewHeight);
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
        return true;
    }

    /**
     * Returns null when either the manager or its settings are missing, and every caller checks
     * for that.
     */
    private SettingsData settings() {
        NusicManager manager = NusicManager.getInstance();
        return manager == null ? null : manager.getSettings();
    }

    private void save() {
        NusicManager manager = NusicManager.getInstance();
        if (manager != null)
            manager.saveSettings();
    }

    // Sums the section heights laid out in render up to the overlay position heading.
    private int getOverlayButtonsY() {
        // The 48 in the following lines is the three 16-pixel slider rows; 12 + 26 is the
        // window-mode heading and buttons.
        int y = TOP - scrollOffset + 12;
        y += SWATCH_SIZE + 16;
        y += 14 + 48 + 10;
        y += 14 + 48 + 10;
        y += 12 + 26;
        return y;
    }
}
