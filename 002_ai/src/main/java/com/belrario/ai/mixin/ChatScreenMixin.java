/*
 * Injects at the head of two methods of class_408. In method_44056 it intercepts text whose first
 * word, after an optional slash, is one of three names, routes it to BelrarioCommandHandler and
 * ends the method early with true. In method_25394 it sets field_2382's colour on every call,
 * depending on whether its text starts with such a name.
 */
package com.belrario.ai.mixin;

import com.belrario.ai.BelrarioCommandHandler;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin {

    @Shadow
    protected class_342 field_2382;

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void onSendMessage(String chatText, boolean addToHistory, CallbackInfoReturnable<Boolean> cir) {
        if (chatText == null) return;
        String trimmed = chatText.trim();
        // Trimming comes first and only one slash is dropped, so "  /Belrario hi" gives cmd
        // "belrario" and prompt "hi".
        String withoutSlash = trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
        String[] parts = withoutSlash.split(" ", 2);
        String cmd = parts[0].toLowerCase();

        if (cmd.equals("belrario") || cmd.equals("srebpsai") || cmd.equals("belrario-ai")) {
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                BelrarioCommandHandler.handle(parts[1].trim());
            } else {
                // Reached for a bare name or one followed only by spaces; showUsage receives the
                // lower-cased name.
                BelrarioCommandHandler.showUsage(cmd);
            }
            // Setting a return value on this cancellable callback skips the rest of method_44056;
            // text that doesn't match leaves it running normally.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (field_2382 == null) return;
        String text = field_2382.method_1882();
        if (text == null) return;
        // Unlike the send hook, this text isn't trimmed, so a leading space keeps the default
        // colour.
        String check = text.startsWith("/") ? text.substring(1) : text;
        String[] parts = check.split(" ", 2);
        String cmd = parts[0].toLowerCase();
        
        if (cmd.equals("belrario") || cmd.equals("srebpsai") || cmd.equals("belrario-ai")) {
            field_2382.method_1868(0xFFFFFF);
        } else {
            // Default text color
            field_2382.method_1868(0xE0E0E0);
        }
    }
}
