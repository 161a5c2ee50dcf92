// Stand-in for the Paper server: the server's internal side.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {

    private final PlayerList playerList = new PlayerList(this);

    public PlayerList getPlayerList() { return playerList; }
}
