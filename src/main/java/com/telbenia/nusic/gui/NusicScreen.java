/*
 * Draws a two-entry sidebar and delegates the rest of the frame to the selected Page. layout()
 * sizes and centres the frame from the compactWindow setting each time the screen is initialised,
 * and the settings page gets it as a callback so it can re-run it. Rendering and every mouse event
 * are shifted by the frame's top-left corner, so sidebar hit tests and pages work in frame
 * coordinates. Sidebar clicks switch pages and reload the new one; any other input goes to the
 * current page.
 */
package com.telbenia.nusic.gui;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.gui.pages.Page;
import com.telbenia.nusic.gui.pages.QueuePage;
import com.telbenia.nusic.gui.pages.SettingsPage;
import com.telbenia.nusic.gui.util.GuiUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The Nusic screen: a sidebar with the pages, and the open page beside it. In compact mode the whole
 * UI sits in a centred frame of fixed size; in fullscreen mode the frame is the whole screen. Pages
 * get coordinates relative to the frame.
 */
@Environment(EnvType.CLIENT)
public class NusicScreen extends class_437 {

    private static final int COMPACT_WIDTH = 520;
    private static final int COMPACT_HEIGHT = 300;
    private static final int SIDEBAR_WIDTH = 130;
    private static final int ENTRY_HEIGHT = 20;
    private static final String[] PAGE_NAMES = {"Queue", "Settings"};

    /**
     * Indexed in step with PAGE_NAMES: both arrays must keep the same order and length, or the
     * sidebar opens the wrong page or indexes past this array.
     */
    private final Page[] pages = {new QueuePage(), new SettingsPage(this::layout)};
    private int current;
    private int left;
    private int top;
    private int frameWidth;
    private int frameHeight;

    public NusicScreen() {
        super(class_2561.method_43470("Nusic"));
    }

    @Override
    protected void method_25426() {
        layout();
    }

    private void layout() {
        boolean compact = NusicManager.getInstance().getSettings().compactWindow;
        // Compact mode caps the frame at 520x300 but never makes it larger than the screen; a
        // 640x360 screen gives a 520x300 frame at (60, 30).
        frameWidth = compact ? Math.min(COMPACT_WIDTH, field_22789) : field_22789;
        frameHeight = compact ? Math.min(COMPACT_HEIGHT, field_22790) : field_22790;
        left = (field_22789 - frameWidth) / 2;
        top = (field_22790 - frameHeight) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 renderer = class_310.method_1551().field_1772;
        // Translating by the frame origin lets everything below draw in frame coordinates, and the
        // mouse is shifted by the same amount so hover tests agree.
        context.method_51448().pushMatrix();
        context.method_51448().translate(left, top);
        int mx = mouseX - left;
        int my = mouseY - top;

        context.method_25294(0, 0, frameWidth, frameHeight, Theme.BACKGROUND);
        context.method_25294(0, 0, SIDEBAR_WIDTH, frameHeight, Theme.SIDEBAR);
        context.method_51439(renderer, class_2561.method_43470("Nusic"), 14, 14,
                Theme.TEXT, false);
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            int y = entryY(i);
            // The current entry and a hovered entry share one highlight; the current one also gets
            // a 3-pixel accent bar below.
            if (i == current || GuiUtil.inside(mx, my, 0, y, SIDEBAR_WIDTH, ENTRY_HEIGHT)) {
                context.method_25294(0, y, SIDEBAR_WIDTH, y + ENTRY_HEIGHT, Theme.HOVER);
            }
            if (i == current) context.method_25294(0, y, 3, y + ENTRY_HEIGHT, Theme.ACCENT);
            context.method_51439(renderer, class_2561.method_43470(PAGE_NAMES[i]), 14,
                    y + 6, i == current ? Theme.ACCENT : Theme.TEXT_MUTED, false);
        }

        pages[current].render(context, mx, my, delta, frameWidth, frameHeight);
        // Popping restores the matrix so that anything drawn after this screen does not inherit
        // the offset.
        context.method_51448().popMatrix();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        class_11909 local = toFrame(click);
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            // Only the left button switches pages; other buttons over the sidebar fall through to
            // the page.
            if (click.method_74245() == 0
                    && GuiUtil.inside(local.comp_4798(), local.comp_4799(), 0, entryY(i), SIDEBAR_WIDTH, ENTRY_HEIGHT)) {
                current = i;
                // Runs on every sidebar click, including a click on the page that is already open.
                pages[i].reload();
                return true;
            }
        }
        return pages[current].mouseClicked(local, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return pages[current].mouseReleased(toFrame(click));
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return pages[current].mouseDragged(toFrame(click));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scroll events come with raw coordinates rather than a click record, so they are shifted
        // by hand here.
        return pages[current].mouseScrolled(mouseX - left, mouseY - top, horizontal, vertical);
    }

    private int entryY(int index) {
        // Entries start 36 pixels down, below the title drawn at y 14; entry 1 spans y 56 to 76.
        return 36 + index * ENTRY_HEIGHT;
    }

    private class_11909 toFrame(class_11909 click) {
        // Keeps the original click's button information and only moves its position into frame
        // coordinates.
        return new class_11909(click.comp_4798() - left, click.comp_4799() - top, click.comp_4800());
    }
}
