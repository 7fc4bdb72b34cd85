/*
 * Draws the playback queue page from PlaybackManager: a heading, a position summary, a clear
 * button, a divider and a track list that gets the current queue on every frame. render stores the
 * clear button's bounds in fields, and mouseClicked tests clicks against those stored bounds, so
 * the button is hit correctly only after a render has run. Other clicks and all scrolling go to
 * the track list.
 */
package com.telbenia.nusic.gui.pages;

import com.telbenia.nusic.core.PlaybackManager;
import com.telbenia.nusic.core.Track;
import com.telbenia.nusic.gui.Theme;
import com.telbenia.nusic.gui.components.TrackList;
import com.telbenia.nusic.gui.util.GuiUtil;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the playback queue and lets you clear it.
 * The queue itself and the current index live in {@link PlaybackManager}.
 */
@Environment(EnvType.CLIENT)
public class QueuePage implements Page {

    /**
     * Queue-mode list whose tracks are replaced with the current queue on each render.
     */
    private final TrackList trackList = new TrackList(TrackList.Mode.QUEUE);

    /**
     * Clear button bounds, written by renderClearButton and read by mouseClicked; all zero until
     * the first render.
     */
    private int clearX;
    private int clearY;
    private int clearWidth;

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta, int width, int height) {
        class_327 renderer = class_310.method_1551().field_1772;
        int x = 146;
        List<Track> queue = PlaybackManager.getQueue();
        int index = PlaybackManager.getIndex();
        context.method_51439(renderer, class_2561.method_43470("Up Next"), x, 14, Theme.TEXT, false);
        // The index is zero-based, so it is shown plus one: index 2 in a queue of 5 reads "3 of 5
        // in queue".
        String summary = queue.isEmpty()
                ? "Queue is empty"
                : (index + 1) + " of " + queue.size() + " in queue";
        context.method_51439(renderer, class_2561.method_43470(summary), x, 28, Theme.TEXT_MUTED, false);

        renderClearButton(context, renderer, width, mouseX, mouseY, queue);

        context.method_25294(x, 42, width - 16, 43, Theme.DIVIDER);

        this.trackList.setTracks(queue);
        // The list starts at y 50, below the divider, and its height reserves that offset plus 62
        // pixels at the bottom.
        this.trackList.render(context, mouseX, mouseY, x, 50, width - x - 16, height - 50 - 56 - 6);
    }

    private void renderClearButton(class_332 context, class_327 renderer, int width,
                                   int mouseX, int mouseY, List<Track> queue) {
        // Text width plus 8 pixels of padding on each side, right-aligned 16 pixels from the page
        // edge.
        this.clearWidth = renderer.method_1727("Clear queue") + 16;
        this.clearX = width - 16 - this.clearWidth;
        this.clearY = 10;
        // Hover counts only for a non-empty queue, so an empty queue always gets the dimmed
        // colours.
        boolean hover = !queue.isEmpty()
                && GuiUtil.inside(mouseX, mouseY, this.clearX, this.clearY, this.clearWidth, 14);
        int bg = queue.isEmpty() ? Theme.PANEL : (hover ? Theme.DANGER : 0xFF2A2A2A);
        int fg = queue.isEmpty() ? Theme.TEXT_DIM : (hover ? 0xFF000000 : Theme.TEXT_MUTED);
        context.method_25294(this.clearX, this.clearY, this.clearX + this.clearWidth, this.clearY + 14, bg);
        context.method_51439(renderer, class_2561.method_43470("Clear queue"), this.clearX + 8, this.clearY + 4, fg, false);
    }

    @Override
    public boolean mouseClicked(class_11909 click, boolean doubled) {
        int mx = (int) click.comp_4798();
        int my = (int) click.comp_4799();
        List<Track> queue = PlaybackManager.getQueue();
        // Clears only for button value 0 on a non-empty queue, replacing the queue with an empty
        // list.
        if (click.method_74245() == 0 && !queue.isEmpty()
                && GuiUtil.inside(mx, my, this.clearX, this.clearY, this.clearWidth, 14)) {
            PlaybackManager.setQueue(Collections.emptyList());
            return true;
        }
        return this.trackList.mouseClicked(click);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Only the vertical scroll amount is passed on.
        return this.trackList.mouseScrolled(mx, my, vertical);
    }

    @Override
    public void reload() {
        this.trackList.reload();
    }
}
