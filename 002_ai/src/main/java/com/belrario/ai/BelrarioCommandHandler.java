package com.belrario.ai;

import com.belrario.ai.api.BelrarioApiClient;
import com.belrario.ai.gui.BelrarioAiScreen;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Gestisce {@code /belrario} sul client: il testo dopo il comando è un prompt per
 * {@link BelrarioApiClient}, oppure {@code reset} o {@code gui}. Le risposte compaiono
 * nella chat del client, sul thread del client.
 */
public final class BelrarioCommandHandler {

    // === Una sola conversazione: quella del giocatore locale ===
    public static final UUID LOCAL_PLAYER = new UUID(0L, 0L);

    private BelrarioCommandHandler() {}

    /** Invia il testo come prompt ({@code reset} e {@code gui} fanno quanto i sottocomandi). */
    public static void handle(String text) {
        String prompt = text.trim();
        if (prompt.equalsIgnoreCase("reset")) {
            resetMemory();
            return;
        }
        if (prompt.equalsIgnoreCase("gui")) {
            class_310 client = class_310.method_1551();
            client.execute(() -> client.method_1507(new BelrarioAiScreen()));
            return;
        }
        show("§7⟳ Elaborazione in corso...");
        BelrarioApiClient.sendPrompt(LOCAL_PLAYER, prompt).whenComplete((response, error) -> {
            if (error != null) {
                show("§cErrore: " + error.getMessage());
                return;
            }
            response.lines().filter(line -> !line.isBlank())
                    .forEach(line -> show("§b[BELRARIO AI] §f" + line));
        });
    }

    /** Mostra come si usa il comando digitato con questo alias. */
    public static void showUsage(String alias) {
        show("§b[BELRARIO AI] §fUso:");
        show("§e/" + alias + " <domanda> §7- chiedi qualcosa all'AI");
        show("§e/" + alias + " reset §7- cancella la memoria della conversazione");
        show("§e/" + alias + " gui §7- apre la schermata di BELRARIO AI");
    }

    /** Cancella la conversazione del giocatore locale. */
    public static void resetMemory() {
        BelrarioApiClient.clearHistory(LOCAL_PLAYER);
        show("§b[BELRARIO AI] §aMemoria della conversazione cancellata.");
    }

    // ── Utilità ──────────────────────────────────────────────────────────────

    /** Aggiunge una riga alla chat del client, sul thread del client. */
    private static void show(String text) {
        class_310 client = class_310.method_1551();
        client.execute(() -> client.field_1705.method_1743().method_1812(class_2561.method_43470(text)));
    }
}
