// Stand-in for the Paper server: a world.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    /** A copy, so the caller may change it. */
    Location getSpawnLocation();

    void dropItemNaturally(Location location, ItemStack item);
}
