// Stand-in for the Paper server: a player; the server's ServerPlayer implements it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity {

    /** 1.62 above the feet. */
    Location getEyeLocation();

    void setSprinting(boolean sprinting);

    void setSneaking(boolean sneaking);

    PlayerInventory getInventory();

    void swingMainHand();

    void swingOffHand();

    /** The nearest entity in sight within maxDistance blocks, or null. */
    Entity getTargetEntity(int maxDistance);

    void attack(Entity target);
}
