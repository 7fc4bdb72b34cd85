/*
 * Draws a now-playing box on the HUD each frame, anchored to one screen corner. Each call to
 * render asks shouldShow whether playback is active. If so, renderVisible lays out and draws the
 * box with an eased slide-and-fade-in, then snapshots that layout into the cached fields. If not,
 * renderFadeOut redraws that snapshot with falling alpha, timed from disappearStart. The
 * lastVisible and lastTrackKey fields detect the transitions that restart each animation.
 */
package com.telbenia.nusic.gui.overlay;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.core.Track;
import com.telbenia.nusic.data.OverlayPosition;
import com.telbenia.nusic.data.SettingsData;
import com.telbenia.nusic.gui.Theme;
import com.telbenia.nusic.gui.components.RoundedPanel;
import com.telbenia.nusic.gui.util.Animator;
import com.telbenia.nusic.gui.util.GuiUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD overlay. Full mode shows track name, time and a progress bar; minimal mode shows just
 * a note symbol with a thin progress line. Both fade in/out when tracks start/stop; the fade-out
 * reuses the last-rendered layout so it doesn't depend on playback state once it stops.
 */
@Environment(EnvType.CLIENT)
public class TrackOverlay {

    /**
     * Full mode trims the title to this width, so the box width is the trimmed title width plus
     * twice paddingX.
     */
    private static final int MAX_TEXT_WIDTH = 220;
    /**
     * Gap from the screen edge, in unscaled screen pixels, used by position().
     */
    private static final int PADDING = 20;
    private static final int APPEAR_MS = 220;
    private static final int DISAPPEAR_MS = 220;
    /**
     * Minimal mode has a fixed size. FULL_HEIGHT 38 fits the title at +7, the time at +18 and the
     * 3-pixel bar at +30.
     */
    private static final int MINIMAL_WIDTH = 64;
    private static final int MINIMAL_HEIGHT = 16;
    private static final int FULL_HEIGHT = 38;

    /**
     * True after a visible frame; render uses its true-to-false change to stamp disappearStart
     * exactly once.
     */
    private static boolean lastVisible = false;
    /**
     * Path of the last shown track; a different path restarts the appear animation.
     */
    private static String lastTrackKey = null;
    private static long appearStart = 0L;
    private static long disappearStart = 0L;

    /**
     * Snapshot of the last visible frame. cachedTitle stays null until the first visible frame,
     * and renderFadeOut checks for that. Colors are stored without the fade alpha so the fade can
     * apply its own.
     */
    private static String cachedTitle;
    private static boolean cachedMinimal;
    private static boolean cachedShowTime;
    private static boolean cachedShowProgress;
    private static int cachedDrawX;
    private static int cachedDrawY;
    private static int cachedDrawWidth;
    private static int cachedDrawHeight;
    private static int cachedRadius;
    private static float cachedScale;
    private static int cachedBackground;
    private static int cachedTextColor;
    private static int cachedAccent;
    private static long cachedDuration;
    private static long cachedPosition;

    public static void render(class_332 context) {
        NusicManager manager = NusicManager.getInstance();
        SettingsData data = manager == null ? null : manager.getSettings();

        if (shouldShow(manager, data)) {
            renderVisible(context, manager, data);
            return;
        }

        // Stamping only on the first hidden frame matters; stamping every frame would keep
        // restarting the fade so it never finished.
        if (lastVisible) disappearStart = System.currentTimeMillis();
        lastVisible = false;
        renderFadeOut(context);
    }

    /**
     * A paused track still counts as showing, so the box stays up while paused.
     */
    private static boolean shouldShow(NusicManager manager, SettingsData data) {
        if (manager == null || data == null || !data.overlayEnabled) return false;
        if (!manager.getPlayer().isPlaying() && !manager.getPlayer().isPaused()) return false;
        return manager.getPlayer().getCurrentTrack() != null;
    }

    private static void renderVisible(class_332 context, NusicManager manager, SettingsData data) {
        Track track = manager.getPlayer().getCurrentTrack();
        String trackKey = track.getPath();
        // Coming back from hidden, or a new track path, restarts the slide and fade-in.
        if (!lastVisible || !trackKey.equals(lastTrackKey)) appearStart = System.currentTimeMillis();

        lastVisible = true;
        lastTrackKey = trackKey;

        float t = Animator.easeOutCubic(Animator.linear(appearStart, APPEAR_MS));

        class_310 mc = class_310.method_1551();
        class_327 renderer = mc.field_1772;

        // Scale is floored at 0.5, which also keeps the later division by scale away from zero.
        float scale = Math.max(0.5f, data.overlayScale);
        boolean minimal = data.overlayMinimal;

        String title = minimal
                ? "\u266A"
                : GuiUtil.trimToWidth(renderer, "\u266A " + track.getName(), MAX_TEXT_WIDTH);

        int paddingX = Math.max(4, data.overlayPaddingX);
        // For example, a 100-pixel title with paddingX 8 gives a box 116 pixels wide.
        int boxWidth = minimal ? MINIMAL_WIDTH : renderer.method_1727(title) + paddingX * 2;
        int boxHeight = minimal ? MINIMAL_HEIGHT : FULL_HEIGHT;

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // position works in screen pixels, so it receives the box size multiplied by scale.
        int[] xy = position(data.overlayPosition, screenWidth, screenHeight,
                Math.round(boxWidth * scale), Math.round(boxHeight * scale));

        boolean topAnchored = data.overlayPosition == OverlayPosition.TOP_LEFT
                || data.overlayPosition == OverlayPosition.TOP_RIGHT;
        // The offset goes from 8 to 0 as t reaches 1. Top anchors start 8 pixels higher and bottom
        // anchors start 8 lower, so the box always slides toward its corner.
        int slide = Math.round(Animator.lerp(8, 0, t));
        // Drawing happens under the scale matrix, so screen coordinates are divided by scale. For
        // example, x 20 at scale 2 becomes 10, which the matrix maps back to 20.
        int drawX = (int) (xy[0] / scale);
        int drawY = (int) ((xy[1] + (topAnchored ? -slide : slide)) / scale);
        int drawWidth = boxWidth;
        int drawHeight = boxHeight;
        // The radius is clamped to half the shorter side; the minimal 64x16 box allows at most 8.
        int radius = Math.max(0, Math.min(data.overlayCornerRadius, Math.min(drawWidth, drawHeight) / 2));

        // Both colors carry t as alpha, so the box fades in along with the slide.
        int background = Animator.withAlpha(data.overlayBackgroundColor, t);
        int textColor = Animator.withAlpha(data.overlayTextColor, t);

        // The push/pop pair keeps the scale from affecting other HUD drawing; everything in
        // between is in unscaled box coordinates.
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        RoundedPanel.draw(context, drawX, drawY, drawWidth, drawHeight, radius, background);

        // Read once and passed to the drawing code and the cache, so the fade-out shows the
        // progress frozen at its last value.
        long duration = manager.getPlayer().getDuration();
        long position = manager.getPlayer().getPosition();

        if (minimal) drawMinimalContent(context, renderer, drawX, drawY, drawWidth, drawHeight,
                title, textColor, data, duration, position, t);
        else drawFullContent(context, renderer, drawX, drawY, drawWidth, drawHeight,
                title, textColor, data, duration, position, t);

        context.method_51448().popMatrix();

        // The cache is filled after drawing; the fade-out relies on these exact values to
        // reproduce this frame.
        cachedTitle = title;
        cachedMinimal = minimal;
        cachedShowTime = data.overlayShowTime;
        cachedShowProgress = data.overlayShowProgress;
        cachedDrawX = drawX;
        cachedDrawY = drawY;
        cachedDrawWidth = drawWidth;
        cachedDrawHeight = drawHeight;
        cachedRadius = radius;
        cachedScale = scale;
        cachedBackground = data.overlayBackgroundColor;
        cachedTextColor = data.overlayTextColor;
        cachedAccent = Theme.ACCENT;
        cachedDuration = duration;
        cachedPosition = position;
    }

    private static void drawFullContent(class_332 context, class_327 renderer, int drawX, int drawY,
                                        int drawWidth, int drawHeight, String title, int textColor,
                                        SettingsData data, long duration, long position, float alpha) {
        context.method_51439(renderer, class_2561.method_43470(title), drawX + 10, drawY + 7, textColor, false);

        // The time row needs a positive duration; drawProgressBar applies the same check on its
        // own.
        if (data.overlayShowTime && duration > 0) {
            String time = GuiUtil.formatTime(position) + " / " + GuiUtil.formatTime(duration);
            context.method_51439(renderer, class_2561.method_43470(time), drawX + 10, drawY + 18, textColor, false);
        }

        if (data.overlayShowProgress) {
            // The bar is inset 10 pixels on each side and sits 8 pixels above the bottom edge; it
            // receives alpha so its track and fill fade together with the text.
            drawProgressBar(context, drawX + 10, drawY + drawHeight - 8, drawWidth - 20,
                    duration, position, alpha, Theme.ACCENT);
        }
    }

    private static void drawMinimalContent(class_332 context, class_327 renderer, int drawX, int drawY,
                                           int drawWidth, int drawHeight, String title, int textColor,
                                           SettingsData data, long duration, long position, float alpha) {
        // The offset (16 - 8) / 2 = 4 centers the note vertically in the minimal box.
        context.method_51439(renderer, class_2561.method_43470(title), drawX + 6, drawY + (drawHeight - 8) / 2,
                textColor, false);

        if (data.overlayShowProgress) {
            // The bar starts after the note, 20 pixels in, and leaves 6 pixels on the right; a
            // 64-wide box gives a 38-pixel bar.
            int barX = drawX + 20;
            int barWidth = drawWidth - 26;
            // In a 16-pixel box the bar starts at +7 and its 3 pixels span rows 7 to 9, around the
            // center.
            int barY = drawY + drawHeight / 2 - 1;
            drawProgressBar(context, barX, barY, barWidth, duration, position, alpha, Theme.ACCENT);
        }
    }

    /**
     * Its offsets repeat drawMinimalContent and drawFullContent, so a layout change in either must
     * be repeated here.
     */
    private static void renderFadeOut(class_332 context) {
        if (cachedTitle == null) return;

        float t = Animator.linear(disappearStart, DISAPPEAR_MS);
        // The alpha falls from 1 to 0 over DISAPPEAR_MS. Once it reaches 0 the method draws
        // nothing, which ends the fade.
        float alpha = 1f - Animator.easeInCubic(t);
        if (alpha <= 0f) return;

        class_310 mc = class_310.method_1551();
        class_327 renderer = mc.field_1772;

        context.method_51448().pushMatrix();
        context.method_51448().scale(cachedScale, cachedScale);
        RoundedPanel.draw(context, cachedDrawX, cachedDrawY, cachedDrawWidth, cachedDrawHeight,
                cachedRadius, Animator.withAlpha(cachedBackground, alpha));

        int fadedText = Animator.withAlpha(cachedTextColor, alpha);
        // Same offsets as drawMinimalContent.
        if (cachedMinimal) {
            context.method_51439(renderer, class_2561.method_43470(cachedTitle), cachedDrawX + 6,
                    cachedDrawY + (cachedDrawHeight - 8) / 2, fadedText, false);

            if (cachedShowProgress) {
                drawProgressBar(context, cachedDrawX + 20, cachedDrawY + cachedDrawHeight / 2 - 1,
                        cachedDrawWidth - 26, cachedDuration, cachedPosition, alpha, cachedAccent);
            }
        } else {
            // Same offsets as drawFullContent.
            context.method_51439(renderer, class_2561.method_43470(cachedTitle), cachedDrawX + 10,
                    cachedDrawY + 7, fadedText, false);

            if (cachedShowTime && cachedDuration > 0) {
                String time = GuiUtil.formatTime(cachedPosition) + " / " + GuiUtil.formatTime(cachedDuration);
                context.method_51439(renderer, class_2561.method_43470(time), cachedDrawX + 10,
                        cachedDrawY + 18, fadedText, false);
            }

            if (cachedShowProgress) {
                drawProgressBar(context, cachedDrawX + 10, cachedDrawY + cachedDrawHeight - 8,
                        cachedDrawWidth - 20, cachedDuration, cachedPosition, alpha, cachedAccent);
            }
        }

        context.method_51448().popMatrix();
    }

    /**
     * Returns the box's top-left corner in screen pixels. For example, TOP_RIGHT on a 480-wide
     * screen with a 116-wide box gives x 480 - 116 - 20 = 344.
     */
    private static int[] position(OverlayPosition anchor, int screenWidth, int screenHeight,
                                  int boxWidth, int boxHeight) {
        return switch (anchor) {
            case TOP_LEFT -> new int[]{PADDING, PADDING};
            case TOP_RIGHT -> new int[]{screenWidth - boxWidth - PADDING, PADDING};
            case BOTTOM_LEFT -> new int[]{PADDING, screenHeight - boxHeight - PADDING};
            case BOTTOM_RIGHT -> new int[]{screenWidth - boxWidth - PADDING, screenHeight - boxHeight - PADDING};
        };
    }

    private static void drawProgressBar(class_332 context, int barX, int barY, int barWidth,
                                        long duration, long position, float alpha, int accentColor) {
        // A zero duration would divide by zero in the next line, and a width of zero or less gives
        // nothing to draw.
        if (duration <= 0 || barWidth <= 0) return;

        // Progress is capped at 1 so the fill never passes the track. For example, position 90000
        // of 180000 gives 0.5, which fills 19 of 38 pixels.
        float progress = Math.min(1f, (float) position / duration);
        // The first call spans the full width 3 pixels tall in a dim color; the second spans
        // barWidth times progress in the accent color.
        context.method_25294(barX, barY, barX + barWidth, barY + 3, Animator.withAlpha(0x55333333, alpha));
        context.method_25294(barX, barY, barX + (int) (barWidth * progress), barY + 3,
                Animator.withAlpha(accentColor, alpha));
    }
}
