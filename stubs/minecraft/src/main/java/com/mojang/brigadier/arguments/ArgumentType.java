// Stand-in (stubs/minecraft) for a Brigadier argument type: it reads its value from the rest of the line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {

    T parse(String rest);
}
