// Stand-in (stubs/minecraft) for TextRenderer: every character 6 pixels wide, § codes none.
package net.minecraft;

public class class_327 {

    public int method_1727(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }
}
