package com.belrario.ai.listener;

import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.automod.AutoModManager;
import com.belrario.ai.lang.LangManager;
import com.belrario.ai.util.MessageSender;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listener della chat per server {@code Paper}.
 *
 * <p>Utilizza {@link io.papermc.paper.event.player.AsyncChatEvent} e la pipeline
 * Adventure ({@link ChatRenderer}) per ri-consegnare i messaggi approvati dall'AutoMod.
 *
 * <p><b>Priorità: {@code LOWEST}</b> per girare prima degli altri listener della
 * chat. Se {@code message} matcha un alias, cancella l'evento per
 * impedire al server di rebroadcastarlo. L'AutoMod gira invece in {@code HIGHEST}.
 */
public final class PaperChatListener implements Listener {

    /**
     * Intercettiamo la chat il più presto possibile (LOWEST) e cancelliamo il
     * messaggio per bloccare il broadcast vanilla quando matcha un alias.
     * Se non matcha, l'AutoMod (se abilitato) gira in {@link #onChatAutoMod}.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // The message is serialized to plain text so the alias check sees only the visible text,
        // not the formatting.
        String message = PlainTextComponentSerializer.plainText()
                .serialize(event.message());
        // handleMessage() cancella l'evento se intercetta un alias.
        BelrarioChatListener.handleMessage(event.getPlayer(), message,
                () -> event.setCancelled(true));
    }

    /**
     * Non è un prompt dell'agente (già cancellato in LOWEST): valutiamo l'AutoMod in modo
     * async in HIGHEST, dopo che gli altri plugin hanno impostato renderer e viewer,
     * poi ri-consegniamo il messaggio su main-thread se approvato.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChatAutoMod(AsyncChatEvent event) {
        // Prompts never reach here: they were cancelled in LOWEST, and this handler ignores
        // cancelled events.
        runAutoMod(event, PlainTextComponentSerializer.plainText().serialize(event.message()));
    }

    /**
     * Come in {@link BelrarioChatListener}: cancella il messaggio originale e,
     * se l'AutoMod approva (verdetto {@code OK} o {@code WARN}, oppure nessun
     * risultato), lo ri-consegna ai viewer originali tramite il renderer Adventure.
     * Con {@code BLOCK} il messaggio non viene consegnato e autore e staff vengono avvisati.
     */
    private static void runAutoMod(AsyncChatEvent event, String rawMsg) {
        BelrarioAiPlugin plugin = BelrarioAiPlugin.getInstance();
        FileConfiguration config = plugin.getConfig();
        // As on Spigot, the AutoMod is off unless enabled in config.
        if (!config.getBoolean("enable-automod", false)) return;
        Player player = event.getPlayer();
        if (player.hasPermission("belrario.automod.bypass")) return;

        // Blocca la consegna originale; la faremo noi dopo (se approvato).
        event.setCancelled(true);

        // Cattura renderer, display name e messaggio correnti prima dell'analisi async.
        Component displayName = Component.text(player.getDisplayName());
        // The message and renderer are read at HIGHEST, after other plugins have had the chance to
        // replace the renderer.
        Component messageComponent = event.message();
        // The renderer is kept so redelivered messages look the same as they would have without
        // the AutoMod.
        ChatRenderer renderer = event.renderer();
        // Cattura il viewer set per re-delivery preciso.
        Set<Audience> viewers = new HashSet<>(event.viewers());

        // A failed analysis yields a null result and falls through to redelivery.
        AutoModManager.analyze(player, rawMsg)
                .whenComplete((r, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                    // If the author quit before the verdict, the message is delivered to nobody.
                    if (!player.isOnline()) return;
                    if (r != null && r.verdict() != AutoModManager.Verdict.OK) {
                        if (r.verdict() == AutoModManager.Verdict.WARN) {
                            redeliver(player, displayName, messageComponent, renderer, viewers);
                            MessageSender.send(player,
                                    LangManager.get("prefix.error")
                                    + LangManager.get("automod.warn-player", r.reason()));
                            AutoModManager.notifyStaff(player, rawMsg,
                                    AutoModManager.Verdict.WARN, r.reason());
                        } else {
                            MessageSender.send(player,
                                    LangManager.get("prefix.error")
                                    + LangManager.get("automod.block-player", r.reason()));
                            AutoModManager.notifyStaff(player, rawMsg,
                                    AutoModManager.Verdict.BLOCK, r.reason());
                        }
                    } else {
                        redeliver(player, displayName, messageComponent, renderer, viewers);
                    }
                }));
    }

    /** Consegna il messaggio renderizzato a ogni viewer salvato, saltando i giocatori offline. */
    private static void redeliver(Player player, Component displayName, Component message,
                                  ChatRenderer renderer, Set<? extends Audience> viewers) {
        for (Audience viewer : viewers) {
            // Only offline players are skipped; non-player audiences always receive the message.
            if (viewer instanceof Player p && !p.isOnline()) continue;
            // The message is rendered per viewer, because the renderer gets the viewer and may
            // produce different output for each one.
            Component rendered = renderer.render(player, displayName, message, viewer);
            viewer.sendMessage(rendered);
        }
    }
}
