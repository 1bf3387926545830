// Stand-in (stubs/bukkit) for item types: a few of them.
package org.bukkit;

public enum Material {
    AIR, DIAMOND;

    public boolean isAir() {
        return this == AIR;
    }
}
