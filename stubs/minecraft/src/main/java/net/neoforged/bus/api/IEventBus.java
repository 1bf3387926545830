// Stand-in (stubs/minecraft) for NeoForge's mod event bus. A listener gets the events its lambda
// accepts: one of another type fails its cast and is passed over.
package net.neoforged.bus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class IEventBus {

    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    public void post(Event event) {
        for (Consumer<Event> listener : listeners) {
            try {
                // Also swallows a ClassCastException thrown inside a matching listener.
                listener.accept(event);
            } catch (ClassCastException otherEventType) {
                // not this listener's event
            }
        }
    }
}
