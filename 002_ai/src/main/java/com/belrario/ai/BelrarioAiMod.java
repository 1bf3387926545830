/*
 * Registers three command names on the dispatcher whenever the registration callback fires, each
 * with a greedy "prompt" argument; both the bare name and the prompt branch only return 1, so no
 * prompt is handled here.
 */
package com.belrario.ai;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;

public class BelrarioAiMod implements ModInitializer {

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Returning 1 reports one successful execution to Brigadier, and nothing else happens
            // in these handlers.
            dispatcher.register(class_2170.method_9247("belrario").then(class_2170.method_9244("prompt", StringArgumentType.greedyString()).executes(ctx -> 1)).executes(ctx -> 1));
            dispatcher.register(class_2170.method_9247("srebpsai").then(class_2170.method_9244("prompt", StringArgumentType.greedyString()).executes(ctx -> 1)).executes(ctx -> 1));
            dispatcher.register(class_2170.method_9247("belrario-ai").then(class_2170.method_9244("prompt", StringArgumentType.greedyString()).executes(ctx -> 1)).executes(ctx -> 1));
        });
        // Printed once, after the callback is registered rather than when it fires.
        System.out.println("[BELRARIO AI] Main Mod inizializzata per fixare comandi in Singleplayer.");
    }
}
