package com.belrario.ai.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converte il markdown delle risposte dell'AI nei codici colore {@code §} di Minecraft
 * e divide il testo in righe di chat.
 */
public final class MinecraftFormatter {

    // === Markdown riconosciuto ===
    private static final Pattern HEADING = Pattern.compile("^\\s*#{1,6}\\s+(.*)$");
    private static final Pattern BULLET = Pattern.compile("^\\s*[-*+]\\s+(.*)$");
    private static final Pattern CODE = Pattern.compile("`([^`]+)`");
    private static final Pattern BOLD = Pattern.compile("\\*\\*(.+?)\\*\\*|__(.+?)__");
    private static final Pattern ITALIC = Pattern.compile("\\*(.+?)\\*|(?<!\\w)_(.+?)_(?!\\w)");

    private MinecraftFormatter() {}

    /**
     * Grassetto, corsivo, codice inline, titoli ed elenchi puntati diventano codici {@code §};
     * le righe dei blocchi di codice ({@code ```}) vengono tolte.
     */
    public static String format(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\\r?\\n", -1)) {
            if (line.trim().startsWith("```")) continue;
            Matcher heading = HEADING.matcher(line);
            Matcher bullet = BULLET.matcher(line);
            if (heading.matches()) {
                line = "§6§l" + heading.group(1) + "§r";
            } else if (bullet.matches()) {
                line = "§7• §f" + bullet.group(1);
            }
            line = CODE.matcher(line).replaceAll("§7$1§r");
            line = replace(BOLD, line, "§l");
            line = replace(ITALIC, line, "§o");
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** Divide il testo in righe di chat, senza righe vuote. */
    public static String[] splitLines(String text) {
        if (text == null) return new String[0];
        return text.lines().filter(line -> !line.isBlank()).toArray(String[]::new);
    }

    // ── Utilità ──────────────────────────────────────────────────────────────

    /** Sostituisce ogni coppia di marcatori (due forme alternative) con il codice e un reset. */
    private static String replace(Pattern pattern, String line, String code) {
        Matcher matcher = pattern.matcher(line);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String inner = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            matcher.appendReplacement(out, Matcher.quoteReplacement(code + inner + "§r"));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
