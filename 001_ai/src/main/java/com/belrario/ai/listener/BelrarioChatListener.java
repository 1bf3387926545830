package com.belrario.ai.listener;

import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.api.BelrarioApiClient;
import com.belrario.ai.automod.AutoModManager;
import com.belrario.ai.lang.LangManager;
import com.belrario.ai.util.CooldownManager;
import com.belrario.ai.util.GameContextBuilder;
import com.belrario.ai.util.MessageSender;
import com.belrario.ai.util.MinecraftFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listener della chat basato su {@link AsyncPlayerChatEvent}:
 * intercetta i messaggi in chat e, se l'utente li ha prefissati da
 * uno degli alias di {@code config.yml > chat-triggers} + spazio,
 * li traduce in un prompt all'agente BELRARIO invece di mandarli in chat
 * in chiaro.
 *
 * <p>Esempi validi (con gli alias di default):
 * <ul>
 *   <li>{@code BELRARIO che ora è?}</li>
 *   <li>{@code Belrario spiegami il pvp}</li>
 *   <li>{@code BELRARIO-AI ciao}</li>
 * </ul>
 *
 * <p>Il flusso riusa la stessa pipeline del comando {@code /belrario} (cooldown,
 * action bar, esecuzione comandi, formattazione) — la logica è condivisa
 * tramite {@link #handleMessage} statico.
 *
 * <p><b>Paper:</b> su Paper l'AutoMod è gestito da
 * {@link com.belrario.ai.listener.PaperChatListener}, che usa l'API Adventure;
 * qui viene eseguito solo sugli altri server.
 */
public final class BelrarioChatListener implements Listener {

    /**
     * Intercetta il messaggio in LOWEST priority,
     * cancella l'event se matcha un alias e dispatcha il prompt asincrono.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // The return value is ignored here: the event is cancelled only through the callback, and
        // only when the text matches an alias. That cancellation also keeps onChatAutoMod from
        // seeing prompts, because that handler ignores cancelled events.
        handleMessage(event.getPlayer(), event.getMessage(),
                () -> event.setCancelled(true));
    }

    /**
     * Se non è un prompt agente (già cancellato in LOWEST), valutiamo l'AutoMod in modo
     * async in HIGHEST, dopo che gli altri plugin hanno impostato formato e destinatari.
     * Su Paper l'AutoMod è eseguito da PaperChatListener.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChatAutoMod(AsyncPlayerChatEvent event) {
        // On Paper the AutoMod runs in PaperChatListener, so it is skipped here to avoid analysing
        // the same message twice.
        if (!BelrarioAiPlugin.isPaper()) {
            runAutoMod(event);
        }
    }

    /**
     * Valutazione AutoMod BELRARIO in modo asincrono: il messaggio originale viene
     * cancellato. Se il verdetto è BLOCK, notifica autore e staff senza consegnarlo.
     * Se WARN, ri-consegna il messaggio e notifica autore e staff.
     * Se OK (o nessun risultato), ri-consegna il messaggio.
     */
    private static void runAutoMod(AsyncPlayerChatEvent event) {
        BelrarioAiPlugin plugin = BelrarioAiPlugin.getInstance();
        FileConfiguration config = plugin.getConfig();
        // The AutoMod is off unless enabled, while the chat listener defaults to on.
        if (!config.getBoolean("enable-automod", false)) return;
        Player player = event.getPlayer();
        if (player.hasPermission("belrario.automod.bypass")) return;

        // Cancella la consegna originale; la ri-consegniamo noi se approvato.
        event.setCancelled(true);

        // These values are captured now because the event is over by the time the verdict arrives.
        // For example, "<%s> %s" with "Steve" and "hi" gives "<Steve> hi".
        String format = event.getFormat();     // es. "<%s> %s"
        String rawMsg = event.getMessage();
        // The recipients are copied, so later changes to the event's set do not affect who
        // receives the redelivered message.
        Set<Player> recipients = new HashSet<>(event.getRecipients());

        // whenComplete runs even when the analysis fails. In that case r is null, and the message
        // is treated as OK.
        AutoModManager.analyze(player, rawMsg)
                .whenComplete((r, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                    // If the author has left before the verdict, nobody receives the message.
                    if (!player.isOnline()) return;
                    // A null result counts as approval, so the only verdict that withholds the
                    // message is a non-null BLOCK.
                    if (r != null && r.verdict() != AutoModManager.Verdict.OK) {
                        if (r.verdict() == AutoModManager.Verdict.WARN) {
                            // WARN: ri-consegna e segnala.
                            redeliver(player, format, rawMsg, recipients);
                            MessageSender.send(player,
                                    LangManager.get("prefix.error")
                                    + LangManager.get("automod.warn-player", r.reason()));
                            AutoModManager.notifyStaff(player, rawMsg,
                                    AutoModManager.Verdict.WARN, r.reason());
                        } else {
                            // BLOCK: nessuna consegna, notifica autore e staff.
                            MessageSender.send(player,
                                    LangManager.get("prefix.error")
                                    + LangManager.get("automod.block-player", r.reason()));
                            AutoModManager.notifyStaff(player, rawMsg,
                                    AutoModManager.Verdict.BLOCK, r.reason());
                        }
                    } else {
                        // OK: ri-consegna il messaggio.
                        redeliver(player, format, rawMsg, recipients);
                    }
                }));
    }

    /** Ri-consegna il messaggio originale a tutti i recipients cached. */
    private static void redeliver(Player player, String format, String message,
                                  Set<Player> recipients) {
        // The display name is read at delivery time, so a change made during the analysis shows in
        // the output.
        String formatted = String.format(format, player.getDisplayName(), message);
        for (Player recipient : recipients) {
            // Recipients who quit during the analysis are skipped.
            if (recipient.isOnline()) {
                recipient.sendMessage(formatted);
            }
        }
    }

    // ── PlayerQuit: cleanup ──────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // This drops the player's conversation history and cooldown, so a rejoin starts fresh.
        BelrarioApiClient.clearHistory(event.getPlayer().getUniqueId());
        CooldownManager.remove(event.getPlayer().getUniqueId());
    }

    // ── Core (condiviso con PaperChatListener) ────────────────────────────────

    /**
     * Core di dispatch AI: valuta il messaggio, se matcha un alias lo intercetta,
     * applica cooldown, costruisce il contesto, manda l'API in async, formatta
     * e consegna al giocatore.
     *
     * @param cancel eseguito SOLO se il messaggio è stato intercettato — è
     *               l'hook che permette allo Spigot listener di chiamare
     *               {@code setCancelled(true)} e a Paper di farlo su AsyncChatEvent.
     * @return {@code true} se il messaggio è stato consumato (prompt agente);
     *         {@code false} se è un messaggio normale che deve continuare il
     *         flusso vanilla
     */
    public static boolean handleMessage(Player player, String message, Runnable cancel) {
        BelrarioAiPlugin plugin = BelrarioAiPlugin.getInstance();
        FileConfiguration config = plugin.getConfig();

        // Feature flag globale: disabilitabile senza togliere i permessi.
        if (!config.getBoolean("enable-chat-listener", true)) return false;
        // A null message is never a prompt, and the chat flow continues untouched.
        if (message == null) return false;

        // Both strings begin at the first non-blank character, so an offset found in lower also
        // applies to trimmed.
        String trimmed = message.trim();
        String lower = message.stripLeading().toLowerCase();

        List<String> triggers = config.getStringList("chat-triggers");
        // An empty or missing list falls back to the built-in aliases.
        if (triggers == null || triggers.isEmpty()) {
            triggers = List.of("belrario", "srebpsai", "belrario-ai");
        }

        String matchedAlias = null;
        for (String alias : triggers) {
            // The alias must be followed by a space: "belrario" alone or "belrarioX" does not
            // match. The match is case-insensitive, and the first alias in list order wins.
            if (lower.startsWith(alias.toLowerCase() + " ")) {
                matchedAlias = alias;
                break;
            }
        }
        // Returning false leaves the event alone, so ordinary chat still reaches the AutoMod.
        if (matchedAlias == null) return false;

        // Servono sia "belrario.use" sia "belrario.chat".
        if (!player.hasPermission("belrario.use") || !player.hasPermission("belrario.chat")) {
            // Without both permissions the text is sent to chat as a normal message, not
            // swallowed.
            return false;
        }

        // Cooldown disabilitabile con permesso bypass.
        if (!player.hasPermission("belrario.bypass.cooldown")
                && config.getBoolean("cooldown-enabled", true)
                && CooldownManager.isOnCooldown(player.getUniqueId())) {
            // A prompt sent during cooldown is still removed from chat; it is not leaked as plain
            // text.
            cancel.run();
            int remaining = CooldownManager.getRemainingSeconds(player.getUniqueId());
            MessageSender.send(player,
                    LangManager.get("prefix.error") + LangManager.get("command.cooldown", remaining));
            return true;
        }

        // Cancella il messaggio originale.
        cancel.run();

        // Estrae il prompt: tutto ciò che segue l'alias, senza spazi ai bordi.
        String prompt = trimmed.substring(matchedAlias.length()).trim();
        // This happens when the alias is followed only by spaces, e.g. "belrario   ". No cooldown
        // is set in that case.
        if (prompt.isEmpty()) {
            // Nessun testo dopo l'alias.
            MessageSender.send(player,
                    LangManager.get("prefix.error") + LangManager.get("command.usage-alias", matchedAlias));
            return true;
        }

        // Imposta il cooldown (salvo permesso bypass).
        if (!player.hasPermission("belrario.bypass.cooldown") && config.getBoolean("cooldown-enabled", true)) {
            // The cooldown starts when the prompt is sent, not when the reply arrives.
            CooldownManager.setCooldown(player.getUniqueId(), config.getInt("cooldown-seconds", 5));
        }

        // Feedback action bar.
        MessageSender.sendActionBar(player,
                LangManager.get("prefix.wait") + LangManager.get("command.processing"));

        String context = GameContextBuilder.build(player);

        // The reply is handled on the main thread through runTask, whether the call succeeded or
        // failed.
        BelrarioApiClient.sendPrompt(player.getUniqueId(), prompt, context)
                .whenComplete((response, error) -> new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Replies for players who have left are dropped.
                        if (!player.isOnline()) return;
                        if (error != null) {
                            // The log gets the full error text, while the player sees the
                            // shortened version.
                            plugin.getLogger().warning("[BELRARIO AI] Errore API per " + player.getName()
                                    + ": " + error.getMessage());
                            MessageSender.send(player,
                                    LangManager.get("prefix.error")
                                    + LangManager.get("command.error", sanitize(error.getMessage())));
                            return;
                        }
                        // Commands embedded in the response are handled first, and only the
                        // remaining text is formatted.
                        String cleanResponse = MessageSender.handleCommandExecution(player, response);
                        String[] lines = MinecraftFormatter.splitLines(MinecraftFormatter.format(cleanResponse));
                        MessageSender.sendLines(player, lines, LangManager.get("prefix.reply"));
                    }
                }.runTask(plugin));
        return true;
    }

    private static String sanitize(String msg) {
        if (msg == null) return "?";
        // The result is capped at 120 characters: a 200-character message becomes 117 characters
        // plus "...".
        return msg.length() > 120 ? msg.substring(0, 117) + "..." : msg;
    }

    /**
     * This keeps the namespaced duplicates of the plugin's commands out of client tab completion.
     */
    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        // Nasconde le varianti con namespace del plugin dai suggerimenti del client.
        event.getCommands().removeIf(cmd ->
            cmd.startsWith("belrario-ai:") ||
            cmd.startsWith("srebpsai:") ||
            cmd.startsWith("belrario-ai-plugin:"));
    }
}
