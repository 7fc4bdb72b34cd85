// Stand-in for Minecraft's Screen (class_437): the client sizes it when it opens and hands it render and mouse events.
package net.minecraft;

public abstract class class_437 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(client, width, height): sizes the screen, then calls init(). */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected abstract void method_25426();

    /** render */
    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

    /** mouseClicked */
    public abstract boolean method_25402(class_11909 click, boolean doubled);

    /** mouseReleased */
    public abstract boolean method_25406(class_11909 click);

    /** mouseDragged */
    public abstract boolean method_25403(class_11909 click, double deltaX, double deltaY);

    /** mouseScrolled */
    public abstract boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical);
}
