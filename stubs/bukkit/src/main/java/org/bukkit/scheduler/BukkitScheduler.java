// Stand-in (stubs/bukkit) for the scheduler: tasks run in order on one main thread.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ExecutorService main = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));

    public void runTask(JavaPlugin plugin, Runnable task) {
        main.execute(task);
    }

    /** Runs a task on the main thread and waits for it, as the server does with what a player typed. */
    public void call(Runnable task) {
        try {
            main.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        }
    }

    public void shutdown() {
        main.shutdown();
    }
}
