/*
 * Holds a static register method whose body is empty, so calls change nothing.
 */
package com.belrario.ai.gui;

public class BelrarioKeyHandler {
    public static void register() {
    }
}
