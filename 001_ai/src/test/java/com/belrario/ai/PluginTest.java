/*
 * Covers the plugin's non-AI paths: data folder creation and language fallback, reset, reload,
 * help, tab completion, refusals and quitting. Each test calls start with a config.yml body, joins
 * players (true for admins) and drives commands. It then reads what each player received, what
 * reached the console sender, and the static CooldownManager state. The printed request log,
 * searched for messages=N, tells how much history each request carried.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrario.ai.lang.LangManager;
import com.belrario.ai.util.CooldownManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** I comandi del plugin senza AI: avvio, reset, reload, aiuto, completamento, rifiuti, uscita. */
class PluginTest extends ServerTest {

    @Test
    void enableWritesDataFolderAndUnknownLanguageFallsBackToItalian() throws Exception {
        // The handler is added to the plugin's logger only around start and removed in finally.
        // That way only warnings raised while enabling are captured, and a failing start leaves no
        // handler on the shared logger.
        Logger logger = Logger.getLogger("Belrario-AI");
        // A copy-on-write list, since records may be published from another thread while the
        // assertion streams it.
        List<String> warnings = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) warnings.add(record.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        logger.addHandler(handler);
        try {
            start("language: fr\n");
        } finally {
            logger.removeHandler(handler);
        }
        File folder = new File(dir.toFile(), "plugins/Belrario-AI");
        // Enabling is expected to write the language files into the data folder beside the
        // config.yml the test wrote.
        for (String file : List.of("config.yml", "lang/it.yml", "lang/en.yml")) {
            assertTrue(new File(folder, file).isFile(), file);
        }
        // An unsupported language, fr here, leaves Italian in use and logs a warning naming it.
        assertEquals("it", LangManager.getCurrentLang());
        assertTrue(warnings.stream().anyMatch(w -> w.contains("Lingua 'fr' non supportata")), warnings.toString());

        Player alex = server.join("Alex", false);
        alex.performCommand("belrario ciao");
        awaitReply(alex, "ciao");
        // Shutting down must clear the cooldown that the answered prompt set. server is nulled so
        // stopServer after the test does not shut it down again.
        server.shutdown();
        server = null;
        assertFalse(CooldownManager.isOnCooldown(alex.getUniqueId()));
    }

    @Test
    void resetUnderEachNameClearsMemoryAndCooldown() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        // Each of the three names must reset both memory and cooldown. The prompt before each
        // reset sets a cooldown that the reset then has to clear.
        for (String name : List.of("belrario", "srebpsai", "belrario-ai")) {
            alex.performCommand(name + " ciao " + name);
            awaitReply(alex, "ciao " + name);
            alex.performCommand(name + " reset");
            assertTrue(received(alex, "§aMemoria della conversazione cancellata."));
            assertFalse(CooldownManager.isOnCooldown(alex.getUniqueId()));
        }
        // Every request is expected to carry messages=2, because each reset emptied the history
        // before the next prompt. Splitting with limit -1 keeps trailing parts, so three matches
        // give four pieces and a count of 3.
        assertEquals(3, printed().split("messages=2 ", -1).length - 1, printed());
    }

    @Test
    void reloadIsForAdminsAndReadsTheLanguageAgain() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);
        // Alex, not an admin, is refused reload.
        alex.performCommand("belrario reload");
        assertTrue(received(alex, "§cNon hai il permesso per farlo."));

        // Overwriting config.yml with language: en and reloading must switch messages to English
        // at once, as both the reload reply and the help line show.
        Files.writeString(dir.resolve("plugins/Belrario-AI/config.yml"), "language: en\n");
        bob.performCommand("belrario reload");
        assertTrue(received(bob, "§aConfiguration and language reloaded."));
        bob.performCommand("belrario help");
        assertTrue(received(bob, "§e/belrario help §7- show this help"));
    }

    @Test
    void usageShowsTheReloadLineOnlyToAdmins() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", true);
        // Both the bare command and aiuto show the usage, so the help line appears twice. The
        // lines name the alias that was typed.
        alex.performCommand("srebpsai");
        alex.performCommand("srebpsai aiuto");
        assertEquals(2, alex.received.stream().filter(m -> m.contains("/srebpsai aiuto §7- mostra")).count());
        assertTrue(received(alex, "§e/srebpsai <domanda> §7- chiedi qualcosa all'AI"));
        // Non-admins see no line mentioning reload.
        assertFalse(received(alex, "reload"));
        bob.performCommand("belrario aiuto");
        assertTrue(received(bob, "§e/belrario reload §7- ricarica configurazione e lingua"));
    }

    @Test
    void tabCompletionOffersReloadToAdminsOnly() throws Exception {
        start("");
        // The list for Bob's partial r still holds all three subcommands, including aiuto, so
        // completion is expected not to filter by the typed prefix. Only admins get reload.
        assertEquals(List.of("reset", "aiuto"), server.tabComplete(server.join("Alex", false), "belrario "));
        assertEquals(List.of("reset", "reload", "aiuto"), server.tabComplete(server.join("Bob", true), "belrario-ai r"));
    }

    @Test
    void consoleAndPlayersWithoutPermissionAreRefused() throws Exception {
        start("");
        // The console's only message is the players-only refusal.
        Bukkit.getScheduler().call(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "belrario ciao"));
        assertEquals(List.of("§cQuesto comando può essere usato solo dai giocatori."),
                Bukkit.getConsoleSender().received);
        Player alex = server.join("Alex", false);
        // Denying belrario.use gives the prefixed refusal and nothing else, not even a thinking
        // notice.
        alex.addAttachment(null, "belrario.use", false);
        alex.performCommand("belrario ciao");
        assertEquals(List.of("§8[§bBELRARIO AI§8] §cNon hai il permesso per farlo."), alex.received);
    }

    @Test
    void leavingClearsHistoryAndCooldownAndNamespacesAreHidden() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        // Only the three plain names are sent to the client's command list, without namespaced
        // forms.
        assertEquals(List.of("belrario", "srebpsai", "belrario-ai"), alex.commandsSent);
        alex.performCommand("belrario uno");
        awaitReply(alex, "uno");
        // Quitting must drop both cooldown and history. After rejoining, the second prompt is
        // answered without a cooldown refusal, and no request carries messages=4, which a kept
        // first exchange would add.
        server.quit(alex);
        assertFalse(CooldownManager.isOnCooldown(alex.getUniqueId()));
        Player back = server.join("Alex", false);
        back.performCommand("belrario due");
        awaitReply(back, "due");
        assertFalse(printed().contains("messages=4"), printed());
    }
}
