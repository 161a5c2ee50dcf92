// Stand-in for the Paper server: the item types that the tests hold.
package org.bukkit;

public enum Material {
    AIR, DIAMOND_SWORD, SHIELD, BREAD
}
