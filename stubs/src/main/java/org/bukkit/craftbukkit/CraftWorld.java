// Stand-in for the Paper server: a world with its spawn at 0 64 0, keeping the items dropped in it.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {

    private final String name;
    private final ServerLevel handle = new ServerLevel(this);
    private final List<ItemStack> drops = new ArrayList<>();

    public CraftWorld(String name) { this.name = name; }

    public ServerLevel getHandle() { return handle; }

    @Override
    public String getName() { return name; }

    @Override
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

    /**
     * Keeps the item in a list and ignores the location; no item entity appears.
     */
    @Override
    public void dropItemNaturally(Location location, ItemStack item) { drops.add(item); }

    public List<ItemStack> getDrops() { return drops; }
}
