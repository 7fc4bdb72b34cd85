// Stand-in for Minecraft's KeyBinding (class_304): a GLFW key code and the presses not yet taken.
package net.minecraft;

public class class_304 {
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
        this.code = code;
    }

    /** Counts a press of {@code keyCode} if this binding is bound to it. */
    public void onKeyPressed(int keyCode) {
        if (keyCode == code) timesPressed++;
    }

    /** wasPressed: takes one press, if any. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Stand-in for KeyBinding.Category (class_11900). */
    public record class_11900(String id) {
        /** MISC */
        public static final class_11900 field_62556 = new class_11900("misc");
    }
}
