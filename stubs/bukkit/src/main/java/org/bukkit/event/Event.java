// Stand-in (stubs/bukkit) for an event that listeners handle.
package org.bukkit.event;

public abstract class Event {
}
