/*
 * Tests the prompt path: a command name sends text, an action-bar thinking notice appears, and the
 * reply comes back formatted after the BELRARIO AI prefix. The tests expect the reply to echo the
 * prompt. That lets them check markdown formatting, [CMD]/[MSG] tag handling and history size
 * (from messages=N in the printed log) without depending on a model. Other cases cover the game
 * context, cooldown and bypass, HTTP and connection errors, and MiniMessage output.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrario.ai.util.GameContextBuilder;
import com.belrario.ai.util.MessageSender;
import com.belrario.ai.util.MinecraftFormatter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** I prompt all'AI: risposta, storico, contesto, cooldown, errori, comandi [CMD] e MiniMessage. */
class PromptTest extends ServerTest {

    @Test
    void promptUnderEachNameIsAnsweredWithAGrowingHistory() throws Exception {
        // max-history-messages: 3 caps the stored history. The requests are expected to carry 2,
        // then 4, then 5 messages: the third stops at 5 instead of growing by two again.
        start("max-history-messages: 3\ncooldown-enabled: false\n");
        Player alex = server.join("Alex", false);
        alex.performCommand("belrario **uno** e `due`");
        assertTrue(received(alex, "[action bar] §8[§bBELRARIO AI§8] §7Sto pensando..."));
        // Markdown in the echoed reply becomes § codes: bold becomes §l…§r and inline code becomes
        // §7…§r.
        awaitReply(alex, "§luno§r e §7due§r");
        alex.performCommand("srebpsai tre");
        awaitReply(alex, "tre");
        alex.performCommand("belrario-ai quattro");
        awaitReply(alex, "quattro");
        String printed = printed();
        assertTrue(printed.indexOf("messages=2 ") < printed.indexOf("messages=4 ")
                && printed.indexOf("messages=4 ") < printed.indexOf("messages=5 "), printed);
    }

    @Test
    void gameContextFollowsTheSettingAndTheExecutePermission() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        String context = GameContextBuilder.build(alex);
        // The block lists world, dimension, coordinates, biome, health, game mode, held item and
        // level in that order, with values from the joined player.
        assertTrue(context.contains("[CONTESTO DI GIOCO]\nMondo: world\nDimensione: Overworld\n"
                + "Coordinate: 12, 64, -8\nBioma: plains\nSalute: 20.0 / 20.0\nModalità di gioco: survival\n"
                + "Oggetto in mano: diamond x3\nLivello: 0\n[FINE CONTESTO]"), context);
        // Only the player joined with permissions gets the instruction part, and its example
        // command names that player.
        assertFalse(context.contains("[SYSTEM INSTRUCTION]"));
        assertTrue(GameContextBuilder.build(server.join("Bob", true)).contains("[CMD: give Bob diamond 5]"));

        start("send-game-context: false\n");
        // With send-game-context off, the builder returns an empty string.
        assertEquals("", GameContextBuilder.build(server.join("Alex", false)));
    }

    @Test
    void cooldownStopsASecondPromptUnlessBypassed() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);
        // Each player sends two prompts in a row. Alex's second is refused with 5 seconds left,
        // the value getRemainingSeconds rounds up. Bob bypasses the cooldown and both of his
        // prompts are answered.
        for (Player player : List.of(alex, bob)) {
            player.performCommand("belrario uno");
            player.performCommand("belrario due");
        }
        assertTrue(received(alex, "§cAttendi ancora 5 secondi prima di un nuovo prompt."));
        awaitReply(bob, "due");
        assertFalse(received(bob, "Attendi"));
    }

    @Test
    void httpErrorsAndUnreachableApiGiveTheErrorMessage() throws Exception {
        // A loopback server on a free port answers every request with HTTP 500 and a 300-character
        // body, which tests how long error bodies are cut.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "x".repeat(300).getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        int closedPort;
        // Closing the socket at once leaves a port with no listener, for the connection-failure
        // case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            start("cooldown-enabled: false\n");
            Player alex = server.join("Alex", false);
            // The URL is set after start, so the plugin is expected to read the property for each
            // request.
            System.setProperty("belrario.api-url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            alex.performCommand("belrario ciao");
            await(() -> received(alex, "Errore dell'AI: "));
            String shown = alex.received.get(alex.received.size() - 1);
            // 16 is the length of "Errore dell'AI: ", so error is what follows it. It must hold
            // the status and the start of the body, end in "...", and be cut to 120 characters.
            String error = shown.substring(shown.indexOf("Errore dell'AI: ") + 16);
            assertTrue(error.contains("API error: HTTP 500 - xxx") && error.endsWith("..."), error);
            assertEquals(120, error.length());

            System.setProperty("belrario.api-url", "http://127.0.0.1:" + closedPort + "/");
            alex.received.clear();
            alex.performCommand("belrario ciao");
            // An unreachable port shows the exception's class name in the error.
            await(() -> received(alex, "§cErrore dell'AI: java.net.ConnectException"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    void commandsInRepliesRunOnlyWithPermissionAndTagsAreHidden() throws Exception {
        start("cooldown-enabled: false\n");
        Player bob = server.join("Bob", true);
        Player alex = server.join("Alex", false);
        // For Bob, who has permission, the [CMD] runs and is logged before the [MSG] text appears
        // as a ✔ confirmation. The reply with its tags removed is the second-to-last line, just
        // before that confirmation.
        bob.performCommand("belrario [CMD: time set day] Fatto [MSG: Ora è giorno]");
        await(() -> received(bob, "§a✔ Ora è giorno"));
        assertTrue(printed().contains("[Bob ran] /time set day"));
        assertTrue(printed().indexOf("[Bob ran]") < printed().indexOf("✔ Ora è giorno"));
        assertEquals("§8[§bBELRARIO AI§8] §fFatto", bob.received.get(bob.received.size() - 2));

        // Without permission, the command is neither run nor logged, and no tag or [MSG] text
        // reaches Alex.
        alex.performCommand("belrario [CMD: time set night] Fatto [MSG: Notte]");
        awaitReply(alex, "Fatto");
        assertFalse(printed().contains("time set night"));
        assertFalse(received(alex, "[CMD") || received(alex, "[MSG") || received(alex, "Notte"));

        // With execute-commands-as-console, the log names CONSOLE as the one who ran the command.
        start("cooldown-enabled: false\nexecute-commands-as-console: true\n");
        Player carl = server.join("Carl", true);
        carl.performCommand("belrario [CMD: weather clear] Sereno [MSG: Tempo sereno]");
        await(() -> received(carl, "✔ Tempo sereno"));
        assertTrue(printed().contains("[CONSOLE ran] /weather clear"));
    }

    @Test
    void messagesAreSentAsMiniMessageOnlyWhenEnabledAndRepliesLineByLine() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        MessageSender.send(alex, "<red>rosso</red>");
        // format turns the heading and the bullet into codes, and splitLines drops the blank line
        // between them. sendLines puts the prefix before the first line only and §f before each
        // later one.
        MessageSender.sendLines(alex, MinecraftFormatter.splitLines(MinecraftFormatter.format("# Titolo\n\n- voce")), "§b> ");
        assertEquals(List.of("§crosso", "§b> §6§lTitolo§r", "§f§7• §fvoce"), alex.received);

        start("use-minimessage: false\n");
        Player bob = server.join("Bob", false);
        MessageSender.send(bob, "<red>rosso</red>");
        // With use-minimessage off, the tags are sent as plain text.
        assertEquals(List.of("<red>rosso</red>"), bob.received);
    }
}
