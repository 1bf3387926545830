package com.belrario.ai;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** I casi di {@link AutoModTest} su un server Spigot (esecuzione surefire "spigot"). */
class SpigotAutoModTest extends AutoModTest {

    @Override
    boolean paper() {
        // The Spigot run has no Paper chat event on the class path, so the plugin must detect
        // Spigot.
        return false;
    }

    @Override
    Listener hiding(Player player) {
        return new Listener() {
            @EventHandler
            public void onChat(AsyncPlayerChatEvent event) {
                // Removing from the recipients here does the same as removing from the viewers on
                // Paper.
                event.getRecipients().remove(player);
            }
        };
    }
}
