/*
 * Tests the client mod by running its Fabric entry points once per class and then driving what
 * they registered: the Fabric client and server command dispatchers, the chat-send event, the chat
 * screen mixin, the GUI screen and the NeoForge setup. Replies come from a ChatApiStub server set
 * through belrario.api-url. The tests read the client chat list CHAT and the tee'd console output.
 * Because the client, the chat list and the single local conversation are shared, each test first
 * resets memory and waits for the confirmation, then clears CHAT and the printed buffer.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.belrario.ai.client.ClientModEvents;
import com.belrario.ai.gui.BelrarioAiScreen;
import com.belrario.ai.mixin.ChatScreenMixin;
import com.mojang.brigadier.CommandDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import stub.ChatApiStub;

/** La mod sul client stand-in, caricata dai suoi entry point Fabric e NeoForge, con la chat API stand-in. */
class ClientModTest {

    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    /**
     * The client and its chat list are shared by every test, and the mod's show calls add lines to
     * this same list.
     */
    private static final class_310 CLIENT = class_310.method_1551();
    private static final List<String> CHAT = CLIENT.field_1705.method_1743().messages;
    private static final CommandDispatcher<FabricClientCommandSource> FABRIC = new CommandDispatcher<>();
    private static final CommandDispatcher<class_2168> SERVER = new CommandDispatcher<>();
    private static HttpServer api;

    @BeforeAll
    static void start() throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                PRINTED.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        api = ChatApiStub.start(0);
        System.setProperty("belrario.api-url", "http://127.0.0.1:" + api.getAddress().getPort() + "/api-proxy.php");
        // The registration callbacks are invoked only after both initializers have run. This way
        // the commands those initializers registered are added to SERVER and FABRIC.
        new BelrarioAiMod().onInitialize();
        new BelrarioAiModClient().onInitializeClient();
        CommandRegistrationCallback.EVENT.invoker().register(SERVER, null, null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(FABRIC, null);
    }

    @AfterAll
    static void stop() {
        api.stop(0);
    }

    @BeforeEach
    void clear() {
        // resetMemory posts its line through the client's execute. Waiting for the line before
        // clearing CHAT keeps a late confirmation from landing in the test that follows.
        BelrarioCommandHandler.resetMemory();
        await(() -> CHAT.contains("§b[BELRARIO AI] §aMemoria della conversazione cancellata."));
        CHAT.clear();
        PRINTED.reset();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Condizione non raggiunta entro 15 s: " + CHAT);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void awaitReply(String text) {
        await(() -> CHAT.contains("§b[BELRARIO AI] §f" + text));
    }

    /** Disegna la schermata finché il testo disegnato soddisfa la condizione. */
    static void awaitDrawn(BelrarioAiScreen screen, Predicate<List<String>> condition) {
        // The context records each string passed to method_25300, so the test can read what the
        // screen draws. The screen is redrawn on every poll until the condition holds.
        List<String> drawn = new ArrayList<>();
        class_332 context = new class_332() {
            @Override
            public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
                drawn.add(text);
            }
        };
        await(() -> {
            drawn.clear();
            screen.method_25394(context, 0, 0, 0f);
            return condition.test(drawn);
        });
    }

    @Test
    void promptUnderEachNameIsAnsweredInChat() throws Exception {
        for (String name : List.of("belrario", "srebpsai", "belrario-ai")) {
            // Each name's command is expected to return 1 and to be answered with the echoed text.
            assertEquals(1, FABRIC.execute(name + " ciao da " + name, null));
            awaitReply("ciao da " + name);
        }
        assertTrue(CHAT.contains("§7⟳ Elaborazione in corso..."));
    }

    @Test
    void resetClearsTheConversation() throws Exception {
        FABRIC.execute("belrario uno", null);
        awaitReply("uno");
        // Reset between the two prompts means the request for due carries no earlier exchange, so
        // messages=4 never appears.
        FABRIC.execute("belrario reset", null);
        FABRIC.execute("belrario due", null);
        awaitReply("due");
        assertTrue(CHAT.contains("§b[BELRARIO AI] §aMemoria della conversazione cancellata."));
        assertFalse(PRINTED.toString(StandardCharsets.UTF_8).contains("messages=4"));
    }

    @Test
    void guiSendsItsFieldAndDrawsTheWrappedReply() throws Exception {
        FABRIC.execute("belrario gui", null);
        await(() -> CLIENT.field_1755 instanceof BelrarioAiScreen);
        BelrarioAiScreen screen = (BelrarioAiScreen) CLIENT.field_1755;
        // The first child is the text field. Enter on the still-empty field must send nothing,
        // which the check on messages=6 below confirms.
        class_342 field = (class_342) screen.method_25396().get(0);
        screen.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
        field.method_1852("parola ".repeat(30).trim());
        screen.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
        // The 30 words wrap at the screen width into three lines of nine words, each with a
        // trailing space, and a last line of three words: 9 + 9 + 9 + 3 = 30.
        awaitDrawn(screen, drawn -> drawn.stream().filter(line -> line.equals("parola ".repeat(9))).count() == 3
                && drawn.contains("parola parola parola "));

        field.method_1852("col pulsante");
        ((class_4185) screen.method_25396().get(1)).method_25306();
        awaitDrawn(screen, drawn -> drawn.contains("col pulsante "));
        String requests = PRINTED.toString(StandardCharsets.UTF_8);
        // Only two requests reached the API. The second carries the first exchange (messages=4),
        // and the absence of messages=6 rules out a third request from the empty Enter.
        assertTrue(requests.contains("messages=4 ") && !requests.contains("messages=6 "), requests);
        // Escape closes the screen and leaves the client with no current screen.
        screen.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertEquals(null, CLIENT.field_1755);
    }

    @Test
    void commandAloneShowsItsUsage() throws Exception {
        // The bare alias shows the usage, and each line names the alias typed.
        FABRIC.execute("srebpsai", null);
        await(() -> CHAT.contains("§e/srebpsai gui §7- apre la schermata di BELRARIO AI"));
        assertTrue(CHAT.contains("§e/srebpsai <domanda> §7- chiedi qualcosa all'AI"));
    }

    @Test
    void chatTriggerIsKeptFromTheServerAndAnswered() {
        // Returning false keeps the trigger line, matched regardless of case, from going to the
        // server and answers it as a prompt. belrarios is not the trigger word, so it is let
        // through.
        assertFalse(ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage("Belrario che ore sono"));
        awaitReply("che ore sono");
        assertTrue(ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage("belrarios ciao"));
    }

    @Test
    void chatScreenMixinTakesTheCommandsTypedInTheChatScreen() throws Exception {
        // onSendMessage is reached by reflection through an anonymous subclass. Each typed command
        // or trigger, with or without the slash, must cancel the callback. Ordinary chat such as
        // ciao must not.
        Method send = ChatScreenMixin.class.getDeclaredMethod("onSendMessage",
                String.class, boolean.class, CallbackInfoReturnable.class);
        send.setAccessible(true);
        ChatScreenMixin mixin = new ChatScreenMixin() {};
        for (String typed : List.of("/belrario-ai uno", "belrario due", "/belrario", "ciao")) {
            CallbackInfoReturnable<Boolean> callback = new CallbackInfoReturnable<>("method_44056", true);
            send.invoke(mixin, typed, true, callback);
            assertEquals(!typed.equals("ciao"), callback.isCancelled(), typed);
        }
        awaitReply("uno");
        awaitReply("due");
        // /belrario alone shows the usage rather than sending a prompt.
        await(() -> CHAT.contains("§e/belrario reset §7- cancella la memoria della conversazione"));
    }

    @Test
    void serverCommandsAreRegisteredForSingleplayer() throws Exception {
        for (String line : List.of("belrario", "srebpsai qualcosa", "belrario-ai reset")) {
            // Each line must run on the server dispatcher, including the bare name and reset.
            assertEquals(1, SERVER.execute(line, null));
        }
    }

    @Test
    void neoForgeSetsUpAndRegistersTheClientCommands() throws Exception {
        // Building the NeoForge class on a bus and posting the client setup event must print the
        // init line. The client-command event then registers the commands on a separate
        // dispatcher, where a prompt and the bare name behave as they do on Fabric.
        IEventBus bus = new IEventBus();
        new BelrarioAiForge(bus);
        bus.post(new FMLClientSetupEvent());
        assertTrue(PRINTED.toString(StandardCharsets.UTF_8).contains("[BELRARIO AI] Mod NeoForge inizializzata."));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        ClientModEvents.onClientCommandRegister(new RegisterClientCommandsEvent(dispatcher));
        dispatcher.execute("belrario-ai ciao", null);
        awaitReply("ciao");
        dispatcher.execute("belrario", null);
        await(() -> CHAT.contains("§e/belrario <domanda> §7- chiedi qualcosa all'AI"));
    }
}
