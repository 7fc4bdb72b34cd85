package com.telbenia.nusic.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Corner anchor for the HUD overlay.
 */
@Environment(EnvType.CLIENT)
public enum OverlayPosition {
    /**
     * Declaration order sets values() and ordinal(), so reordering changes both.
     */
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
