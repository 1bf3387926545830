/*
 * Mod entry point: the constructor registers onClientSetup on the mod event bus, and that listener
 * only prints an initialization line to standard output.
 */
package com.belrario.ai;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod("belrario_ai")
public class BelrarioAiForge {
    public BelrarioAiForge(IEventBus modEventBus) {
        modEventBus.addListener(this::onClientSetup);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        System.out.println("[BELRARIO AI] Mod NeoForge inizializzata.");
    }
}
