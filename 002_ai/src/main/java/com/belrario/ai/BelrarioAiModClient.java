/*
 * Registers three client command names whose branches reset memory, open a BelrarioAiScreen, pass
 * a prompt to BelrarioCommandHandler.handle, or show usage when the name is bare. A chat hook also
 * diverts plain chat that begins with any of those names to handle instead of sending it.
 */
package com.belrario.ai;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.belrario.ai.gui.BelrarioAiScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_310;

public class BelrarioAiModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Kept in step with BelrarioAiMod and the chat check below.
            String[] commands = {"belrario", "srebpsai", "belrario-ai"};
            for (String cmd : commands) {
                dispatcher.register(ClientCommandManager.literal(cmd)
                    .then(ClientCommandManager.literal("reset").executes(ctx -> {
                        BelrarioCommandHandler.resetMemory();
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("gui").executes(ctx -> {
                        class_310 client = class_310.method_1551();
                        client.execute(() -> client.method_1507(new BelrarioAiScreen()));
                        return 1;
                    }))
                    .then(ClientCommandManager.argument("prompt", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String prompt = StringArgumentType.getString(ctx, "prompt");
                            BelrarioCommandHandler.handle(prompt);
                            return 1;
                        })
                    )
                    .executes(ctx -> {
                        BelrarioCommandHandler.showUsage(cmd);
                        return 1;
                    })
                );
            }
        });

        ClientSendMessageEvents.ALLOW_CHAT.register((String message) -> {
            String lower = message.toLowerCase();
            // Matching ignores case but needs the trailing space, so "Belrario hi" is caught while
            // "belrariohi" or a lone "belrario" goes out as chat.
            if (lower.startsWith("belrario ") || lower.startsWith("srebpsai ") || lower.startsWith("belrario-ai ")) {
                // Splits the original text, so "Belrario Hi there" calls handle("Hi there"); the
                // name followed only by a space yields an empty prompt.
                String[] parts = message.split(" ", 2);
                if (parts.length > 1) {
                    BelrarioCommandHandler.handle(parts[1].trim());
                }
                // Returning false keeps the message from being sent.
                return false;
            }
            return true;
        });
        System.out.println("[BELRARIO AI] Mod inizializzata con comandi nativi.");
    }
}
