// Stand-in (stubs/minecraft) for the Minecraft client's start. It loads the mod as Fabric does (the
// entry points of fabric.mod.json, then the command registration callbacks) or, with --neoforge, as
// NeoForge does (the @Mod and @EventBusSubscriber classes of the jar that holds neoforge.mods.toml).
// Then each console line is what the player types in the chat screen: /command, or chat (which
// ALLOW_CHAT may keep from the server); while a screen is open, a line is typed into its text field
// followed by Enter, and <esc> presses Escape. /quit ends the run.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.lwjgl.glfw.GLFW;

public final class Main {

    private static final Gson GSON = new Gson();

    private Main() {}

    public static void main(String[] args) throws Exception {
        class_310 client = class_310.method_1551();
        List<CommandDispatcher<?>> dispatchers = Arrays.asList(args).contains("--neoforge") ? startNeoForge() : startFabric();
        System.out.println("Type in the chat screen: /command or chat text; <esc> closes a screen, /quit ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("/quit"); ) {
            class_437 screen = client.field_1755;
            if (screen != null) {
                if (line.equals("<esc>")) {
                    screen.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                    continue;
                }
                for (Object child : screen.method_25396()) {
                    if (child instanceof class_342 field) field.method_1852(line);
                }
                screen.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
            } else if (line.startsWith("/")) {
                runCommand(client, dispatchers, line.substring(1));
            } else if (!line.isBlank() && ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
                System.out.println("[sent to server] " + line);
            }
        }
        System.exit(0);
    }

    /** Client commands first; what they don't take goes to the (singleplayer) server's commands. */
    private static void runCommand(class_310 client, List<CommandDispatcher<?>> dispatchers, String command) {
        for (CommandDispatcher<?> dispatcher : dispatchers) {
            try {
                // Commands run with a null source here, whereas Fabric and Minecraft give each
                // command a real source object.
                dispatcher.execute(command, null);
                return;
            } catch (CommandSyntaxException e) {
                if (dispatcher == dispatchers.get(dispatchers.size() - 1)) {
                    client.execute(() -> client.field_1705.method_1743().method_1812(class_2561.method_43470("§c" + e.getMessage())));
                }
            }
        }
    }

    private static List<CommandDispatcher<?>> startFabric() throws Exception {
        JsonObject mod = GSON.fromJson(new InputStreamReader(
                Main.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8), JsonObject.class);
        loadLanguage(mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
        // Fabric hands this callback a CommandRegistryAccess; here it gets null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
        CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
        // Fabric passes a CommandRegistryAccess and the registration environment here; both are
        // null in this stub.
        CommandRegistrationCallback.EVENT.invoker().register(serverCommands, null, null);
        return List.of(clientCommands, serverCommands);
    }

    private static List<CommandDispatcher<?>> startNeoForge() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        String jar = toml.getPath().substring("file:".length(), toml.getPath().indexOf("!/"));
        IEventBus modBus = new IEventBus();
        List<Method> subscribers = new ArrayList<>();
        try (JarFile file = new JarFile(jar)) {
            for (JarEntry entry : file.stream().toList()) {
                if (!entry.getName().endsWith(".class") || entry.getName().endsWith("module-info.class")) continue;
                Class<?> type = Class.forName(entry.getName().replace('/', '.').replace(".class", ""));
                if (type.isAnnotationPresent(Mod.class)) {
                    loadLanguage(type.getAnnotation(Mod.class).value());
                    // Only a constructor taking exactly one IEventBus is used here, whereas
                    // NeoForge also accepts mod constructors that take a ModContainer or Dist, or
                    // no arguments.
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    for (Method method : type.getMethods()) {
                        // The bus and value attributes of EventBusSubscriber are ignored here,
                        // whereas NeoForge uses them to choose the mod or game bus and to skip
                        // classes meant for the other physical side.
                        if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                            subscribers.add(method);
                        }
                    }
                }
            }
        }
        modBus.post(new FMLClientSetupEvent());
        CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
        RegisterClientCommandsEvent event = new RegisterClientCommandsEvent(clientCommands);
        for (Method method : subscribers) {
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(null, event);
        }
        return List.of(clientCommands);
    }

    @SuppressWarnings("unchecked")
    private static void loadLanguage(String modId) {
        InputStream file = Main.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json");
        if (file != null) {
            class_2561.LANGUAGE.putAll(GSON.fromJson(new InputStreamReader(file, StandardCharsets.UTF_8), Map.class));
        }
    }
}
