// Stand-in (stubs/minecraft) for Text: a literal, or a key translated through the loaded language files.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2561 {

    /** The en_us language of the loaded mods (key to text). */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String text;
    private final boolean translatable;

    private class_2561(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, false);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, true);
    }

    public String getString() {
        return translatable ? LANGUAGE.getOrDefault(text, text) : text;
    }
}
