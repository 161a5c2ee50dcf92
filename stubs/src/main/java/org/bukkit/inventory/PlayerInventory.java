// Stand-in for the Paper server: 36 slots, the first held in the main hand, and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {

    private static final int OFF_HAND = 36;
    private final ItemStack[] slots = new ItemStack[37];

    /** Every slot, the off hand last; empty slots are null. */
    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() { Arrays.fill(slots, null); }

    public ItemStack getItemInMainHand() { return orAir(slots[0]); }

    public void setItemInMainHand(ItemStack item) { slots[0] = item; }

    public ItemStack getItemInOffHand() { return orAir(slots[OFF_HAND]); }

    public void setItemInOffHand(ItemStack item) { slots[OFF_HAND] = item; }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
