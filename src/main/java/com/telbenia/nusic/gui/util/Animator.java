package com.telbenia.nusic.gui.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Time-based easing for fades and slides.
 */
@Environment(EnvType.CLIENT)
public final class Animator {

    private Animator() {}

    /** Progress from 0 to 1 over {@code durationMs} since {@code startMs}, clamped. */
    public static float linear(long startMs, long durationMs) {
        if (durationMs <= 0) return 1f;
        return Math.max(0f, Math.min(1f, (System.currentTimeMillis() - startMs) / (float) durationMs));
    }

    public static float easeOutCubic(float t) {
        float inverse = 1f - t;
        return 1f - inverse * inverse * inverse;
    }

    public static float easeInCubic(float t) {
        return t * t * t;
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** The colour with its own alpha multiplied by {@code alpha}. */
    public static int withAlpha(int argb, float alpha) {
        int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, alpha)));
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
