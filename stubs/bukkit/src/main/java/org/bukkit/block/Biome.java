// Stand-in (stubs/bukkit) for biomes: the one the stand-in world has.
package org.bukkit.block;

public enum Biome { PLAINS }
