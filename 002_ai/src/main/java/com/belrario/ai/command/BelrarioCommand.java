/*
 * Its static register method has an empty body and does nothing.
 */
package com.belrario.ai.command;

public class BelrarioCommand {
    public static void register() {
    }
}
