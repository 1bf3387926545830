// Stand-in (stubs/minecraft) for TextFieldWidget: the text typed, up to its maximum length.
package net.minecraft;

public class class_342 {

    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 narration) {
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public void method_1880(int length) {
        maxLength = length;
    }

    public void method_1868(int color) {
    }

    /**
     * This stub always returns false and never edits the text, unlike the real widget, which
     * handles editing keys.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
