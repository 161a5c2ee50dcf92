// Stand-in for the Paper server: the direction of a connection's packets.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
