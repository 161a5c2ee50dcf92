/*
 * Answers its command with three chat lines: the plugin version, the names the fake player manager
 * currently tracks, and a hint pointing to the /player spawn subcommand. It takes no arguments,
 * always reports the command as handled and never offers tab completions.
 */
package com.valvonor.commands;

import com.valvonor.ValvoNor;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ProxyPlayerCommand implements CommandExecutor, TabCompleter {

    private final ValvoNor plugin;
    private static final String PREFIX = ChatColor.GOLD + "[" + ChatColor.YELLOW
            + "ProxyPlayer" + ChatColor.GOLD + "] " + ChatColor.RESET;

    public ProxyPlayerCommand(ValvoNor plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {
        // The manager keeps names in insertion order, so they print in spawn order; an empty set
        // prints "none" instead of a blank list.
        Set<String> fakes = plugin.getFakePlayerManager().getNames();
        sender.sendMessage(PREFIX + ChatColor.YELLOW + "ProxyPlayer v"
                + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.GRAY + "Active fake players: " + ChatColor.WHITE
                + (fakes.isEmpty() ? "none" : String.join(", ", fakes)));
        sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.WHITE + "/player <name> spawn"
                + ChatColor.GRAY + " to create a fake player.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // With no arguments to complete, completion always yields an empty list.
        return Collections.emptyList();
    }
}
