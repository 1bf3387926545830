// Stand-in (stubs/minecraft) for what a Brigadier command gets: its parsed arguments.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {

    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> type) {
        // A name that was not parsed gives null here, whereas Brigadier throws
        // IllegalArgumentException.
        return type.cast(arguments.get(name));
    }
}
