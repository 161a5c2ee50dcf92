/*
 * Drives fake players through their lifecycle with console commands. Despawn stores the world,
 * position and facing in fakeplayers.yml, and both spawn last and a plug-in restart read that file
 * back. A killed fake player is forgotten by the plug-in, dies with no death message and is
 * replaced by a new player, while a real player's death message passes untouched.
 */
package com.valvonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;

public class FakePlayerLifecycleTest extends PluginTestBase {

    /** Sees each death message as the server will print it, after every other listener. */
    public static class DeathMessages implements Listener {
        /**
         * Holds each final message in order; a null entry means some listener removed the message.
         */
        final List<String> messages = new ArrayList<>();

        @EventHandler(priority = EventPriority.MONITOR)
        public void onDeath(PlayerDeathEvent event) { messages.add(event.getDeathMessage()); }
    }

    @Test
    void despawnAndKillTakeThePlayerOffTheServerAndSaveItsPosition() {
        // The facing -90 10 is not a default, so reading it back from the file shows that despawn
        // saved the yaw and pitch.
        run("player Bob spawn at 5 64 5 facing -90 10");
        run("player Amy spawn");
        assertEquals("[ProxyPlayer] 'Bob' despawned.", run("player Bob despawn"));
        assertNull(Bukkit.getPlayer("Bob"));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
                new File(folder, "plugins/ProxyPlayer/fakeplayers.yml"));
        // getDouble gives 0.0 for a missing key, so only non-zero coordinates prove that the
        // entries were written.
        assertEquals(List.of("world", 5.0, 64.0, 5.0, -90.0, 10.0),
                List.of(saved.getString("fakeplayers.Bob.world", null), saved.getDouble("fakeplayers.Bob.x"),
                        saved.getDouble("fakeplayers.Bob.y"), saved.getDouble("fakeplayers.Bob.z"),
                        saved.getDouble("fakeplayers.Bob.yaw"), saved.getDouble("fakeplayers.Bob.pitch")));

        run("player Amy kill");
        assertNull(Bukkit.getPlayer("Amy"));
        // With Amy killed and Bob despawned, neither is known any more, so the list is empty.
        assertEquals("[ProxyPlayer] No fake player 'Amy' found.", run("player Amy despawn"));
        assertEquals("[ProxyPlayer] No fake players active.", run("player list"));
    }

    @Test
    void spawnLastReturnsToTheSavedPositionOnlyWhenOneIsSaved() {
        assertEquals("[ProxyPlayer] No saved position for 'Bob'. Spawn normally first.", run("player Bob spawn last"));
        assertNull(Bukkit.getPlayer("Bob"));
        run("player Bob spawn at 5 64 5");
        // Look east turns Bob to yaw -90, so getting -90 back shows that the facing at despawn is
        // saved, not the facing from spawn.
        run("player Bob look east");
        run("player Bob despawn");
        assertTrue(run("player Bob spawn last").endsWith("'Bob' spawned at 5.0 64.0 5.0 in world"));
        assertEquals(List.of("world", 5.0, 64.0, 5.0, -90f, 0f), place(player("Bob").getLocation()));
    }

    @Test
    void aRestartBringsBackEveryFakePlayerWhereItWas() throws Exception {
        run("player Bob spawn at 5 64 5 facing -90 0");
        run("player Amy spawn in world_nether");
        server.disablePlugins();
        assertNull(Bukkit.getPlayer("Bob"));

        server = new CraftServer(folder);
        server.loadPlugin(getClass().getClassLoader());
        // Right after loading, the fake players are not back yet; they return after one scheduler
        // tick.
        assertNull(Bukkit.getPlayer("Bob"));
        tick(1);
        assertEquals(List.of("world", 5.0, 64.0, 5.0, -90f, 0f), place(player("Bob").getLocation()));
        // Amy, spawned with only a world named, comes back at 0 64 0 facing 0 0.
        assertEquals(List.of("world_nether", 0.0, 64.0, 0.0, 0f, 0f), place(player("Amy").getLocation()));
    }

    @Test
    void aFakePlayerDiesSilentlyAndComesBackWhileARealPlayersDeathIsTold() {
        DeathMessages deaths = new DeathMessages();
        server.getPluginManager().registerEvents(deaths, ValvoNor.getInstance());
        run("player Amy spawn");
        run("player Cid spawn at 0 64 2");
        run("player Cid use continuous");
        run("player Amy attack continuous");
        // Amy at 0 64 0 faces +Z, and Cid's box (z 1.7 to 2.3) lies on her eye line, so each tick
        // lands one hit: 19 ticks take Cid from 20 health to 1, and the 20th kills him.
        tick(19);
        ServerPlayer cid = player("Cid");
        assertEquals(1, cid.getHealth());
        tick(1);
        // The cast makes the null a single list element; without it asList would receive a null
        // array and throw.
        assertEquals(Arrays.asList((String) null), deaths.messages);
        run("player Amy stop");
        int swings = cid.getOffHandSwings();
        tick(1);
        assertEquals(swings, cid.getOffHandSwings());
        tick(1);
        // By the second tick Cid is a new ServerPlayer at full health, standing at the world spawn
        // rather than where he died.
        assertNotSame(cid, player("Cid"));
        assertEquals(20, player("Cid").getHealth());
        assertTrue(run("player list").endsWith("Cid @ 0.0 64.0 0.0 in world"));

        // Rex is a real player, so his message reaches the monitor unchanged.
        server.getPluginManager().callEvent(new PlayerDeathEvent(realPlayer("Rex"), "Rex fell"));
        assertEquals(Arrays.asList(null, "Rex fell"), deaths.messages);
    }
}
