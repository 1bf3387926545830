/*
 * Sends one chat message, with a moderation-only system prompt, to a chat proxy asynchronously and
 * maps the reply text onto OK, WARN or BLOCK with a reason. analyze builds the JSON payload and
 * posts it with the shared HTTP client. parseVerdict reads the reply from one of three response
 * shapes. Any network or parsing exception, and any reply it does not recognise, becomes OK with
 * an empty reason. notifyStaff reports a flagged message to the console and to online players
 * holding the notification permission, but not to the sender.
 */
package com.belrario.ai.automod;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.lang.LangManager;
import com.belrario.ai.util.MessageSender;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Moderazione automatica della chat tramite l'API BELRARIO AI.
 *
 * Verdetto atteso dall'AI (formato rigido, facile da parsare):
 *   - "VERDICT:OK"
 *   - "VERDICT:WARN:reason"
 *   - "VERDICT:BLOCK:reason"
 */
public final class AutoModManager {

    private AutoModManager() {}

    private static final Gson GSON = new Gson();
    /**
     * Default endpoint; the system property belrario.api-url overrides it, and the property is
     * read on each request.
     */
    private static final String API_URL = "https://chat-proxy.example/api-proxy.php";
    /**
     * One client is shared by all calls. The 5 s connect timeout is separate from the per-request
     * timeout taken from config.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .version(HttpClient.Version.HTTP_2)
            .build();

    public enum Verdict {
        OK, WARN, BLOCK
    }

    /**
     * reason is empty whenever verdict is OK.
     */
    public record Result(Verdict verdict, String reason) {}

    /**
     * Analizza il messaggio della chat in modo asincrono.
     * Restituisce un CompletableFuture con il risultato della moderazione.
     *
     * In caso di errore di rete o API, ritorna OK (fail-open).
     */
    public static CompletableFuture<Result> analyze(Player player, String message) {
        // Requires the plugin to be enabled, since getInstance is null before that.
        BelrarioAiPlugin plugin = BelrarioAiPlugin.getInstance();
        FileConfiguration config = plugin.getConfig();
        String lang = LangManager.getCurrentLang();

        String systemPrompt = buildSystemPrompt(lang, player.getName());

        // Order matters: system prompt first, then the player's raw chat text, unmodified, as the
        // user turn.
        JsonArray messages = new JsonArray();

        JsonObject sysMsg = new JsonObject();
        sysMsg.addProperty("role", "system");
        sysMsg.addProperty("content", systemPrompt);
        messages.add(sysMsg);

        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("role", "user");
        userMsg.addProperty("content", message);
        messages.add(userMsg);

        JsonObject payload = new JsonObject();
        payload.add("messages", messages);
        payload.addProperty("source", "minecraft_automod");
        // A non-streamed reply arrives as one JSON body, which is what parseVerdict expects.
        payload.addProperty("stream", false);

        // Defaults to 8 seconds when the key is absent; this bounds the wait for the response.
        int timeout = config.getInt("automod-timeout-seconds", 8);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("belrario.api-url", API_URL)))
                .timeout(Duration.ofSeconds(timeout))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload)))
                .build();

        // The returned future completes off the server main thread, so callers must switch threads
        // before Bukkit calls that need the main thread.
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> parseVerdict(response.body()))
                .exceptionally(e -> {
                    // Fail-open: in caso di errore di rete non blocchiamo nessuno
                    plugin.getLogger().warning("[BELRARIO AI AutoMod] Errore API: " + e.getMessage());
                    return new Result(Verdict.OK, "");
                });
    }

    /**
     * Invia un avviso STAFF con il messaggio bloccato/segnalato.
     */
    public static void notifyStaff(Player player, String message, Verdict verdict, String reason) {
        // Any verdict other than BLOCK, including OK, is labelled WARN.
        String verdictLabel = verdict == Verdict.BLOCK ? "§cBLOCK" : "§eWARN";
        // The message is truncated to 40 characters for staff chat and to 60 for the console line.
        String notification = LangManager.get("automod.notify-staff",
                player.getName(),
                truncate(message, 40),
                verdictLabel + " §8— §f" + reason);

        // 1) Notifica esplicita sulla console del server
        Bukkit.getConsoleSender().sendMessage(
                "[BELRARIO-AI AutoMod] " + player.getName() + " | "
                + verdict.name() + " | \"" + truncate(message, 60) + "\" | " + reason);

        // 2) Notifica via chat ai player staff online
        for (Player staff : Bukkit.getOnlinePlayers()) {
            // The sender is skipped even when they hold the permission.
            if (staff.hasPermission("belrario.automod.notification") && !staff.equals(player)) {
                MessageSender.send(staff, notification);
            }
        }
    }

    // === System prompt specifico per la moderazione ===
    private static String buildSystemPrompt(String lang, String playerName) {
        // A null or non-"it" language falls back to the English prompt.
        if ("it".equals(lang)) {
            return "Sei un sistema di moderazione automatica per una chat di Minecraft. "
                + "Il tuo unico compito è classificare il messaggio del giocatore. "
                + "Rispondi SOLO con uno di questi formati esatti, nient'altro:\n"
                + "VERDICT:OK\n"
                + "VERDICT:WARN:<motivazione breve in italiano>\n"
                + "VERDICT:BLOCK:<motivazione breve in italiano>\n\n"
                + "Regole di classificazione:\n"
                + "- BLOCK per: insulti gravi, linguaggio d'odio, spam ripetuto, link ad altri server Minecraft, contenuti per adulti.\n"
                + "- WARN per: linguaggio al limite, contenuti ambigui o leggermente inappropriati.\n"
                + "- OK per: domande normali, discussioni di gioco, slang comune, umorismo inoffensivo.\n"
                + "Il giocatore si chiama '" + playerName + "'. Rispondi SOLO col verdetto, nessun'altra parola.";
        }
        return "You are an automatic moderation system for a Minecraft chat. "
            + "Your only task is to classify the player's message. "
            + "Reply ONLY with one of these exact formats, nothing else:\n"
            + "VERDICT:OK\n"
            + "VERDICT:WARN:< brief reason in English>\n"
            + "VERDICT:BLOCK:< brief reason in English>\n\n"
            + "Classification rules:\n"
            + "- BLOCK for: severe insults, hate speech, repeated spam, links to other Minecraft servers, adult content.\n"
            + "- WARN for: borderline language, ambiguous or mildly inappropriate content.\n"
            + "- OK for: normal questions, game discussions, common slang, harmless humor.\n"
            + "The player's name is '" + playerName + "'. Reply ONLY with the verdict, no other words.";
    }

    // === Estrae il verdetto dalla risposta dell'AI ===
    private static Result parseVerdict(String body) {
        try {
            // An empty body yields null here, and the has call then throws; the catch turns that
            // into OK.
            JsonObject json = GSON.fromJson(body, JsonObject.class);
            String text = null;
            // Checked in priority order: choices[0].message.content, then reply, then response.
            if (json.has("choices")) {
                text = json.getAsJsonArray("choices").get(0).getAsJsonObject()
                        .getAsJsonObject("message").get("content").getAsString().trim();
            } else if (json.has("reply")) {
                text = json.get("reply").getAsString().trim();
            } else if (json.has("response")) {
                text = json.get("response").getAsString().trim();
            }
            // None of the three keys present, or blank text, means OK.
            if (text == null || text.isBlank()) return new Result(Verdict.OK, "");

            // Cerchiamo la prima riga con il prefisso VERDICT:
            text = text.lines()
                    .filter(l -> l.startsWith("VERDICT:"))
                    .findFirst()
                    .orElse(text)
                    .trim();

            // The startsWith check also accepts trailing text, such as "VERDICT:OK." or
            // "VERDICT:OKAY".
            if (text.equalsIgnoreCase("VERDICT:OK") || text.startsWith("VERDICT:OK")) {
                return new Result(Verdict.OK, "");
            }
            // The prefix is compared on uppercased text, but the substring is cut from the
            // original, so the reason keeps its case. For example, "verdict:warn: Spam" gives WARN
            // with "Spam". "VERDICT:WARN" with no trailing colon falls through to OK.
            if (text.toUpperCase().startsWith("VERDICT:WARN:")) {
                String reason = text.substring("VERDICT:WARN:".length()).trim();
                return new Result(Verdict.WARN, reason);
            }
            if (text.toUpperCase().startsWith("VERDICT:BLOCK:")) {
                String reason = text.substring("VERDICT:BLOCK:".length()).trim();
                return new Result(Verdict.BLOCK, reason);
            }

            // Formato non riconosciuto → fail-open
            return new Result(Verdict.OK, "");
        } catch (Exception e) {
            // Errore di parsing → fail-open
            return new Result(Verdict.OK, "");
        }
    }

    /**
     * The result is at most max characters. For example, a 45-character message with max 40 gives
     * its first 37 characters plus "...".
     */
    private static String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max - 3) + "..." : s;
    }
}
