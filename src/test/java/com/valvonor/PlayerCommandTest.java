package com.valvonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerCommandTest extends PluginTestBase {

    @Test
    void consoleSpawnPutsThePlayerOnlineAndInTheList() {
        assertEquals("[ProxyPlayer] No fake players active.", run("player list"));
        assertTrue(run("player Bob spawn").endsWith("'Bob' spawned at 0.0 64.0 0.0 in world"));
        assertNotNull(player("Bob"));
        assertTrue(run("player list").endsWith("Bob @ 0.0 64.0 0.0 in world"));
    }
}
