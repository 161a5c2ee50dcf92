package com.valvonor.listeners;

import com.valvonor.ValvoNor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Listens for player-related events, primarily to handle fake player deaths.
 */
public class PlayerListener implements Listener {

    private final ValvoNor plugin;

    public PlayerListener(ValvoNor plugin) {
        this.plugin = plugin;
    }

    /**
     * When a fake player dies, suppress the death message and pass
     * the death on to the fake player manager.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFakePlayerDeath(PlayerDeathEvent event) {
        // At HIGHEST this handler runs after the lower priorities, so clearing the message below
        // overrides the message they set, and MONITOR observers see it cleared.
        Player player = event.getEntity();
        String name = player.getName();

        // Matching is by name, so real players return here with their death event unchanged.
        if (!plugin.getFakePlayerManager().isFakePlayer(name)) {
            return;
        }

        // Suppress the vanilla death message
        event.setDeathMessage(null);

        // Handle the death via the FakePlayerManager
        plugin.getFakePlayerManager().handleFakePlayerDeath(name);
    }
}
