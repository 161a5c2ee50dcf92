// Stand-in for the Paper server: the internal side of a world.
package net.minecraft.server.level;

import org.bukkit.craftbukkit.CraftWorld;

public class ServerLevel {

    private final CraftWorld world;

    public ServerLevel(CraftWorld world) { this.world = world; }

    public CraftWorld getWorld() { return world; }
}
