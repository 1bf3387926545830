// Stand-in (stubs/paper) for Paper's chat renderer: how a chat message looks to each viewer.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public interface ChatRenderer {

    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    /** "<name> message", as the server shows chat. */
    static ChatRenderer defaultRenderer() {
        return (source, sourceDisplayName, message, viewer) -> Component.text("<")
                .append(sourceDisplayName).append(Component.text("> ")).append(message);
    }
}
