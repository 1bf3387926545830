// Stand-in (stubs/minecraft) for Mojang-named CommandSourceStack (NeoForge).
package net.minecraft.commands;

public class CommandSourceStack {
}
