// Stand-in for the Paper server: a thing in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {

    /** A copy, so the caller may change it. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** A copy, so the caller may change it. */
    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();
}
