// Stand-in (stubs/minecraft) for Screen: children, a focused element, keys, closing and drawing.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.glfw.GLFW;

public class class_437 {

    protected final class_2561 field_22785;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;

    private final List<Object> children = new CopyOnWriteArrayList<>();
    private Object focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    protected void method_25426() {
    }

    public List<Object> method_25396() {
        return children;
    }

    protected <T> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_48265(Object element) {
        focused = element;
    }

    /**
     * Escape closes here without checking method_25421, unlike Minecraft's Screen, which closes on
     * Escape only when shouldCloseOnEsc is true.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused instanceof class_342 field && field.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }
}
