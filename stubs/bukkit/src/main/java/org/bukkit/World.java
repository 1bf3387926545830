// Stand-in (stubs/bukkit) for a world: an overworld of plains.
package org.bukkit;

import org.bukkit.block.Biome;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return Environment.NORMAL;
    }

    /**
     * Always plains here, where Bukkit gives the block's actual biome.
     */
    public Biome getBiome(int x, int y, int z) {
        return Biome.PLAINS;
    }
}
