/*
 * Starts the mod on the client: builds the manager from the game's run directory, hooks the HUD
 * overlay, and registers an N key binding that a tick listener polls to open the Nusic screen.
 */
package com.telbenia.nusic;

import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.gui.NusicScreen;
import com.telbenia.nusic.gui.overlay.OverlayRenderer;

import org.lwjgl.glfw.GLFW;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Client entrypoint: starts the manager, registers the HUD overlay and the key that opens the Nusic screen.
 */
@Environment(EnvType.CLIENT)
public class NusicClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Runs first because NusicScreen reads its settings through NusicManager.getInstance(),
        // which stays null until init has run.
        NusicManager.init(class_310.method_1551().field_1697);
        OverlayRenderer.register();

        class_304 openKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.nusic.open", GLFW.GLFW_KEY_N, class_304.class_11900.field_62556));
        // The loop takes every press queued since the last tick, and each press taken opens a new
        // NusicScreen, replacing any screen already open.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openKey.method_1436()) client.method_1507(new NusicScreen());
        });
    }
}
