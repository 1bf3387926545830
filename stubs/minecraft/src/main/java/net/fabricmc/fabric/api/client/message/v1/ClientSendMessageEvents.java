// Stand-in (stubs/minecraft) for Fabric API's chat sending events: ALLOW_CHAT keeps a line from the
// server when a listener answers false.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message ->
            listeners.stream().allMatch(listener -> listener.allowSendChatMessage(message)));

    private ClientSendMessageEvents() {}

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
