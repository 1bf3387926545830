// Stand-in (stubs/minecraft) for Brigadier's dispatcher: it parses a typed line word by word,
// a literal child before an argument; arguments are greedy strings, which take the rest of the line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new CopyOnWriteArrayList<>();

    /**
     * Each call adds a separate root, and execute takes the first literal that matches, so
     * registering the same literal twice leaves the second unreachable, whereas Brigadier merges
     * such nodes into one tree.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        String rest = input;
        while (!rest.isEmpty()) {
            String word = rest.split(" ", 2)[0];
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    rest = rest.substring(word.length()).stripLeading();
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    next = child;
                    arguments.put(argument.getName(), argument.getType().parse(rest));
                    rest = "";
                }
            }
            if (next == null) break;
            node = next;
            children = node.getArguments();
        }
        if (node == null || !rest.isEmpty() || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(arguments));
    }
}
