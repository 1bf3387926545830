// Stand-in (stubs/bukkit) for a connected player: what they are sent is printed and kept in
// received (action bar lines start with "[action bar] "); as on Paper, a player is an Audience.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender, Audience {

    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<String> commandsSent = new CopyOnWriteArrayList<>();

    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final World world = new World("world");
    /**
     * Position, world, inventory, health, game mode and level are fixed here, unlike Bukkit's live
     * player state.
     */
    private final Location location = new Location(12.5, 64, -7.5);
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getUniqueId() {
        // Always the offline-mode UUID built from the name; an online-mode server uses the
        // account's UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : Bukkit.getServer().permissionDefault(permission, op);
    }

    /**
     * Returns nothing and ignores the plugin, while Bukkit returns a PermissionAttachment tied to
     * that plugin.
     */
    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + " chat] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            received.add("[" + position.name().toLowerCase().replace('_', ' ') + "] " + text);
            System.out.println("[" + name + " " + position.name().toLowerCase().replace('_', ' ') + "] " + text);
        }
    }

    /** The player types a chat line (from their connection thread, as the server does). */
    public void chat(String message) {
        Bukkit.getServer().chat(this, message);
    }

    /** The player types a command; it runs on the main thread. */
    public boolean performCommand(String command) {
        boolean[] handled = new boolean[1];
        // Runs on the scheduler thread and waits, whereas Bukkit's performCommand dispatches
        // directly on the calling thread.
        Bukkit.getScheduler().call(() -> handled[0] = Bukkit.dispatchCommand(this, command));
        return handled[0];
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public double getHealth() {
        return 20.0;
    }

    public double getMaxHealth() {
        return 20.0;
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public int getLevel() {
        return 0;
    }
}
