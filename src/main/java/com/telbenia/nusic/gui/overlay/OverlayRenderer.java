/*
 * Hooks the track overlay into Fabric's HUD render callback, so that TrackOverlay.render receives
 * the draw context on each HUD pass; the tick counter is ignored.
 */
package com.telbenia.nusic.gui.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Registers overlay drawing into Fabric's HUD phase.
 */
@Environment(EnvType.CLIENT)
public class OverlayRenderer {

    public static void register() {
        HudRenderCallback.EVENT.register((drawContext, tickCounter) ->
                TrackOverlay.render(drawContext));
    }
}
