// Stand-in (stubs/bukkit) for a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        Bukkit.getScheduler().runTask(plugin, this);
    }
}
