// Stand-in (stubs/minecraft) for a line that Brigadier cannot run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
