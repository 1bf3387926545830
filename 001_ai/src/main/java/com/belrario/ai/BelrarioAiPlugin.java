/*
 * Bootstraps the plugin on enable: it stores the singleton, calls init on LangManager and
 * BelrarioApiClient, binds one command executor to three command names, and registers chat
 * listeners. The Paper listener is added only when Paper's async chat event class is present. On
 * disable it clears API histories and cooldowns.
 */
package com.belrario.ai;

import com.belrario.ai.api.BelrarioApiClient;
import com.belrario.ai.command.BelrarioCommand;
import com.belrario.ai.lang.LangManager;
import com.belrario.ai.listener.PaperChatListener;
import com.belrario.ai.listener.BelrarioChatListener;
import com.belrario.ai.util.CooldownManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BelrarioAiPlugin extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static BelrarioAiPlugin instance;

    @Override
    public void onEnable() {
        // Assigned before the init calls below, so getInstance is already non-null while they run.
        instance = this;

        // Inizializza sistemi
        LangManager.init(this);
        BelrarioApiClient.init(this);

        // Registra comando (con tutti gli alias)
        BelrarioCommand executor = new BelrarioCommand(this);
        // Names that Bukkit does not know make getCommand return null; those are skipped instead
        // of failing.
        for (String name : new String[]{"belrario", "srebpsai", "belrario-ai"}) {
            PluginCommand cmd = getCommand(name);
            if (cmd != null) {
                cmd.setExecutor(executor);
                cmd.setTabCompleter(executor);
            }
        }

        // Registra listener
        getServer().getPluginManager().registerEvents(new BelrarioChatListener(), this);
        // The generic listener is always registered; on Paper the Paper listener is added
        // alongside it, so both are active.
        if (isPaper()) {
            getServer().getPluginManager().registerEvents(new PaperChatListener(), this);
            getLogger().info("[BELRARIO AI] Modalità Paper rilevata: listener AsyncChatEvent registrato.");
        }

        getLogger().info("[BELRARIO AI] Plugin avviato con successo! Versione: " + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // Drops per-player state held in static managers.
        BelrarioApiClient.clearAllHistories();
        CooldownManager.clearAll();
        getLogger().info("[BELRARIO AI] Plugin disabilitato.");
    }

    public static BelrarioAiPlugin getInstance() {
        return instance;
    }

    // === Rileva se il server usa Paper (AsyncChatEvent disponibile) ===
    public static boolean isPaper() {
        try {
            // Loading the class by name probes for Paper without a compile-time dependency; the
            // check is repeated on every call, with no caching.
            Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
