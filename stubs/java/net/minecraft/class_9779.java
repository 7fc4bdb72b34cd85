// Stand-in for Minecraft's RenderTickCounter (class_9779), handed to the HUD callbacks: the progress into the next tick.
package net.minecraft;

public record class_9779(float tickProgress) {
}
