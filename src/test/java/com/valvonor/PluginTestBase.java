package com.valvonor;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in loaded from plugin.yml and enabled by the stand-in server, as the start does it. */
abstract class PluginTestBase {

    @TempDir
    File folder;
    CraftServer server;
    final Console console = new Console();

    /** A sender that is not a player, with every permission, as the server console is. */
    static class Console implements CommandSender {
        final List<String> messages = new ArrayList<>();
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { messages.add(ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
    }

    @BeforeEach
    void start() throws Exception {
        server = new CraftServer(folder);
        server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.disablePlugins();
    }

    /** The messages the command sent to the console, colour codes left out, joined by lines. */
    String run(String commandLine) {
        console.messages.clear();
        server.dispatchCommand(console, commandLine);
        return String.join("\n", console.messages);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    /** A real player, not a fake one, standing at 5 64 5 in world and not online. */
    ServerPlayer realPlayer(String name) {
        CraftWorld world = (CraftWorld) Bukkit.getWorld("world");
        ServerPlayer p = new ServerPlayer(server.getServer(), world.getHandle(),
                new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        p.setPos(5, 64, 5);
        return p;
    }

    /** World name, x, y, z, yaw and pitch. */
    static List<Object> place(Location l) {
        return List.of(l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }

    ServerPlayer player(String name) {
        return (ServerPlayer) Bukkit.getPlayer(name);
    }
}
