/*
 * Base for the plugin tests. A static block tees System.out into a buffer read by printed(), and a
 * ChatApiStub HTTP server runs once per class. belrario.api-url is pointed back at that server
 * before each test. start writes config.yml into a temporary data folder and builds a Server on
 * it, stopping any earlier one, so a test may restart with a new config. The server is shut down
 * after every test. received and await poll what players got, failing after 15 seconds.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stub.ChatApiStub;

/**
 * Base dei test: il plugin caricato dal server stand-in, con la chat API stand-in
 * (belrario.api-url punta a essa) e quanto stampato in console leggibile da {@link #printed()}.
 */
abstract class ServerTest {

    /**
     * Static and shared by all test classes in the JVM. It is reset before each test, so printed()
     * shows only the current test's output.
     */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static HttpServer api;
    static String apiUrl;

    static {
        PrintStream console = System.out;
        // Each byte goes both to the real console and to the buffer. Autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                PRINTED.write(b);
            }
        }, true, StandardCharsets.UTF_8));
    }

    @TempDir
    Path dir;
    Server server;

    @BeforeAll
    static void startApi() throws Exception {
        api = ChatApiStub.start(0);
        apiUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/api-proxy.php";
    }

    @AfterAll
    static void stopApi() {
        api.stop(0);
    }

    @BeforeEach
    void pointAtApi() {
        // Reset for each test because some tests point the property at a failing server or a
        // closed port.
        System.setProperty("belrario.api-url", apiUrl);
        PRINTED.reset();
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.shutdown();
        server = null;
    }

    /** Avvia il server; {@code config} è il config.yml della cartella dati (il resto dai default). */
    Server start(String config) throws Exception {
        // Stopping the running server first lets a test call start again with another config.
        stopServer();
        Path folder = dir.resolve("plugins/Belrario-AI");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("config.yml"), config);
        return server = new Server(dir.toFile());
    }

    static String printed() {
        return PRINTED.toString(StandardCharsets.UTF_8);
    }

    static boolean received(Player player, String text) {
        return player.received.stream().anyMatch(message -> message.contains(text));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Condizione non raggiunta entro 15 s");
            Thread.sleep(20);
        }
    }

    /** Attende la risposta dell'AI a un prompt inviato dal giocatore. */
    static void awaitReply(Player player, String text) throws InterruptedException {
        // Matching the prefix end and §f before the text keeps the thinking notice and other lines
        // containing the same words from counting as the reply.
        await(() -> received(player, "BELRARIO AI§8] §f" + text));
    }
}
