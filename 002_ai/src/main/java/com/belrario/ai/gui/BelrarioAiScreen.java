/*
 * Sends a typed prompt to BelrarioApiClient for the local player and shows the reply,
 * word-wrapped, in a bordered panel. The input field, the screen-level Enter handler and the send
 * button all go through sendPromptAction. That method marks the screen busy, shows a waiting text
 * and clears the field. When the future completes, it writes the reply or an error into
 * responseText. The render pass reads responseText and isProcessing every frame, so those two
 * fields are the only link between sending and drawing.
 */
package com.belrario.ai.gui;

import com.belrario.ai.BelrarioCommandHandler;
import com.belrario.ai.api.BelrarioApiClient;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class BelrarioAiScreen extends class_437 {

    private class_342 inputField;
    private String responseText = "";
    /**
     * Set from the moment a prompt is sent until the completion callback runs; while set, further
     * sends are ignored and the title shows a spinner glyph.
     */
    private boolean isProcessing = false;

    private static final int COLOR_TITLE     = 0xFFFFFFFF;
    private static final int COLOR_BODY      = 0xFFCCCCCC;
    private static final int COLOR_WAITING   = 0xFF55FFFF;
    private static final int COLOR_ERROR     = 0xFFFF5555;
    private static final int COLOR_PREFIX    = 0xFF55FFFF;
    private static final int BG_COLOR        = 0xCC0A0A1A;
    private static final int BORDER_COLOR    = 0xFF1A4A7A;

    public BelrarioAiScreen() {
        super(class_2561.method_43471("belrario-ai.screen.title"));
    }

    private void sendPromptAction() {
        String prompt = inputField.method_1882().trim();
        // Blank input, or any send attempt while a request is pending, does nothing and leaves the
        // field's text in place.
        if (!prompt.isEmpty() && !isProcessing) {
            isProcessing = true;
            responseText = "Elaborazione in corso...";
            inputField.method_1852("");
            BelrarioApiClient.sendPrompt(BelrarioCommandHandler.LOCAL_PLAYER, prompt).whenComplete((response, error) -> {
                // The completion may run on another thread, so the state change is passed to
                // execute on the client instance, where the render methods read these fields.
                class_310.method_1551().execute(() -> {
                    isProcessing = false;
                    // A failure shows the exception message after the §c formatting code; a
                    // success replaces the waiting text with the reply as is.
                    responseText = (error != null) ? "§cError: " + error.getMessage() : response;
                });
            });
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int fieldW = field_22789 - 100;
        // The field runs from x=20 to 80 px short of the right edge, 35 px above the bottom,
        // sharing a row with the button; at width 400 the field spans 20 to 320 and the button 325
        // to 380.
        inputField = new class_342(field_22793, 20, field_22790 - 35, fieldW, 20, class_2561.method_43471("belrario-ai.screen.placeholder")) {
            @Override
            public boolean method_25404(int keyCode, int scanCode, int modifiers) {
                // The field handles Enter itself so a focused field sends the prompt rather than
                // keeping the key.
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { sendPromptAction(); return true; }
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        };
        inputField.method_1880(256);
        method_37063(inputField);
        method_48265(inputField);

        class_4185 sendButton = class_4185.method_46430(
                class_2561.method_43470("Invia ➤"),
                (button) -> sendPromptAction()
        ).method_46434(field_22789 - 75, field_22790 - 35, 55, 20).method_46431();
        method_37063(sendButton);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { sendPromptAction(); return true; }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        int panelX = 14;
        int panelY = 10;
        // The panel ends at height-45, 10 px above the input row at height-35.
        int panelW = field_22789 - 28;
        int panelH = field_22790 - 55;
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, BG_COLOR);

        // 1px borders drawn as solid fills
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 1, BORDER_COLOR); // Top
        ctx.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, BORDER_COLOR); // Bottom
        ctx.method_25294(panelX, panelY, panelX + 1, panelY + panelH, BORDER_COLOR); // Left
        ctx.method_25294(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, BORDER_COLOR); // Right

        // A 1 px rule under the title (drawn at y=18), inset 10 px from both panel sides.
        ctx.method_25294(panelX + 10, 28, panelX + panelW - 10, 29, BORDER_COLOR);
    }

    // Centered rendering at (x + width / 2) makes the string start at x
    private void drawLeftTextSafe(class_332 ctx, String text, int x, int y, int color) {
        // Empty lines draw nothing, but callers still advance yPos, so they leave a blank gap.
        if (text == null || text.isEmpty()) return;
        int w = field_22793.method_1727(text);
        ctx.method_25300(field_22793, text, x + w / 2, y, color);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // These must match the background's panel so the wrap width fits the drawn box.
        int panelX = 14;
        int panelY = 10;
        int panelW = field_22789 - 28;
        int panelH = field_22790 - 55;

        String title = (isProcessing ? "BELRARIO AI  §b⟳" : "BELRARIO AI");
        ctx.method_25300(field_22793, title, field_22789 / 2, 18, COLOR_TITLE);

        if (!responseText.isEmpty()) {
            int yPos = 34;
            // Greedy wrap: words join currentLine until the next word plus a space would exceed
            // panelW-20 pixels, then the line is drawn and the next starts 10 px lower; at width
            // 400 the limit is 352 px.
            String[] words = responseText.split(" ");
            StringBuilder currentLine = new StringBuilder();

            for (String word : words) {
                if (word.contains("\n")) {
                    // Limit -1 keeps trailing empty parts, so "a\n" gives ["a", ""] and the text
                    // after it starts on a new line.
                    String[] parts = word.split("\n", -1);
                    for (int i = 0; i < parts.length; i++) {
                        // Each part after the first follows a newline, so the pending line is
                        // drawn before that part is placed.
                        if (i > 0) {
                            drawLeftTextSafe(ctx, currentLine.toString(), panelX + 10, yPos, COLOR_BODY);
                            yPos += 10;
                            currentLine = new StringBuilder();
                        }
                        if (field_22793.method_1727(currentLine.toString() + parts[i] + " ") > panelW - 20) {
                            drawLeftTextSafe(ctx, currentLine.toString(), panelX + 10, yPos, COLOR_BODY);
                            yPos += 10;
                            currentLine = new StringBuilder();
                        }
                        currentLine.append(parts[i]).append(" ");
                    }
                } else {
                    if (field_22793.method_1727(currentLine.toString() + word + " ") > panelW - 20) {
                        drawLeftTextSafe(ctx, currentLine.toString(), panelX + 10, yPos, COLOR_BODY);
                        yPos += 10;
                        currentLine = new StringBuilder();
                    }
                    currentLine.append(word).append(" ");
                }
            }
            // Draws the text left over after the last word.
            if (currentLine.length() > 0) drawLeftTextSafe(ctx, currentLine.toString(), panelX + 10, yPos, COLOR_BODY);

        } else {
            String hint = "Scrivi in basso e clicca INVIA a destra • /srebpsai <prompt> in chat";
            // Shown only while responseText is empty; the first send replaces it with the waiting
            // text.
            ctx.method_25300(field_22793, hint, field_22789 / 2, field_22790 / 2 - 10, 0xFF555577);
        }

        // The prompt marker sits at x=20, the field's left edge, 12 px above the field.
        drawLeftTextSafe(ctx, "§7▸ ", 20, field_22790 - 47, COLOR_PREFIX);
    }
}
