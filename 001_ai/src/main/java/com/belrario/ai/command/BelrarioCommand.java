/*
 * Runs the /belrario command for players. It checks permissions, then sends the first argument to
 * reset, reload or the localised help word, and treats anything else as a prompt made from all
 * arguments. A prompt passes the cooldown check, sets a new cooldown, shows an action-bar notice
 * and builds the game context. It then calls BelrarioApiClient.sendPrompt, and its completion
 * callback is moved onto a scheduled Bukkit task before any reply reaches the player. Per-player
 * state lives in static helpers: conversation history in BelrarioApiClient and timers in
 * CooldownManager, and reset clears both.
 */
package com.belrario.ai.command;

import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.api.BelrarioApiClient;
import com.belrario.ai.lang.LangManager;
import com.belrario.ai.util.CooldownManager;
import com.belrario.ai.util.GameContextBuilder;
import com.belrario.ai.util.MessageSender;
import com.belrario.ai.util.MinecraftFormatter;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Gestisce il comando principale {@code /belrario}.
 *
 * <p>Subcomandi: {@code <prompt…>}, {@code reset}, {@code reload}, {@code help}/{@code aiuto}.
 * I testi della chat usano {@link LangManager} per supportare più lingue
 * (configurabili tramite {@code language:} in config.yml).
 *
 * <p>Flusso di un prompt:
 * <ol>
 *   <li>Controllo permessi e cooldown.</li>
 *   <li>Costruzione del contesto Minecraft tramite {@link GameContextBuilder}.</li>
 *   <li>Invio asincrono all'API via {@link BelrarioApiClient}.</li>
 *   <li>Formattazione e consegna del risultato su main-thread.</li>
 * </ol>
 */
public final class BelrarioCommand implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin, used for configuration, the logger and scheduling the reply task.
     */
    private final BelrarioAiPlugin plugin;

    public BelrarioCommand(BelrarioAiPlugin plugin) {
        this.plugin = plugin;
    }

    // ── Entry point ──────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding gives a typed player for the rest of the method. Console senders get
        // the plain localised text through sendMessage, without a prefix or MessageSender.
        if (!(sender instanceof Player player)) {
            // Console non supportata: i messaggi da LangManager sono già localizzati.
            sender.sendMessage(LangManager.get("command.only-players"));
            return true;
        }

        if (!player.hasPermission("belrario.use")) {
            MessageSender.send(player, LangManager.get("prefix.error")
                    + LangManager.get("command.no-permission"));
            return true;
        }

        // A bare command shows usage instead of sending an empty prompt.
        if (args.length == 0) {
            sendUsage(player, label);
            return true;
        }

        // Lower-casing makes only the subcommand match case-insensitive. The prompt text is later
        // rebuilt from the untouched args.
        String sub = args[0].toLowerCase();

        // ── reset ────────────────────────────────────────────────────────────
        if (sub.equals("reset")) {
            if (!player.hasPermission("belrario.command.reset")) {
                MessageSender.send(player, LangManager.get("prefix.error")
                        + LangManager.get("command.no-permission"));
                return true;
            }
            // Clearing the cooldown along with the history lets the player send a fresh prompt
            // straight after a reset.
            BelrarioApiClient.clearHistory(player.getUniqueId());
            CooldownManager.remove(player.getUniqueId());
            MessageSender.send(player, LangManager.get("prefix.info")
                    + LangManager.get("command.memory-cleared"));
            return true;
        }

        // ── reload ───────────────────────────────────────────────────────────
        if (sub.equals("reload")) {
            if (!player.hasPermission("belrario.admin")) {
                MessageSender.send(player, LangManager.get("prefix.error")
                        + LangManager.get("command.no-permission"));
                return true;
            }
            // The config is reloaded first, and only then are LangManager and the API client
            // initialised again from the plugin.
            plugin.reloadConfig();
            LangManager.init(plugin);
            BelrarioApiClient.init(plugin);
            MessageSender.send(player, LangManager.get("prefix.info")
                    + LangManager.get("command.reload-success"));
            return true;
        }

        // ── help/aiuto ───────────────────────────────────────────────────────
        String helpCommand = LangManager.getCurrentLang().equals("it") ? "aiuto" : "help";
        if (sub.equals(helpCommand)) {
            sendUsage(player, label);
            return true;
        }

        // ── prompt ───────────────────────────────────────────────────────────
        if (!player.hasPermission("belrario.command.prompt")) {
            MessageSender.send(player, LangManager.get("prefix.error")
                    + LangManager.get("command.no-permission"));
            return true;
        }

        // Controllo cooldown.
        if (!player.hasPermission("belrario.bypass.cooldown")) {
            FileConfiguration cfg = plugin.getConfig();
            if (cfg.getBoolean("cooldown-enabled", true)
                    && CooldownManager.isOnCooldown(player.getUniqueId())) {
                int remaining = CooldownManager.getRemainingSeconds(player.getUniqueId());
                MessageSender.send(player, LangManager.get("prefix.error")
                        + LangManager.get("command.cooldown", remaining));
                return true;
            }
        }

        // Prompt completo (tutti gli args).
        String prompt = String.join(" ", args);
        dispatchPrompt(player, prompt);
        return true;
    }

    // ── Logica centrale ───────────────────────────────────────────────────────

    /**
     * Avvia l'invio asincrono del prompt all'agente.
     * La risposta viene formattata e consegnata sul main-thread tramite
     * {@link BukkitRunnable}.
     */
    private void dispatchPrompt(Player player, String prompt) {
        FileConfiguration cfg = plugin.getConfig();

        // Applica cooldown prima di contattare l'API.
        if (!player.hasPermission("belrario.bypass.cooldown")
                && cfg.getBoolean("cooldown-enabled", true)) {
            CooldownManager.setCooldown(player.getUniqueId(), cfg.getInt("cooldown-seconds", 5));
        }

        // Feedback immediato in action bar.
        MessageSender.sendActionBar(player, LangManager.get("prefix.wait")
                + LangManager.get("command.processing"));

        // The context is built before the request is sent, so it reflects the player's state when
        // the command was typed.
        String context = GameContextBuilder.build(player);

        // whenComplete gets either a response or a non-null error, on whatever thread finished the
        // future. The handling is wrapped in a BukkitRunnable and run with runTask so that
        // messaging happens on the server thread.
        BelrarioApiClient.sendPrompt(player.getUniqueId(), prompt, context)
                .whenComplete((response, error) ->
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The player may have logged off while waiting, and then the
                                // result is dropped without a message.
                                if (!player.isOnline()) return;

                                // The full throwable goes to the server log, while chat shows only
                                // the shortened message.
                                if (error != null) {
                                    plugin.getLogger().log(
                                            Level.WARNING,
                                            "[BELRARIO AI] Errore API per " + player.getName(), error);
                                    MessageSender.send(player,
                                            LangManager.get("prefix.error")
                                            + LangManager.get("command.error",
                                                    sanitize(error.getMessage()))
                                    );
                                    return;
                                }

                                // Gestisce eventuali comandi nella risposta e ne restituisce il testo pulito.
                                String cleanResponse = MessageSender.handleCommandExecution(player, response);

                                // Formattazione per la chat Minecraft e split in righe.
                                String[] lines = MinecraftFormatter.splitLines(
                                        MinecraftFormatter.format(cleanResponse));

                                // The reply prefix is passed to sendLines together with the
                                // already split lines.
                                MessageSender.sendLines(player, lines,
                                        LangManager.get("prefix.reply"));
                            }
                        }.runTask(plugin)
                );
    }

    // ── Utilità ───────────────────────────────────────────────────────────────

    /** Messaggio di utilizzo del comando localizzato. */
    private void sendUsage(Player player, String label) {
        // The reload line appears only for holders of belrario.admin, matching the permission
        // reload needs and the tab suggestions.
        MessageSender.send(player, LangManager.get("command.usage-header"));
        MessageSender.send(player, LangManager.get("command.usage-prompt", label));
        MessageSender.send(player, LangManager.get("command.usage-reset", label));
        if (player.hasPermission("belrario.admin")) {
            MessageSender.send(player, LangManager.get("command.usage-reload", label));
        }
        MessageSender.send(player, LangManager.get("command.usage-help", label));
        MessageSender.send(player, LangManager.get("command.usage-aliases"));
        MessageSender.send(player, LangManager.get("command.usage-footer"));
    }

    /** Tronca i messaggi d'errore troppo lunghi per la chat. */
    private String sanitize(String msg) {
        // A null exception message is replaced by a fixed Italian fallback.
        if (msg == null) return "Errore sconosciuto";
        // Messages over 120 characters are cut to 117 plus "...", e.g. a 150-character message
        // becomes exactly 120 characters. A message of exactly 120 is left whole.
        return msg.length() > 120 ? msg.substring(0, 117) + "..." : msg;
    }

    // ── Tab completion ────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        // Only the first argument gets suggestions, and the list is not filtered by what has
        // already been typed.
        if (args.length == 1) {
            String helpCmd = LangManager.getCurrentLang().equals("it") ? "aiuto" : "help";
            // Players with belrario.admin also get reload. Everyone else, console included, sees
            // reset and the help word.
            if (sender instanceof Player player && player.hasPermission("belrario.admin")) {
                return List.of("reset", "reload", helpCmd);
            }
            return List.of("reset", helpCmd);
        }
        // An empty list, rather than null, stops Bukkit from offering its default player-name
        // suggestions for later arguments.
        return List.of();
    }
}
