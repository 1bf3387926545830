/*
 * Runs the AutoMod cases against the Paper chat event. Each test starts the plugin with a
 * config.yml body, joins players and has one of them chat, then waits for what each player
 * received. The boolean given to join is true for the player expected to get staff notices and to
 * skip the check. The tests expect the verdict to follow the text after VERDICT:, which makes the
 * OK, WARN and BLOCK paths reachable on demand. paper() and hiding() are the two hooks
 * SpigotAutoModTest overrides to replay the same cases on the Spigot event.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.net.ServerSocket;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * AutoMod su Paper (PaperChatListener); {@link SpigotAutoModTest} ripete gli stessi casi
 * su Spigot (BelrarioChatListener), senza lo stand-in di Paper nel class path.
 */
class AutoModTest extends ServerTest {

    /**
     * Compared with BelrarioAiPlugin.isPaper() in the first test, so a run on the other platform
     * fails at once instead of quietly testing the other listener.
     */
    boolean paper() {
        return true;
    }

    /** Un altro plugin della chat che, a priorità NORMAL, toglie un giocatore dai destinatari. */
    Listener hiding(Player player) {
        return new Listener() {
            @EventHandler
            public void onChat(AsyncChatEvent event) {
                // Removing Bob from viewers() rather than cancelling the event lets the test check
                // that an approved message goes to the recipients other listeners left, not to
                // every online player.
                event.viewers().remove(player);
            }
        };
    }

    @Test
    void verdictsDecideDeliveryWarningsAndStaffNotices() throws Exception {
        assertEquals(paper(), BelrarioAiPlugin.isPaper());
        start("enable-automod: true\n");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);

        // OK: the line reaches the other player in the normal chat format.
        alex.chat("VERDICT:OK");
        await(() -> received(bob, "<Alex> VERDICT:OK"));

        // WARN still delivers the message. It also notifies staff, warns the sender with the
        // reason, and logs name, verdict, quoted text and reason to the console sender.
        alex.chat("VERDICT:WARN:al limite");
        await(() -> received(bob, "§eWARN §8— §fal limite"));
        assertTrue(received(bob, "<Alex> VERDICT:WARN:al limite"));
        assertTrue(received(alex, "§cAttenzione, il tuo messaggio è al limite: al limite"));
        assertTrue(Bukkit.getConsoleSender().received.contains(
                "[BELRARIO-AI AutoMod] Alex | WARN | \"VERDICT:WARN:al limite\" | al limite"));

        // BLOCK: staff get the notice with the quoted text, and the sender gets the reason. No
        // player receives the chat line, and the non-staff sender gets no staff notice.
        alex.chat("VERDICT:BLOCK:insulto");
        await(() -> received(bob, "§8[§cAutoMod§8] §fAlex§7: \"VERDICT:BLOCK:insulto\" §8→ §cBLOCK §8— §finsulto"));
        assertTrue(received(alex, "§cMessaggio bloccato dall'AutoMod: insulto"));
        assertFalse(received(bob, "<Alex> VERDICT:BLOCK") || received(alex, "<Alex> VERDICT:BLOCK"));
        assertFalse(received(alex, "AutoMod§8]"));
    }

    @Test
    void approvedMessagesKeepTheRecipientsSetByOtherPlugins() throws Exception {
        start("enable-automod: true\n");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);
        Player carl = server.join("Carl", false);
        server.getPluginManager().registerEvents(hiding(bob), BelrarioAiPlugin.getInstance());
        alex.chat("VERDICT:OK");
        await(() -> received(carl, "<Alex> VERDICT:OK"));
        Bukkit.getScheduler().call(() -> {});
        assertFalse(received(bob, "<Alex> VERDICT:OK"));
    }

    @Test
    void apiFailureDeliversAndBypassSkipsTheCheck() throws Exception {
        start("enable-automod: true\n");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);
        // Binding port 0 and closing the socket at once leaves a free local port with no listener,
        // so the AutoMod request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("belrario.api-url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        // When the check cannot be made, the message is delivered anyway.
        alex.chat("ciao");
        await(() -> received(bob, "<Alex> ciao"));

        // Bob bypasses the check, so even BLOCK text arrives, and it arrives without waiting.
        bob.chat("VERDICT:BLOCK:mai controllato");
        assertTrue(received(alex, "<Bob> VERDICT:BLOCK:mai controllato"));
    }
}
