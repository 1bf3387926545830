// Stand-in (stubs/minecraft) for a NeoForge event.
package net.neoforged.bus.api;

public abstract class Event {
}
