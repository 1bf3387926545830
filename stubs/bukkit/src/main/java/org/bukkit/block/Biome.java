// Stand-in (stubs/bukkit) for biomes: a few of them.
package org.bukkit.block;

public enum Biome { PLAINS, DESERT, NETHER_WASTES, THE_END }
