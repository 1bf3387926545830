/*
 * Registers client-side commands under three aliases; a prompt after any alias goes to
 * BelrarioCommandHandler.handle, while the bare alias calls showUsage instead.
 */
package com.belrario.ai.client;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.belrario.ai.BelrarioCommandHandler;

import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

@EventBusSubscriber(modid = "belrario_ai", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ClientModEvents {
    @SubscribeEvent
    public static void onClientCommandRegister(RegisterClientCommandsEvent event) {
        // Definiamo i tre alias che l'utente può usare
        String[] commands = {"belrario", "srebpsai", "belrario-ai"};

        // Each alias gets its own literal tree, and the usage lambda captures the loop variable,
        // so showUsage receives exactly the alias the user typed.
        for (String cmd : commands) {
            event.getDispatcher().register(Commands.literal(cmd)
                .then(Commands.argument("prompt", StringArgumentType.greedyString())
                    .executes(context -> {
                        // greedyString takes the rest of the input, spaces included, so typing
                        // belrario what is redstone passes "what is redstone" as one prompt.
                        String prompt = StringArgumentType.getString(context, "prompt");
                        BelrarioCommandHandler.handle(prompt);
                        return 1;
                    }))
                .executes(context -> {
                    // Mostra l'uso corretto basato sull'alias digitato
                    BelrarioCommandHandler.showUsage(cmd);
                    return 1;
                }));
        }
    }
}
