// Stand-in (stubs/bukkit) for a position in a world.
package org.bukkit;

public class Location {

    private final double x;
    private final double y;
    private final double z;

    /**
     * Bukkit's Location also holds a world, yaw and pitch, but this one has none.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
