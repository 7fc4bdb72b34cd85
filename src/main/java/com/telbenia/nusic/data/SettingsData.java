/*
 * Plain mutable fields that Gson reads and writes by name, so renaming a field drops its saved
 * value.
 */
package com.telbenia.nusic.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The settings saved in config/nusic.json; a field missing from the file keeps its default.
 */
@Environment(EnvType.CLIENT)
public class SettingsData {
    public String accentColor = "#1DB954";
    public String backgroundColor = "#121212";
    public boolean overlayEnabled = true;
    public float overlayScale = 1f;
    public boolean overlayMinimal = false;
    public int overlayPaddingX = 10;
    public OverlayPosition overlayPosition = OverlayPosition.TOP_LEFT;
    public int overlayCornerRadius = 4;
    /**
     * Stored as an ARGB int with alpha in the top byte, unlike the hex strings above.
     */
    public int overlayBackgroundColor = 0xC0101010;
    public int overlayTextColor = 0xFFFFFFFF;
    public boolean overlayShowTime = true;
    public boolean overlayShowProgress = true;
    public boolean compactWindow = true;
}
