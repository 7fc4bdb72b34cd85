package com.telbenia.nusic.gui;

import com.telbenia.nusic.data.SettingsData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Accent palette and background, derived from the two colours in the settings. The accent and
 * its darker variant come from the accent colour; the background and the sidebar, panel, hover
 * and divider shades are derived from the background colour.
 */
@Environment(EnvType.CLIENT)
public final class Theme {
    public static final int DEFAULT_ACCENT = 0xFF1DB954;
    public static final int DEFAULT_BACKGROUND = 0xFF121212;

    public static int BACKGROUND = DEFAULT_BACKGROUND;

    public static int SIDEBAR = 0xFF000000;
    public static int PANEL = 0xFF181818;
    public static int HOVER = 0xFF282828;
    public static int DIVIDER = 0xFF282828;

    public static int ACCENT = DEFAULT_ACCENT;
    public static int ACCENT_DARK = 0xFF169C46;

    public static int TEXT = 0xFFFFFFFF;
    public static int TEXT_MUTED = 0xFFB3B3B3;
    public static int TEXT_DIM = 0xFF6A6A6A;
    public static int DANGER = 0xFFE0454F;

    /** Preset names; the accent and background of each preset share its index. */
    public static final String[] PRESET_NAMES = {
        "Spotify", "Ocean", "Purple", "Crimson", "Amber", "Mono"
    };
    public static final int[] PRESET_ACCENTS = {
        0xFF1DB954, 0xFF3B82F6, 0xFFA855F7, 0xFFE0454F, 0xFFF59E0B, 0xFFB3B3B3
    };
    /** Background paired with the preset accent at the same index. */
    public static final int[] PRESET_BACKGROUNDS = {
        0xFF121212, 0xFF0D1420, 0xFF150F1E, 0xFF1A0E10, 0xFF171207, 0xFF141414
    };

    private Theme() {}

    /** Unparseable or missing settings fall back to the defaults, never throws. */
    public static void apply(SettingsData data) {
        int accent = data == null ? DEFAULT_ACCENT : parse(data.accentColor, DEFAULT_ACCENT);
        int background = data == null ? DEFAULT_BACKGROUND : parse(data.backgroundColor, DEFAULT_BACKGROUND);

        ACCENT = accent;
        ACCENT_DARK = mix(accent, 0xFF000000, 0.25f);

        BACKGROUND = background;
        SIDEBAR = shift(background, -18);
        PANEL = shift(background, 6);
        HOVER = shift(background, 22);
        DIVIDER = HOVER;
    }

    /** Parses "#RRGGBB" or "RRGGBB" to opaque ARGB; returns {@code fallback} on anything malformed. */
    public static int parse(String value, int fallback) {
        if (value == null) return fallback;
        String hex = value.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6) return fallback;
        try {
            return 0xFF000000 | Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String format(int argb) {
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    /** Lightens ({@code amount} > 0) or darkens ({@code amount} < 0) a colour by a flat amount per channel. */
    public static int shift(int argb, int amount) {
        int r = clamp(((argb >> 16) & 0xFF) + amount);
        int g = clamp(((argb >> 8) & 0xFF) + amount);
        int b = clamp((argb & 0xFF) + amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Blends {@code argb} toward {@code other} by {@code t}, with {@code t}=0 keeping {@code argb}. */
    public static int mix(int argb, int other, float t) {
        int r = lerp((argb >> 16) & 0xFF, (other >> 16) & 0xFF, t);
        int g = lerp((argb >> 8) & 0xFF, (other >> 8) & 0xFF, t);
        int b = lerp(argb & 0xFF, other & 0xFF, t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int lerp(int a, int b, float t) {
        return clamp(Math.round(a + (b - a) * t));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
