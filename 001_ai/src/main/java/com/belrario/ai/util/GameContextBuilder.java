/*
 * Builds a text block describing a player's current game state (world, dimension, block
 * coordinates, biome, health, game mode, held item and XP level), meant to be appended to an AI
 * prompt. The single static build method reads the plugin config first, then queries the player
 * and world, and takes each label from LangManager. It returns an empty string when context
 * sending is turned off. When command execution is enabled and the player has the permission, it
 * also appends instructions asking the model to emit [CMD: ...] and [MSG: ...] tags that use the
 * player's exact name.
 */
package com.belrario.ai.util;

import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.lang.LangManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class GameContextBuilder {

    /**
     * Private constructor so the class is used only through its static method.
     */
    private GameContextBuilder() {}

    public static String build(Player player) {
        FileConfiguration config = BelrarioAiPlugin.getInstance().getConfig();
        // A missing key counts as true, so context is sent unless the config turns it off; the
        // empty result lets callers append it without checking.
        if (!config.getBoolean("send-game-context", true)) return "";

        Location loc = player.getLocation();
        World world = player.getWorld();

        String biome;
        try {
            // The enum name is made readable, so DARK_FOREST becomes "dark forest"; any exception
            // during lookup falls back to the placeholder below.
            biome = world.getBiome(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())
                    .name().replace("_", " ").toLowerCase();
        } catch (Exception e) {
            biome = "sconosciuto";
        }

        // Every environment other than NETHER and THE_END, including NORMAL, is labelled
        // Overworld.
        String dimension = switch (world.getEnvironment()) {
            case NETHER  -> "Nether";
            case THE_END -> "End";
            default      -> "Overworld";
        };

        ItemStack held = player.getInventory().getItemInMainHand();
        // Air means an empty hand, and the count suffix appears only above one: five torches give
        // "torch x5", while one sword gives just its name.
        String heldName = held.getType().isAir() ? "nessuno"
                : held.getType().name().replace("_", " ").toLowerCase()
                  + (held.getAmount() > 1 ? " x" + held.getAmount() : "");

        // Rounds to one decimal: 17.456 becomes 174.56, rounds to 175, then divides back to 17.5.
        double health    = Math.round(player.getHealth()    * 10.0) / 10.0;
        double maxHealth = Math.round(player.getMaxHealth() * 10.0) / 10.0;

        StringBuilder sb = new StringBuilder();
        // The leading blank line keeps this block apart from the prompt text it is appended to.
        sb.append("\n\n").append(LangManager.get("context.header")).append("\n");
        sb.append(LangManager.get("context.world")).append(": ").append(world.getName()).append("\n");
        sb.append(LangManager.get("context.dimension")).append(": ").append(dimension).append("\n");
        sb.append(LangManager.get("context.coords")).append(": ")
                .append(loc.getBlockX()).append(", ")
                .append(loc.getBlockY()).append(", ")
                .append(loc.getBlockZ()).append("\n");
        sb.append(LangManager.get("context.biome")).append(": ").append(biome).append("\n");
        sb.append(LangManager.get("context.health")).append(": ")
                .append(health).append(" / ").append(maxHealth).append("\n");
        sb.append(LangManager.get("context.gamemode")).append(": ")
                .append(player.getGameMode().name().toLowerCase()).append("\n");
        sb.append(LangManager.get("context.held-item")).append(": ").append(heldName).append("\n");
        sb.append(LangManager.get("context.xp-level")).append(": ").append(player.getLevel()).append("\n");
        // The footer ends without a newline, so the optional instruction below starts on its own
        // line only through its leading "\n".
        sb.append(LangManager.get("context.footer"));

        // Append command execution system instruction if enabled and player has perm
        if (config.getBoolean("enable-command-execution", true) && player.hasPermission("belrario.command.execute")) {
            // Like the context switch, this flag defaults to true, so only the permission check
            // limits it unless the config disables it.
            sb.append("\n[SYSTEM INSTRUCTION] You are authorized to execute Minecraft server commands on behalf of the player using the console. ")
              .append("When the player asks you to perform actions like changing the time, weather, giving items, teleporting, healing, or managing the world, ")
              .append("output the exact command inside a tag: [CMD: command] (e.g. [CMD: time set day] or [CMD: give ").append(player.getName()).append(" diamond 5]). ")
              .append("You can include multiple CMD tags. Do not add a slash '/' before the command. ")
              .append("Always replace any generic player reference with their exact username: ").append(player.getName()).append(". ")
              .append("Additionally, for each group of commands you execute, you MUST also output a single human-readable confirmation message using this tag: [MSG: your confirmation message here]. ")
              .append("The MSG must be short, natural, and describe what was done. ")
              .append("Examples: [MSG: Ora e meteo cambiati con successo!] or [MSG: 5 diamanti givvati a ").append(player.getName()).append(" con successo!] or [MSG: Teletrasporto eseguito!]. ")
              .append("Use the same language as the player's message. Always include exactly one [MSG: ...] tag when you execute commands.");
        }

        return sb.toString();
    }
}
