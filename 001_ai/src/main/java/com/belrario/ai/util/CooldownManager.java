package com.belrario.ai.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cooldown tra un prompt e l'altro, per UUID del giocatore.
 * Condiviso da {@code /belrario} e dal listener della chat.
 */
public final class CooldownManager {

    // === Scadenza del cooldown (millisecondi epoch) per UUID ===
    private static final Map<UUID, Long> expiries = new ConcurrentHashMap<>();

    private CooldownManager() {}

    /** {@code true} se il giocatore deve ancora attendere. */
    public static boolean isOnCooldown(UUID playerUuid) {
        Long expiry = expiries.get(playerUuid);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Secondi che mancano alla fine del cooldown, arrotondati per eccesso (0 se scaduto). */
    public static int getRemainingSeconds(UUID playerUuid) {
        Long expiry = expiries.get(playerUuid);
        if (expiry == null) return 0;
        long remaining = expiry - System.currentTimeMillis();
        return remaining <= 0 ? 0 : (int) ((remaining + 999) / 1000);
    }

    /** Avvia un cooldown di {@code seconds} secondi da adesso. */
    public static void setCooldown(UUID playerUuid, int seconds) {
        expiries.put(playerUuid, System.currentTimeMillis() + seconds * 1000L);
    }

    /** Rimuove il cooldown del giocatore (reset o uscita dal server). */
    public static void remove(UUID playerUuid) {
        expiries.remove(playerUuid);
    }

    /** Rimuove tutti i cooldown (chiamato su onDisable). */
    public static void clearAll() {
        expiries.clear();
    }
}
