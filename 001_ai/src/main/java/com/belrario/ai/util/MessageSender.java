package com.belrario.ai.util;

import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.lang.LangManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Sends messages to players, optionally parsing MiniMessage tags.
 */
public final class MessageSender {

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    /**
     * Checked once when the class loads, so adding or removing MiniMessage on the classpath only
     * takes effect after a restart.
     */
    private static final boolean MINIMESSAGE_AVAILABLE = detectMiniMessage();

    private MessageSender() {}

    /** Sends a message to the player's chat, parsing MiniMessage if enabled. */
    public static void send(Player player, String text) {
        if (text == null || text.isEmpty()) return;

        boolean useMiniMessage = MINIMESSAGE_AVAILABLE
                && BelrarioAiPlugin.getInstance().getConfig().getBoolean("use-minimessage", true);

        // Text that already carries legacy § codes is sent as-is. If MiniMessage parsing throws,
        // the raw text is sent instead.
        if (useMiniMessage && looksLikeMiniMessage(text) && !text.contains("§")) {
            try {
                Component component = MiniMessage.miniMessage().deserialize(text);
                player.sendMessage(LEGACY.serialize(component));
                return;
            } catch (Exception ignored) {}
        }

        player.sendMessage(text);
    }

    public static void sendLines(Player player, String[] lines, String prefix) {
        for (int i = 0; i < lines.length; i++) {
            // Every line after the first starts with §f, so it never goes through MiniMessage
            // parsing. The first line is parsed only if the prefix has no §.
            send(player, (i == 0 ? prefix : "§f") + lines[i]);
        }
    }

    /**
     * Sends a message to the player's action bar, parsing MiniMessage if enabled.
     * Falls back to chat if the Spigot action bar call fails.
     */
    public static void sendActionBar(Player player, String text) {
        if (text == null || text.isEmpty()) return;

        boolean useMiniMessage = MINIMESSAGE_AVAILABLE
                && BelrarioAiPlugin.getInstance().getConfig().getBoolean("use-minimessage", true);

        String messageToSend = text;
        if (useMiniMessage && looksLikeMiniMessage(text) && !text.contains("§")) {
            try {
                Component component = MiniMessage.miniMessage().deserialize(text);
                messageToSend = LEGACY.serialize(component);
            } catch (Exception ignored) {}
        }

        try {
            // Throwable is caught so that servers without the Spigot API fall back to chat instead
            // of failing.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(messageToSend));
        } catch (Throwable t) {
            // Fall back to a regular chat message
            player.sendMessage(messageToSend);
        }
    }

    private static boolean detectMiniMessage() {
        try {
            Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * This is a quick check that a '<' appears before the first '>'. "<red>hi" passes, but "a > b
     * < c" fails because its first '>' comes before the '<'.
     */
    private static boolean looksLikeMiniMessage(String text) {
        int open  = text.indexOf('<');
        int close = text.indexOf('>');
        return open >= 0 && close > open;
    }

    /**
     * Extracts and executes game commands from the AI's chat response text,
     * and extracts the confirmation message, which is sent to the player
     * after the commands have run.
     *
     * @param player the player
     * @param text the AI's response text
     * @return the cleaned text without command tags or confirmation tags
     */
    public static String handleCommandExecution(Player player, String text) {
        if (text == null || text.isEmpty()) return text;

        BelrarioAiPlugin plugin = BelrarioAiPlugin.getInstance();
        FileConfiguration config = plugin.getConfig();
        boolean enabled = config.getBoolean("enable-command-execution", true);
        boolean hasPermission = player.hasPermission("belrario.command.execute");

        // Extract human-readable confirmation from [MSG: ...] before any regex strips it
        Pattern msgPattern = Pattern.compile(
                "\\[MSG:\\s*(.+?)\\]",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher msgMatcher = msgPattern.matcher(text);
        String confirmationMessage = null;
        if (msgMatcher.find()) {
            confirmationMessage = msgMatcher.group(1).trim();
        }
        // Strip all [MSG: ...] tags from the text
        text = msgPattern.matcher(text).replaceAll("").trim();

        // Regex pattern to match [CMD: command] tags (case-insensitive)
        Pattern pattern = Pattern.compile("\\[CMD:\\s*(.+?)\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        List<String> commandsToRun = new ArrayList<>();
        StringBuffer cleanTextBuffer = new StringBuffer();

        while (matcher.find()) {
            String cmd = matcher.group(1).trim();
            // When execution is disabled or the player lacks permission, tags are still removed
            // but nothing is queued.
            if (enabled && hasPermission && !cmd.isEmpty()) {
                commandsToRun.add(cmd);
            }
            // Always remove the tag from the visible text
            matcher.appendReplacement(cleanTextBuffer, "");
        }
        matcher.appendTail(cleanTextBuffer);
        
        // Remove blank lines and trim the cleaned text
        String cleanText = cleanTextBuffer.toString().replaceAll("(?m)^\\s*\\r?\\n", "").trim();

        if (!commandsToRun.isEmpty()) {
            boolean runAsConsole = config.getBoolean("execute-commands-as-console", false);
            final String finalConfirmation = confirmationMessage;
            
            // Commands run later on the main thread, after this method has returned. The
            // confirmation is sent only if at least one command was queued.
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (String cmd : commandsToRun) {
                    try {
                        if (runAsConsole) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                        } else {
                            Bukkit.dispatchCommand(player, cmd);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("[BELRARIO AI] Errore nell'esecuzione del comando '" + cmd + "': " + e.getMessage());
                    }
                }
                // Send the AI-generated confirmation, if one was provided
                if (player.isOnline() && finalConfirmation != null && !finalConfirmation.isEmpty()) {
                    send(player, LangManager.get("command.cmd-executed", finalConfirmation));
                }
            });
        }

        return cleanText;
    }
}
