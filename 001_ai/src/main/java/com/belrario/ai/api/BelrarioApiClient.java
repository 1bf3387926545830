package com.belrario.ai.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.belrario.ai.BelrarioAiPlugin;
import com.belrario.ai.lang.LangManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;

public final class BelrarioApiClient {

    // === Endpoint ===
    private static final String API_URL = "https://chat-proxy.example/api-proxy.php";

    // === Configurazione (caricata da config.yml) ===
    private static int apiTimeoutSeconds = 30;
    private static int maxHistoryMessages = 20;

    // === HTTP client condiviso (HTTP/2) ===
    private static HttpClient http = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final Gson GSON = new Gson();

    // === Storico conversazioni per UUID player ===
    // Chiave: UUID del player; valore: coda FIFO di messaggi {role, content}
    private static final Map<UUID, Deque<JsonObject>> histories = new ConcurrentHashMap<>();

    private BelrarioApiClient() {}

    // === Inizializza il client con i valori di config ===
    public static void init(BelrarioAiPlugin plugin) {
        FileConfiguration config = plugin.getConfig();
        apiTimeoutSeconds = config.getInt("api-timeout-seconds", 30);
        maxHistoryMessages = config.getInt("max-history-messages", 20);

        int connectTimeout = config.getInt("api-connect-timeout-seconds", 10);
        http = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(connectTimeout))
                .build();
    }

    /**
     * Invia un prompt all'API BELRARIO AI e restituisce la risposta testuale.
     *
     * @param playerUuid UUID del giocatore (usato per lo storico conversazioni)
     * @param prompt Messaggio inviato dal giocatore
     * @return Risposta testuale dell'AI
     */
    public static CompletableFuture<String> sendPrompt(UUID playerUuid, String prompt) {
        return sendPrompt(playerUuid, prompt, "");
    }

    /**
     * Invia un prompt all'API BELRARIO AI con contesto di gioco opzionale.
     *
     * @param playerUuid UUID del giocatore (usato per lo storico conversazioni)
     * @param prompt Messaggio inviato dal giocatore
     * @param gameContext Contesto di gioco da includere nel system prompt (può essere vuoto)
     * @return Risposta testuale dell'AI
     */
    public static CompletableFuture<String> sendPrompt(UUID playerUuid, String prompt, String gameContext) {
        Deque<JsonObject> history = histories.computeIfAbsent(playerUuid, k -> new ArrayDeque<>());

        // Costruisce messaggi: system prompt + storico + nuovo messaggio user
        JsonArray messages = buildMessages(history, prompt, gameContext);

        // Aggiunge il messaggio utente allo storico prima della chiamata
        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("role", "user");
        userMsg.addProperty("content", prompt);
        history.addLast(userMsg);
        trimHistory(history);

        // Costruisce il body della richiesta API compatibile OpenAI
        JsonObject payload = new JsonObject();
        payload.add("messages", messages);
        payload.addProperty("source", "minecraft_plugin");
        payload.addProperty("stream", false);

        // Costruisce la richiesta HTTP POST
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("belrario.api-url", API_URL)))
                .timeout(Duration.ofSeconds(apiTimeoutSeconds))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload)))
                .build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> parseResponse(response, history));
    }

    /**
     * Resetta lo storico conversazione di un player
     */
    public static void clearHistory(UUID playerUuid) {
        histories.remove(playerUuid);
    }

    /**
     * Resetta tutti gli storici (chiamato su onDisable)
     */
    public static void clearAllHistories() {
        histories.clear();
    }

    // === Costruisce l'array "messages" per OpenAI: system + storico + nuovo user ===
    private static JsonArray buildMessages(Deque<JsonObject> history, String prompt, String gameContext) {
        JsonArray messages = new JsonArray();

        // Messaggio system
        JsonObject systemMsg = new JsonObject();
        systemMsg.addProperty("role", "system");
        String systemContent = LangManager.get("api.system-prompt");
        if (gameContext != null && !gameContext.isBlank()) {
            systemContent = systemContent + "\n" + gameContext;
        }
        systemMsg.addProperty("content", systemContent);
        messages.add(systemMsg);

        // Storico precedente
        for (JsonObject msg : history) {
            messages.add(msg);
        }

        // Nuovo messaggio dell'utente
        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("role", "user");
        userMsg.addProperty("content", prompt);
        messages.add(userMsg);

        return messages;
    }

    // === Parsa la risposta OpenAI e aggiorna lo storico ===
    private static String parseResponse(HttpResponse<String> response, Deque<JsonObject> history) {
        int status = response.statusCode();

        if (status < 200 || status >= 300) {
            throw new RuntimeException("API error: HTTP " + status + " - " + response.body());
        }

        try {
            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);

            // Formato OpenAI: choices[0].message.content
            String reply = null;
            if (json.has("choices")) {
                reply = json.getAsJsonArray("choices")
                        .get(0).getAsJsonObject()
                        .getAsJsonObject("message")
                        .get("content").getAsString();
            } else if (json.has("reply")) {
                // Fallback: proprietà "reply"
                reply = json.get("reply").getAsString();
            } else if (json.has("response")) {
                // Fallback: proprietà "response"
                reply = json.get("response").getAsString();
            } else {
                // Ritorna il body grezzo
                reply = response.body();
            }

            // Aggiunge la risposta dell'assistente allo storico
            if (reply != null) {
                JsonObject assistantMsg = new JsonObject();
                assistantMsg.addProperty("role", "assistant");
                assistantMsg.addProperty("content", reply);
                history.addLast(assistantMsg);
                trimHistory(history);
            }

            return reply != null ? reply : response.body();

        } catch (JsonSyntaxException e) {
            // Se non è JSON, ritorna il testo grezzo
            return response.body();
        }
    }

    // === Mantiene lo storico entro il limite configurato ===
    private static void trimHistory(Deque<JsonObject> history) {
        while (history.size() > maxHistoryMessages) {
            history.removeFirst();
        }
    }
}
