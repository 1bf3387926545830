/*
 * After method_11145 of class_634 returns, adds three literal names, each with a greedy "prompt"
 * child, to the dispatcher held in field_3696, alongside whatever that method put there.
 */
package com.belrario.ai.mixin;

import net.minecraft.class_2172;
import net.minecraft.class_2641;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(value = class_634.class, priority = 900)
public abstract class CommandTreeMixin {

    @Shadow
    private com.mojang.brigadier.CommandDispatcher<class_2172> field_3696;

    /**
     * With require = 0 the mixin still loads if this target is not found; the names are then never
     * added.
     */
    @Inject(method = "method_11145", at = @At("RETURN"), require = 0)
    private void belrario_injectCommands(class_2641 packet, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (this.field_3696 == null) return;
        // Any exception is swallowed, so a failure partway leaves the earlier names registered and
        // the rest missing.
        try {
            // Only the bare name gets an executes handler; the prompt child carries none.
            this.field_3696.register(com.mojang.brigadier.builder.LiteralArgumentBuilder.<class_2172>literal("belrario")
                .then(com.mojang.brigadier.builder.RequiredArgumentBuilder.<class_2172, String>argument("prompt", com.mojang.brigadier.arguments.StringArgumentType.greedyString()))
                .executes(ctx -> 1));
            this.field_3696.register(com.mojang.brigadier.builder.LiteralArgumentBuilder.<class_2172>literal("srebpsai")
                .then(com.mojang.brigadier.builder.RequiredArgumentBuilder.<class_2172, String>argument("prompt", com.mojang.brigadier.arguments.StringArgumentType.greedyString()))
                .executes(ctx -> 1));
            this.field_3696.register(com.mojang.brigadier.builder.LiteralArgumentBuilder.<class_2172>literal("belrario-ai")
                .then(com.mojang.brigadier.builder.RequiredArgumentBuilder.<class_2172, String>argument("prompt", com.mojang.brigadier.arguments.StringArgumentType.greedyString()))
                .executes(ctx -> 1));
        } catch (Exception ignored) {}
    }
}
