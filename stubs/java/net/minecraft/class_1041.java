// Stand-in for Minecraft's Window (class_1041): its size in scaled GUI pixels.
package net.minecraft;

public record class_1041(int scaledWidth, int scaledHeight) {

    /** getScaledWidth */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return scaledHeight;
    }
}
