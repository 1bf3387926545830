// Stand-in (stubs/minecraft) for DrawContext: fills draw nothing, text is printed.
package net.minecraft;

public class class_332 {

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        System.out.println("[screen] " + text);
    }
}
