/*
 * Checks MinecraftFormatter's markdown conversion and line splitting on fixed strings.
 */
package com.belrario.ai.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MinecraftFormatterTest {

    @Test
    void markdownBecomesSectionCodes() {
        // The ``` line is dropped. snake_case keeps its underscores because the underscore form of
        // italic needs no word character on either side.
        String markdown = "## Guida\n* **ferro** e *oro*\n- usa `/spawn`\n```\n__nota__ su snake_case e _corsivo_";
        assertEquals("§6§lGuida§r\n§7• §f§lferro§r e §ooro§r\n§7• §fusa §7/spawn§r\n"
                + "§lnota§r su snake_case e §ocorsivo§r\n", MinecraftFormatter.format(markdown));
    }

    @Test
    void splitLinesDropsEmptyLines() {
        // CRLF, empty and whitespace-only lines all disappear.
        assertArrayEquals(new String[] {"uno", "due", "tre"},
                MinecraftFormatter.splitLines("uno\r\n\n   \ndue\ntre\n"));
    }
}
