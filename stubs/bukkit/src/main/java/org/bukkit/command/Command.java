// Stand-in (stubs/bukkit) for a command.
package org.bukkit.command;

public class Command {
}
