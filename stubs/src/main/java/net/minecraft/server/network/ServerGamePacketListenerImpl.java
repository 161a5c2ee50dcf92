// Stand-in for the Paper server: a player's side of its connection, which can end it.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

    private final MinecraftServer server;
    /** Replaced when the player respawns as a new ServerPlayer on this connection. */
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
            CommonListenerCookie cookie) {
        this.server = server;
        this.player = player;
    }

    /** The player leaves the server, and the console says so. */
    public void disconnect(Component reason) {
        server.getPlayerList().remove(player);
        System.out.println(player.getName() + " lost connection: " + reason.getString());
    }
}
