// Stand-in (stubs/bukkit) for Spigot's chat event, fired off the main thread.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event implements Cancellable {

    private final Player player;
    private final String message;
    private final Set<Player> recipients;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        this.player = player;
        this.message = message;
        this.recipients = recipients;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Fixed at Bukkit's default, but unlike Bukkit, a listener here cannot change the format or
     * the message.
     */
    public String getFormat() {
        return "<%1$s> %2$s";
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
