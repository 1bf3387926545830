// Stand-in (stubs/bukkit): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
