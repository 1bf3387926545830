// Stand-in (stubs/bukkit) for a Bukkit/Spigot server: it loads the plugin that plugin.yml names,
// routes its commands, fires its events and, from the console, lets one player play: each line
// typed is what that player types in the game (/command, or chat), and /quit makes them leave.
// With stubs/paper on the class path it also fires Paper's AsyncChatEvent, as a Paper server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File worldContainer;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginDescriptionFile description;
    private final JavaPlugin plugin;

    /** Starts a server in {@code worldContainer} and enables the plugin named by plugin.yml. */
    public Server(File worldContainer) throws ReflectiveOperationException {
        this.worldContainer = worldContainer;
        Bukkit.setServer(this);
        description = new PluginDescriptionFile(ClassLoader.getSystemResourceAsStream("plugin.yml"));
        for (String name : description.getCommands().keySet()) {
            commands.put(name.toLowerCase(), new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        // Bukkit calls onLoad before onEnable, but only onEnable runs here.
        scheduler.call(plugin::onEnable);
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** A permission's default from plugin.yml: true, false, op or not op; op when not declared. */
    public boolean permissionDefault(String permission, boolean op) {
        String value = description.getPermissionDefault(permission);
        // Only the exact spellings true, false and not op are read. Bukkit also accepts forms such
        // as notop or !op, which fall through to op here.
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        // Any prefix up to the first colon is dropped, so any namespace reaches the plugin
        // command, not just the plugin's own.
        label = label.substring(label.indexOf(':') + 1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            // An unknown command is only printed here, while Spigot also sends the sender its
            // unknown-command message.
            System.out.println("[" + sender.getName() + " ran] /" + commandLine);
            return false;
        }
        return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        return command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player joins: they are sent the commands that PlayerCommandSendEvent leaves in the list. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        players.add(player);
        List<String> sent = new ArrayList<>();
        // Only this plugin's commands are offered, bare and namespaced. A real server also lists
        // every other command the player may use.
        for (String command : commands.keySet()) {
            sent.add(command);
            sent.add(description.getName().toLowerCase() + ":" + command);
        }
        scheduler.call(() -> pluginManager.callEvent(new PlayerCommandSendEvent(player, sent)));
        player.commandsSent.addAll(sent);
        System.out.println("[" + name + " commands] " + String.join(", ", sent));
        return player;
    }

    public void quit(Player player) {
        scheduler.call(() -> {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(player);
        });
    }

    /** Chat from the player's connection thread: Spigot's event, then Paper's, then the broadcast. */
    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new HashSet<>(players));
        pluginManager.callEvent(event);
        boolean cancelled = event.isCancelled();
        try {
            Event paper = (Event) Class.forName("io.papermc.paper.event.player.AsyncChatEvent")
                    .getConstructor(Player.class, Set.class, Component.class)
                    .newInstance(player, new HashSet<Audience>(event.getRecipients()), Component.text(message));
            ((Cancellable) paper).setCancelled(cancelled);
            pluginManager.callEvent(paper);
            cancelled = ((Cancellable) paper).isCancelled();
        } catch (ClassNotFoundException spigot) {
            // Spigot: no Paper chat event
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!cancelled) {
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            event.getRecipients().forEach(recipient -> recipient.sendMessage(line));
        }
    }

    public void shutdown() {
        scheduler.call(plugin::onDisable);
        scheduler.shutdown();
    }

    /** Arguments: [player name] [--op]. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        List<String> options = Arrays.asList(args);
        String name = args.length > 0 && !args[0].startsWith("--") ? args[0] : "Steve";
        Server server = new Server(new File("."));
        Player player = server.join(name, options.contains("--op"));
        System.out.println("Type as " + name + ": /command, chat text, /command ending in Tab to complete, /quit to leave.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("/quit"); ) {
            if (line.startsWith("/") && line.endsWith("\t")) {
                List<String> completions = server.tabComplete(player, line.substring(1, line.length() - 1));
                System.out.println("[" + name + " tab] " + String.join(", ", completions));
            } else if (line.startsWith("/")) {
                player.performCommand(line.substring(1));
            } else if (!line.isBlank()) {
                player.chat(line);
            }
        }
        server.quit(player);
        server.shutdown();
        System.exit(0);
    }
}
