/*
 * Plugin entry point: on enable it creates one FakePlayerManager, registers the player listener
 * and both commands, and schedules saved fake players to respawn; on disable it kills every fake
 * player.
 */
package com.valvonor;

import com.valvonor.commands.PlayerCommand;
import com.valvonor.commands.ProxyPlayerCommand;
import com.valvonor.fakeplayer.FakePlayerManager;
import com.valvonor.listeners.PlayerListener;

import org.bukkit.plugin.java.JavaPlugin;

public class ValvoNor extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ValvoNor instance;
    private FakePlayerManager fakePlayerManager;

    @Override
    public void onEnable() {
        instance = this;
        fakePlayerManager = new FakePlayerManager(this);

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        PlayerCommand playerCmd = new PlayerCommand(this, fakePlayerManager);
        // getCommand returns null for a name missing from the plugin descriptor, so these names
        // must match it.
        getCommand("player").setExecutor(playerCmd);
        getCommand("player").setTabCompleter(playerCmd);

        ProxyPlayerCommand proxyCmd = new ProxyPlayerCommand(this);
        getCommand("proxplayer").setExecutor(proxyCmd);
        getCommand("proxplayer").setTabCompleter(proxyCmd);

        // Respawn all saved fake players on the next tick
        getServer().getScheduler().runTaskLater(this, () -> fakePlayerManager.loadAndRespawn(), 1L);

        getLogger().info("ProxyPlayer enabled! Use /player to manage fake players.");
    }

    @Override
    public void onDisable() {
        // The manager is still null if onEnable never reached its creation.
        if (fakePlayerManager != null) {
            fakePlayerManager.killAll();
        }
        getLogger().info("ProxyPlayer disabled.");
    }

    public static ValvoNor getInstance() {
        return instance;
    }

    public FakePlayerManager getFakePlayerManager() {
        return fakePlayerManager;
    }
}
