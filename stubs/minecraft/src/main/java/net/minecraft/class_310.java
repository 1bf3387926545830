// Stand-in (stubs/minecraft) for MinecraftClient: one client thread runs the tasks handed to execute,
// and after each one the open screen (field_1755) is drawn once, its text printed.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public final class_329 field_1705 = new class_329();
    public volatile class_437 field_1755;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread render = new Thread(task, "Render thread");
        render.setDaemon(true);
        return render;
    });

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        thread.execute(() -> {
            task.run();
            class_437 screen = field_1755;
            if (screen != null) screen.method_25394(new class_332(), 0, 0, 0f);
        });
    }

    /** Opens a screen (null closes it): its size and text renderer are set, then its init runs. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) {
            System.out.println("[screen closed]");
            return;
        }
        screen.field_22789 = 427;
        screen.field_22790 = 240;
        screen.field_22793 = new class_327();
        screen.method_25426();
        System.out.println("[screen opened] " + screen.field_22785.getString());
    }
}
