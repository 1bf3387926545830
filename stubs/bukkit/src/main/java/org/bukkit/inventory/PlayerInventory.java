// Stand-in (stubs/bukkit) for a player's inventory: three diamonds in hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    public ItemStack getItemInMainHand() {
        return new ItemStack(Material.DIAMOND, 3);
    }
}
