// Stand-in for the Paper server: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

import org.bukkit.Location;

public class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        players.add(player);
        System.out.println(player.getName() + " joined the game");
    }

    public void remove(ServerPlayer player) { players.remove(player); }

    public List<ServerPlayer> getPlayers() { return players; }

    /** The online player of that name, in any case, or null. */
    public ServerPlayer getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * A new player in the old one's place, on the same connection, with full health at its world's
     * spawn; the stand-in keeps no other player data, whatever keepAllPlayerData says.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        ServerLevel level = player.level();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile(),
                ClientInformation.createDefault());
        Location spawn = level.getWorld().getSpawnLocation();
        respawned.setPos(spawn.getX(), spawn.getY(), spawn.getZ());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        players.set(players.indexOf(player), respawned);
        return respawned;
    }
}
