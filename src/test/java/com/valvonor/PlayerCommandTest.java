/*
 * Checks each /player action by running it from the console and reading the result off the stub
 * server: the reply text, swing counters, health, velocity, position, facing, inventory and world
 * drops. Repeating actions are advanced one scheduler tick at a time, and each test begins on a
 * fresh server with no fake players.
 */
package com.valvonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class PlayerCommandTest extends PluginTestBase {

    /** Bob, spawned with a sword in the main hand and a shield in the off hand. */
    private PlayerInventory armedBob() {
        run("player Bob spawn");
        PlayerInventory inventory = player("Bob").getInventory();
        inventory.setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
        inventory.setItemInOffHand(new ItemStack(Material.SHIELD));
        return inventory;
    }

    private static void assertAt(ServerPlayer p, double x, double y, double z) {
        Location l = p.getLocation();
        assertEquals(List.of(x, y, z), List.of(round(l.getX()), round(l.getY()), round(l.getZ())));
    }

    private static List<Double> facing(ServerPlayer p) {
        // Yaw and pitch are floats widened to double and then rounded, so -90f compares as -90.0.
        return List.of(round(p.getLocation().getYaw()), round(p.getLocation().getPitch()));
    }

    private static double round(double d) {
        // Rounding to thousandths, for example, turns 0.7000000000000001 into 700.0000000000001,
        // rounds that to 700 and gives 0.7.
        return Math.round(d * 1000) / 1000.0;
    }

    @Test
    void consoleSpawnPutsThePlayerOnlineAndInTheList() {
        assertEquals("[ProxyPlayer] No fake players active.", run("player list"));
        // The console has no position of its own, so the spawn uses 0 64 0 in world.
        assertTrue(run("player Bob spawn").endsWith("'Bob' spawned at 0.0 64.0 0.0 in world"));
        assertNotNull(player("Bob"));
        assertTrue(run("player list").endsWith("Bob @ 0.0 64.0 0.0 in world"));
    }

    @Test
    void spawnTakesItsOptionsOrThePlayerSendersPositionAndRefusesANameInUse() {
        // Options may come in any order; here the world comes before the facing and the
        // coordinates.
        run("player Amy spawn in world_nether facing 90 10 at 1 70 2");
        assertEquals(List.of("world_nether", 1.0, 70.0, 2.0, 90f, 10f), place(player("Amy").getLocation()));

        ServerPlayer eve = realPlayer("Eve");
        eve.addPermission("proxylayer.command");
        // Eve is a real player at 5 64 5 who has been given the permission; with no at option, Cid
        // spawns at her position.
        server.dispatchCommand(eve, "player Cid spawn");
        assertAt(player("Cid"), 5, 64, 5);

        // A name already in use is refused, and the existing Amy stays in the nether.
        assertEquals("[ProxyPlayer] 'Amy' already exists.", run("player Amy spawn"));
        assertEquals("world_nether", player("Amy").getWorld().getName());
    }

    @Test
    void stopEndsTheRepeatingAction() {
        run("player Bob spawn");
        run("player Bob attack continuous");
        tick(3);
        // Continuous mode swings once per tick: three ticks give three swings.
        assertEquals(3, player("Bob").getMainHandSwings());
        assertEquals("[ProxyPlayer] Stopped all actions for 'Bob'.", run("player Bob stop"));
        tick(3);
        assertEquals(3, player("Bob").getMainHandSwings());
    }

    @Test
    void attackSwingsAndHitsOnlyThePlayerInSight() {
        run("player Bob spawn");
        run("player Amy spawn at 0 64 2");
        run("player Cid spawn at 2 64 0");
        // Bob faces +Z from 0 64 0. Amy's box (z 1.7 to 2.3) is on his eye line, while Cid's box
        // spans x 1.7 to 2.3 and the ray stays at x 0, so only Amy loses one health.
        run("player Bob attack");
        assertEquals(1, player("Bob").getMainHandSwings());
        assertEquals(19, player("Amy").getHealth());
        assertEquals(20, player("Cid").getHealth());

        run("player Bob attack interval 5");
        // An interval of 5 over ten ticks gives two more hits, taking Amy from 19 to 17.
        tick(10);
        assertEquals(17, player("Amy").getHealth());
    }

    @Test
    void useSwingsTheOffHand() {
        run("player Bob spawn");
        run("player Bob use");
        assertEquals(1, player("Bob").getOffHandSwings());
        run("player Bob use interval 5");
        tick(10);
        // One immediate use plus two from the five-tick interval makes 3 off-hand swings; none go
        // to the main hand.
        assertEquals(3, player("Bob").getOffHandSwings());
        assertEquals(0, player("Bob").getMainHandSwings());
    }

    @Test
    void jumpGoesUpAndContinuousJumpsOnlyOnTheGround() {
        run("player Bob spawn");
        run("player Amy spawn");
        run("player Bob jump");
        // A jump sets the vertical velocity to 0.42, and the stub's setVelocity takes Bob off the
        // ground.
        assertEquals(0.42, player("Bob").getVelocity().getY());
        assertFalse(player("Bob").isOnGround());

        run("player Amy jump continuous");
        tick(1);
        assertEquals(0.42, player("Amy").getVelocity().getY());
        tick(2);
        // Each step of the stub's fall takes v to (v - 0.08) * 0.98, for example 0.42 to 0.3332,
        // so a lower velocity with a height above 64 shows that Amy is still airborne and was not
        // jumped again.
        assertTrue(player("Amy").getVelocity().getY() < 0.42);
        assertTrue(player("Amy").getLocation().getY() > 64);
    }

    @Test
    void sprintTurnsOnAndOff() {
        run("player Bob spawn");
        // Given neither on nor off, sprint turns sprinting on, as the reply shows.
        assertEquals("[ProxyPlayer] Bob sprinting: ON", run("player Bob sprint"));
        assertTrue(player("Bob").isSprinting());
        run("player Bob sprint off");
        assertFalse(player("Bob").isSprinting());
    }

    @Test
    void sneakTurnsOnAndOff() {
        run("player Bob spawn");
        run("player Bob sneak on");
        assertTrue(player("Bob").isSneaking());
        assertEquals("[ProxyPlayer] Bob sneaking: OFF", run("player Bob sneak off"));
        assertFalse(player("Bob").isSneaking());
    }

    @Test
    void dropAndDropAllMoveItemsIntoTheWorld() {
        PlayerInventory inventory = armedBob();
        // The test keeps this one list and expects it to grow with later drops.
        List<ItemStack> drops = ((CraftWorld) Bukkit.getWorld("world")).getDrops();

        run("player Bob drop");
        assertEquals(Material.AIR, inventory.getItemInMainHand().getType());
        // Drop throws only the main-hand item and leaves the off-hand shield.
        assertEquals(List.of(Material.DIAMOND_SWORD), drops.stream().map(ItemStack::getType).toList());

        inventory.setItemInMainHand(new ItemStack(Material.BREAD));
        run("player Bob dropall");
        // Dropall empties the main hand and then the off hand, after the sword that was dropped
        // earlier.
        assertEquals(List.of(Material.DIAMOND_SWORD, Material.BREAD, Material.SHIELD),
                drops.stream().map(ItemStack::getType).toList());
        assertTrue(Arrays.stream(inventory.getContents()).allMatch(i -> i == null));
    }

    @Test
    void lookFacesAPointOrADirection() {
        run("player Bob spawn");
        // 65.62 is Bob's eye height (64 + 1.62), so the target is level with the eye: the
        // direction is +X, atan2(-5, 0) gives yaw -90, and the pitch is 0.
        run("player Bob look at 5 65.62 0");
        assertEquals(List.of(-90.0, 0.0), facing(player("Bob")));

        // Map.of has no fixed order; each check depends only on the look just before it.
        Map.of("north", 180.0, "south", 0.0, "east", -90.0, "west", 90.0).forEach((direction, yaw) -> {
            assertEquals("[ProxyPlayer] Bob looking " + direction, run("player Bob look " + direction));
            assertEquals(List.of(yaw, 0.0), facing(player("Bob")));
        });
        run("player Bob look west");
        run("player Bob look up");
        // Up and down change only the pitch and keep the west yaw of 90.
        assertEquals(List.of(90.0, -90.0), facing(player("Bob")));
        run("player Bob look down");
        assertEquals(List.of(90.0, 90.0), facing(player("Bob")));
        assertAt(player("Bob"), 0, 64, 0);
    }

    @Test
    void moveStepsEachWayAndContinuously() {
        run("player Bob spawn");
        run("player Bob move forward 1");
        // At yaw 0 Bob faces +Z, so forward raises z, left raises x, and right lowers it.
        assertAt(player("Bob"), 0, 64, 1);
        run("player Bob move left 1");
        assertAt(player("Bob"), 1, 64, 1);
        run("player Bob move right 2");
        assertAt(player("Bob"), -1, 64, 1);
        run("player Bob move backward");
        // With no distance given, backward steps 0.3, from z 1 to 0.7.
        assertAt(player("Bob"), -1, 64, 0.7);
        run("player Bob move forward 0.5 continuous");
        tick(4);
        // Four ticks of the continuous step add 1.0 to z, and moving leaves the facing as it was.
        assertAt(player("Bob"), -1, 64, 1.7);
        assertEquals(List.of(0.0, 0.0), facing(player("Bob")));
    }

    @Test
    void swapExchangesTheHands() {
        PlayerInventory inventory = armedBob();
        run("player Bob swap");
        assertEquals(Material.SHIELD, inventory.getItemInMainHand().getType());
        assertEquals(Material.DIAMOND_SWORD, inventory.getItemInOffHand().getType());
    }

    @Test
    void tabCompletionOffersNamesActionsAndOptions() {
        run("player Bob spawn");
        PluginCommand player = ValvoNor.getInstance().getCommand("player");
        // The first argument offers the fake players' names followed by list.
        assertEquals(List.of("Bob", "list"), player.tabComplete(console, "player", new String[] {""}));
        assertTrue(player.tabComplete(console, "player", new String[] {"Bob", ""}).contains("dropall"));
        assertEquals(List.of("on", "off"), player.tabComplete(console, "player", new String[] {"Bob", "sneak", ""}));
        assertEquals(List.of("continuous"),
                player.tabComplete(console, "player", new String[] {"Bob", "move", "left", "1", ""}));
        // Eve has no permission, so she gets no suggestions.
        assertEquals(List.of(), player.tabComplete(realPlayer("Eve"), "player", new String[] {""}));
    }

    @Test
    void proxplayerShowsTheVersionAndTheFakePlayers() {
        assertTrue(run("proxplayer").contains("Active fake players: none"));
        run("player Bob spawn");
        run("player Amy spawn");
        String info = run("proxplayer");
        assertTrue(info.startsWith("[ProxyPlayer] ProxyPlayer v1.0"));
        assertTrue(info.contains("Active fake players: Bob, Amy"));
    }

    @Test
    void commandsRefuseWhatTheyCannotDo() {
        ServerPlayer eve = realPlayer("Eve");
        server.dispatchCommand(eve, "player Eve spawn");
        // The stub player keeps messages exactly as sent, while the console strips colour codes,
        // so only the end of the text is compared.
        assertTrue(eve.getMessages().get(0).endsWith("You don't have permission."));
        assertNull(player("Eve"));

        assertTrue(run("player").contains("Commands:"));
        assertTrue(run("player Bob").contains("Commands:"));
        run("player Bob spawn");
        assertTrue(run("player Bob fly").startsWith("[ProxyPlayer] Unknown action: fly\n"));
        assertEquals("[ProxyPlayer] No fake player 'Zed'. Use /player Zed spawn", run("player Zed jump"));
        assertEquals("[ProxyPlayer] Invalid coordinates.", run("player Bob look at 1 two 3"));
        assertEquals("[ProxyPlayer] Unknown direction: sideways", run("player Bob look sideways"));
        assertTrue(run("player Bob move up").startsWith("[ProxyPlayer] Usage: move"));
        // None of the refused commands moved Bob.
        assertAt(player("Bob"), 0, 64, 0);
    }
}
