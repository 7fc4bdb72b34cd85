/*
 * Keeps the box the list was last drawn in and a scroll offset in pixels. render records the box,
 * so clicks and scrolls are hit-tested against where the list was last drawn; before the first
 * render the box is empty and they do nothing. Rows are numbered in QUEUE mode and trimmed with an
 * ellipsis to fit. A row is highlighted when its index equals PlaybackManager's current index, and
 * a clicked row index goes to PlaybackManager.play, so the tracks shown must be the queue in queue
 * order.
 */
package com.telbenia.nusic.gui.components;

import com.telbenia.nusic.core.PlaybackManager;
import com.telbenia.nusic.core.Track;
import com.telbenia.nusic.gui.Theme;
import com.telbenia.nusic.gui.util.GuiUtil;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A scrolling list of tracks, one row each, clipped to its box. The current track is drawn in the
 * accent; a left click on a row plays that track from the queue.
 */
@Environment(EnvType.CLIENT)
public class TrackList {

    public enum Mode { QUEUE }

    private static final int ROW_HEIGHT = 16;

    private final Mode mode;
    private List<Track> tracks = List.of();
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Pixels scrolled from the top, kept between 0 and maxScroll().
     */
    private int scrollOffset;

    public TrackList(Mode mode) {
        this.mode = mode;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void render(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height) {
        class_327 renderer = class_310.method_1551().field_1772;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Re-clamped every frame because the track count or the box height may have changed since
        // the last scroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));

        int hovered = rowAt(mouseX, mouseY);
        context.method_44379(x, y, x + width, y + height);
        for (int i = 0; i < tracks.size(); i++) {
            int rowY = y + i * ROW_HEIGHT - scrollOffset;
            // Skips rows wholly above or below the box; partly visible rows are drawn and cut by
            // the scissor.
            if (rowY + ROW_HEIGHT <= y || rowY >= y + height) continue;
            if (i == hovered) context.method_25294(x, rowY, x + width, rowY + ROW_HEIGHT, Theme.HOVER);
            String label = (mode == Mode.QUEUE ? (i + 1) + ". " : "") + tracks.get(i).getName();
            context.method_51439(renderer, class_2561.method_43470(GuiUtil.trimToWidth(renderer, label, width - 12)),
                    x + 6, rowY + 4, i == PlaybackManager.getIndex() ? Theme.ACCENT : Theme.TEXT, false);
        }
        // Ends the scissor so that later drawing is not clipped to this box.
        context.method_44380();
    }

    public boolean mouseClicked(class_11909 click) {
        int row = rowAt(click.comp_4798(), click.comp_4799());
        if (click.method_74245() != 0 || row < 0) return false;
        PlaybackManager.play(row);
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double vertical) {
        if (!GuiUtil.inside(mouseX, mouseY, x, y, width, height)) return false;
        // One wheel notch moves 16 pixels, and scrolling down raises the offset; for example, 20
        // tracks in a 100-pixel box give a maxScroll of 220.
        scrollOffset = Math.max(0, Math.min(scrollOffset - (int) (vertical * ROW_HEIGHT), maxScroll()));
        return true;
    }

    /** Back to the top. */
    public void reload() {
        scrollOffset = 0;
    }

    private int rowAt(double mouseX, double mouseY) {
        if (!GuiUtil.inside(mouseX, mouseY, x, y, width, height)) return -1;
        // With an offset of 24, a mouse 10 pixels below the top hits row (10 + 24) / 16 = 2.
        int row = (int) (mouseY - y + scrollOffset) / ROW_HEIGHT;
        return row < tracks.size() ? row : -1;
    }

    private int maxScroll() {
        return Math.max(0, tracks.size() * ROW_HEIGHT - height);
    }
}
