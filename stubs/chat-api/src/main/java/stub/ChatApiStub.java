// Stand-in (stubs/chat-api) for the language model behind the chat proxy: an HTTP server on
// loopback that answers each OpenAI-style POST with the content of the last user message, so
// every reply is computed from the input. It prints one line a request: source, number of
// messages and the first line of the system message.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ChatApiStub {

    private static final Gson GSON = new Gson();

    private ChatApiStub() {}

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ChatApiStub::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            JsonObject request = GSON.fromJson(body, JsonObject.class);
            JsonArray messages = request.getAsJsonArray("messages");
            String system = "";
            String content = "";
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject();
                String role = message.get("role").getAsString();
                if (role.equals("system") && system.isEmpty()) system = message.get("content").getAsString();
                if (role.equals("user")) content = message.get("content").getAsString();
            }
            System.out.println("[chat-api] source=" + request.get("source").getAsString()
                    + " messages=" + messages.size() + " system=" + system.lines().findFirst().orElse(""));
            // Only choices[0].message is returned. OpenAI's chat completions reply also carries
            // fields such as id, model, usage and finish_reason.
            JsonObject assistant = new JsonObject();
            assistant.addProperty("role", "assistant");
            assistant.addProperty("content", content);
            JsonObject choice = new JsonObject();
            choice.add("message", assistant);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject response = new JsonObject();
            response.add("choices", choices);
            reply = GSON.toJson(response);
        } catch (JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            status = 400;
            reply = "{\"error\":\"bad request: " + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Argument: the port to listen on. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("[chat-api] listening on http://127.0.0.1:" + port + "/api-proxy.php");
    }
}
