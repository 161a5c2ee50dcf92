/*
 * Implements the /player command, with tab completion, which spawns, removes and drives fake
 * players held by a FakePlayerManager. onCommand checks the permission and handles list. Otherwise
 * it reads the first argument as a fake player name and the second as an action, and calls one
 * handler per action. Handlers get the live Player through require, which replies to the sender
 * and yields null when the name is unknown or has no Player. Repeating modes schedule a
 * BukkitRunnable on the plugin and pass the task to setContinuous, so stop can end it through
 * cancelContinuous; each runnable also cancels itself once the fake player is gone.
 */
package com.valvonor.commands;

import com.valvonor.ValvoNor;
import com.valvonor.fakeplayer.FakePlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Registered as both executor and tab completer; every onCommand path returns true, so Bukkit
 * never prints the plugin.yml usage text and sendUsage is the only help shown.
 */
public class PlayerCommand implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin passed to runTaskTimer for every repeating action.
     */
    private final ValvoNor plugin;
    /**
     * Registry of fake players by name: the source of names, Player objects, saved positions and
     * the per-name repeating task.
     */
    private final FakePlayerManager manager;

    /**
     * Chat tag put in front of each reply's first line; the later usage lines omit it.
     */
    private static final String PREFIX = ChatColor.GOLD + "[" + ChatColor.YELLOW + "ProxyPlayer" +
        ChatColor.GOLD + "] " + ChatColor.RESET;

    /**
     * Second-word suggestions for tab completion only; onCommand dispatches through its own
     * switch, which also accepts kill as an alias of despawn.
     */
    private static final List<String> ACTIONS = Arrays.asList(
        "spawn", "despawn", "look", "move", "attack",
        "use", "jump", "sprint", "sneak", "drop",
        "dropall", "swap", "stop", "list"
    );

    public PlayerCommand(ValvoNor plugin, FakePlayerManager manager) {
        this.plugin  = plugin;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Checked before any argument is read; the same node gates tab completion, which returns
        // nothing without it.
        if (!sender.hasPermission("proxylayer.command")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission.");
            return true;
        }

        if (args.length == 0) { sendUsage(sender); return true; }

        // Tested before the two-argument check so that /player list works with one word; because
        // it comes first, a first word of list in any case lists players and ignores what follows.
        if (args[0].equalsIgnoreCase("list")) {
            Set<String> names = manager.getNames();
            if (names.isEmpty()) {
                sender.sendMessage(PREFIX + ChatColor.GRAY + "No fake players active.");
            } else {
                sender.sendMessage(PREFIX + ChatColor.YELLOW + "Active fake players (" + names.size() + "):");
                for (String n : names) {
                    // The manager may list a name that has no Player; such entries print unknown
                    // instead of coordinates.
                    Player bp  = manager.getBukkitPlayer(n);
                    String loc = bp != null
                        ? String.format("%.1f %.1f %.1f in %s",
                            bp.getLocation().getX(), bp.getLocation().getY(),
                            bp.getLocation().getZ(), bp.getWorld().getName())
                        : "unknown";
                    sender.sendMessage("  " + ChatColor.WHITE + n + ChatColor.GRAY + " @ " + loc);
                }
            }
            return true;
        }

        if (args.length < 2) { sendUsage(sender); return true; }

        // The name keeps its typed case and goes to the manager as is, while the action is
        // lowercased so SPAWN or Spawn match the switch.
        String target = args[0];
        String action = args[1].toLowerCase();

        switch (action) {
            case "spawn":   handleSpawn(sender, target, args); break;
            case "despawn":
            case "kill":    handleDespawn(sender, target); break;
            case "attack":  handleAttack(sender, target, args); break;
            case "use":     handleUse(sender, target, args); break;
            case "jump":    handleJump(sender, target, args); break;
            case "sprint":  handleSprint(sender, target, args); break;
            case "sneak":   handleSneak(sender, target, args); break;
            case "drop":    handleDrop(sender, target, false); break;
            case "dropall": handleDrop(sender, target, true); break;
            case "stop":    handleStop(sender, target); break;
            case "look":    handleLook(sender, target, args); break;
            case "move":    handleMove(sender, target, args); break;
            case "swap":    handleSwap(sender, target); break;
            case "list":    break; // already handled
            default:
                sender.sendMessage(PREFIX + ChatColor.RED + "Unknown action: " + action);
                sendUsage(sender);
        }
        return true;
    }

    // ── spawn ─────────────────────────────────────────────────────────────────
    private void handleSpawn(CommandSender sender, String target, String[] args) {
        // Refuses a name that is already registered, so spawn never replaces a live fake player.
        if (manager.isFakePlayer(target)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "'" + target + "' already exists.");
            return;
        }

        // spawn <name> last
        if (args.length > 2 && args[2].equalsIgnoreCase("last")) {
            // Null when the manager holds no position for this name, in which case nothing is
            // spawned.
            Location last = manager.getSavedLocation(target);
            if (last == null) {
                sender.sendMessage(PREFIX + ChatColor.RED + "No saved position for '" + target + "'. Spawn normally first.");
                return;
            }
            sender.sendMessage(PREFIX + ChatColor.YELLOW + "Spawning '" + target + "' at last position...");
            // The last form reads no further keywords; at, facing or in after last are not parsed.
            if (manager.spawnFakePlayer(target, last)) {
                sender.sendMessage(PREFIX + ChatColor.GREEN + "'" + target + "' spawned at " +
                    String.format("%.1f %.1f %.1f", last.getX(), last.getY(), last.getZ()) +
                    " in " + last.getWorld().getName());
            } else {
                sender.sendMessage(PREFIX + ChatColor.RED + "Failed. Check console.");
            }
            return;
        }

        // Default origin: the sending player's own position and rotation, or the spawn point of
        // the first loaded world for any other sender.
        Location loc = (sender instanceof Player)
            ? ((Player) sender).getLocation()
            : Bukkit.getWorlds().get(0).getSpawnLocation();

        // parse optional: at <x> <y> <z>
        for (int i = 2; i < args.length; i++) {
            // Needs three tokens after at: for name spawn at 1 64 2 (length 6), i = 2 and i + 3 =
            // 5 < 6 passes. The new Location copies the current world, yaw and pitch, so in,
            // facing and at work in any order.
            if (args[i].equalsIgnoreCase("at") && i + 3 < args.length) {
                try {
                    loc = new Location(loc.getWorld(),
                        Double.parseDouble(args[i + 1]),
                        Double.parseDouble(args[i + 2]),
                        Double.parseDouble(args[i + 3]),
                        loc.getYaw(), loc.getPitch());
                    // Skips the three numbers used; if parsing fails, i is not advanced, so those
                    // tokens are scanned again as keywords and, matching none, are passed over.
                    i += 3;
                } catch (NumberFormatException ignored) {}
            }
            // facing <yaw> <pitch>
            else if (args[i].equalsIgnoreCase("facing") && i + 2 < args.length) {
                try {
                    // Yaw is set before pitch is parsed, so facing 90 x changes the yaw but leaves
                    // the pitch and i as they were.
                    loc.setYaw(Float.parseFloat(args[i + 1]));
                    loc.setPitch(Float.parseFloat(args[i + 2]));
                    i += 2;
                } catch (NumberFormatException ignored) {}
            }
            // in <world>
            else if (args[i].equalsIgnoreCase("in") && i + 1 < args.length) {
                // An unknown world name is ignored, and the location keeps its world.
                World w = Bukkit.getWorld(args[i + 1]);
                if (w != null) { loc.setWorld(w); i++; }
            }
        }

        sender.sendMessage(PREFIX + ChatColor.YELLOW + "Spawning '" + target + "'...");
        // A false result from the manager only produces the failure reply below.
        if (manager.spawnFakePlayer(target, loc)) {
            sender.sendMessage(PREFIX + ChatColor.GREEN + "'" + target + "' spawned at " +
                String.format("%.1f %.1f %.1f", loc.getX(), loc.getY(), loc.getZ()) +
                " in " + loc.getWorld().getName());
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "Failed to spawn '" + target + "'. Check console.");
        }
    }

    // ── despawn ───────────────────────────────────────────────────────────────
    private void handleDespawn(CommandSender sender, String target) {
        if (!manager.isFakePlayer(target)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "No fake player '" + target + "' found.");
            return;
        }
        // Reached only for names the manager reports as fake players, so the success reply is
        // never sent for an unknown name.
        manager.despawnFakePlayer(target);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "'" + target + "' despawned.");
    }

    // ── stop ──────────────────────────────────────────────────────────────────
    private void handleStop(CommandSender sender, String target) {
        if (!manager.isFakePlayer(target)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "No fake player '" + target + "' found.");
            return;
        }
        // Delegates to the manager, which holds the task passed to setContinuous by the continuous
        // attack, use, jump and move modes.
        manager.cancelContinuous(target);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Stopped all actions for '" + target + "'.");
    }

    // ── attack ────────────────────────────────────────────────────────────────
    private void handleAttack(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;

        // With no third word the mode is once; lowercasing lets CONTINUOUS match.
        String mode = args.length > 2 ? args[2].toLowerCase() : "once";
        switch (mode) {
            case "once":
                performAttack(bp);
                sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " attacked once.");
                break;

            case "continuous": {
                // Period in ticks, default 1, which is every tick or 20 per second; a word that is
                // not an integer falls back to 1 through safe.
                int interval = args.length > 3 ? safe(args[3], 1) : 1;
                BukkitTask task = new BukkitRunnable() {
                    @Override public void run() {
                        Player p = manager.getBukkitPlayer(target);
                        // The Player is looked up by name on each run instead of capturing bp, so
                        // the task never acts on a stale object and stops itself once the name is
                        // gone or has no Player.
                        if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                        performAttack(p);
                    }
                }.runTaskTimer(plugin, 0L, interval);
                // A delay of zero makes the first attack run on the next tick; registering the
                // task lets stop end it.
                manager.setContinuous(target, task);
                sender.sendMessage(PREFIX + ChatColor.GREEN + target + " attacking every "
                    + interval + " tick(s). /player " + target + " stop to stop.");
                break;
            }

            case "interval": {
                // Same as continuous but with a default of 20 ticks, one attack per second;
                // interval 5 gives four per second.
                int ticks = args.length > 3 ? safe(args[3], 20) : 20;
                BukkitTask task = new BukkitRunnable() {
                    @Override public void run() {
                        Player p = manager.getBukkitPlayer(target);
                        if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                        performAttack(p);
                    }
                }.runTaskTimer(plugin, 0L, ticks);
                manager.setContinuous(target, task);
                sender.sendMessage(PREFIX + ChatColor.GREEN + target + " attacking every " + ticks + " ticks.");
                break;
            }

            default:
                sender.sendMessage(PREFIX + ChatColor.RED +
                    "Usage: /player <name> attack [once|continuous [interval]|interval <ticks>]");
        }
    }

    /** Swings the arm (animation) and damages any looked-at entity. */
    private void performAttack(Player p) {
        p.swingMainHand();
        // Reach of 4 blocks along the line of sight; with nothing in range, only the swing
        // animation plays.
        Entity target = p.getTargetEntity(4);
        if (target != null) {
            p.attack(target);
        }
    }

    // ── use ───────────────────────────────────────────────────────────────────
    private void handleUse(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;

        String mode = args.length > 2 ? args[2].toLowerCase() : "once";
        switch (mode) {
            case "once":
                // Use is shown as an off-hand swing; no other item interaction is made here.
                bp.swingOffHand();
                sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " used item once.");
                break;

            case "continuous": {
                // Default period of 1 tick, as for attack, though this reply does not state the
                // period.
                int interval = args.length > 3 ? safe(args[3], 1) : 1;
                BukkitTask task = new BukkitRunnable() {
                    @Override public void run() {
                        Player p = manager.getBukkitPlayer(target);
                        if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                        p.swingOffHand();
                    }
                }.runTaskTimer(plugin, 0L, interval);
                manager.setContinuous(target, task);
                sender.sendMessage(PREFIX + ChatColor.GREEN + target + " using continuously.");
                break;
            }

            case "interval": {
                // Default 20 ticks, one swing per second, when no number is given or it does not
                // parse.
                int ticks = args.length > 3 ? safe(args[3], 20) : 20;
                BukkitTask task = new BukkitRunnable() {
                    @Override public void run() {
                        Player p = manager.getBukkitPlayer(target);
                        if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                        p.swingOffHand();
                    }
                }.runTaskTimer(plugin, 0L, ticks);
                manager.setContinuous(target, task);
                sender.sendMessage(PREFIX + ChatColor.GREEN + target + " using every " + ticks + " ticks.");
                break;
            }

            default:
                sender.sendMessage(PREFIX + ChatColor.RED +
                    "Usage: /player <name> use [once|continuous|interval <ticks>]");
        }
    }

    // ── jump ──────────────────────────────────────────────────────────────────
    private void handleJump(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;
        String mode = args.length > 2 ? args[2].toLowerCase() : "once";

        if (mode.equals("once")) {
            // Replaces only the vertical part of the current velocity with 0.42 and keeps
            // horizontal motion; once mode does not check isOnGround, so it also boosts a player
            // already in the air.
            bp.setVelocity(bp.getVelocity().setY(0.42));
            sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " jumped.");
        } else if (mode.equals("continuous")) {
            // Polls every 2 ticks; a run that finds the player airborne does nothing.
            BukkitTask task = new BukkitRunnable() {
                @Override public void run() {
                    Player p = manager.getBukkitPlayer(target);
                    if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                    // Jump as soon as the fake player lands
                    if (p.isOnGround()) {
                        p.setVelocity(p.getVelocity().setY(0.42));
                    }
                }
            }.runTaskTimer(plugin, 0L, 2L);
            manager.setContinuous(target, task);
            sender.sendMessage(PREFIX + ChatColor.GREEN + target + " jumping continuously.");
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /player <name> jump [once|continuous]");
        }
    }

    // ── sprint ────────────────────────────────────────────────────────────────
    private void handleSprint(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;
        // On unless the third word is off in any case: no word, on, or any other word all turn it
        // on.
        boolean val = args.length <= 2 || !args[2].equalsIgnoreCase("off");
        bp.setSprinting(val);
        sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " sprinting: " +
            (val ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
    }

    // ── sneak ─────────────────────────────────────────────────────────────────
    private void handleSneak(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;
        // Same rule as sprint: only off, in any case, clears the flag.
        boolean val = args.length <= 2 || !args[2].equalsIgnoreCase("off");
        bp.setSneaking(val);
        sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " sneaking: " +
            (val ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
    }

    // ── drop ──────────────────────────────────────────────────────────────────
    private void handleDrop(CommandSender sender, String target, boolean all) {
        Player bp = require(sender, target);
        if (bp == null) return;

        if (all) {
            // Each non-empty slot returned by getContents is dropped as its own item entity at the
            // player's position, and clear then empties the inventory; null and air slots are
            // skipped.
            for (ItemStack item : bp.getInventory().getContents()) {
                if (item != null && item.getType() != Material.AIR)
                    bp.getWorld().dropItemNaturally(bp.getLocation(), item);
            }
            bp.getInventory().clear();
            sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " dropped all items.");
        } else {
            // The whole held stack is dropped, not one item, and the hand is then set to air; with
            // an empty hand nothing drops, but the same reply is still sent.
            ItemStack held = bp.getInventory().getItemInMainHand();
            if (held.getType() != Material.AIR) {
                bp.getWorld().dropItemNaturally(bp.getLocation(), held);
                bp.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            }
            sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " dropped held item.");
        }
    }

    // ── look ──────────────────────────────────────────────────────────────────
    private void handleLook(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;

        if (args.length < 3) {
            sender.sendMessage(PREFIX + ChatColor.RED +
                "Usage: look at <x> <y> <z> | look <north|south|east|west|up|down>");
            return;
        }

        // look at <x> <y> <z>
        if (args[2].equalsIgnoreCase("at") && args.length >= 6) {
            try {
                double tx = Double.parseDouble(args[3]);
                double ty = Double.parseDouble(args[4]);
                double tz = Double.parseDouble(args[5]);
                // The direction runs from the eye, not the feet, to the target and is normalised
                // before setDirection derives yaw and pitch: eye at 0 65.6 0 and target 0 65.6 10
                // give (0, 0, 1), which is yaw 0 and pitch 0, the same as look south.
                Vector dir = new Location(bp.getWorld(), tx, ty, tz)
                    .toVector().subtract(bp.getEyeLocation().toVector()).normalize();
                Location loc = bp.getLocation();
                loc.setDirection(dir);
                // Rotation is applied by teleporting the player to its own position with the new
                // yaw and pitch.
                bp.teleport(loc);
                sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " looking at "
                    + args[3] + " " + args[4] + " " + args[5]);
            } catch (NumberFormatException e) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Invalid coordinates.");
            }
            return;
        }

        // look <cardinal>
        Location loc = bp.getLocation();
        // look at with fewer than three coordinates ends up here and is reported as Unknown
        // direction: at. Yaw 0 faces south (+Z), 90 west, 180 north and -90 east; up and down
        // change only the pitch and keep the current yaw.
        switch (args[2].toLowerCase()) {
            case "north": loc.setYaw(180f);  loc.setPitch(0f);   break;
            case "south": loc.setYaw(0f);    loc.setPitch(0f);   break;
            case "east":  loc.setYaw(-90f);  loc.setPitch(0f);   break;
            case "west":  loc.setYaw(90f);   loc.setPitch(0f);   break;
            case "up":    loc.setPitch(-90f);                     break;
            case "down":  loc.setPitch(90f);                      break;
            default:
                sender.sendMessage(PREFIX + ChatColor.RED + "Unknown direction: " + args[2]);
                return;
        }
        bp.teleport(loc);
        sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " looking " + args[2]);
    }

    // ── move ──────────────────────────────────────────────────────────────────
    private void handleMove(CommandSender sender, String target, String[] args) {
        Player bp = require(sender, target);
        if (bp == null) return;

        // Arguments are positional: direction, then speed in blocks per step (default 0.3, and
        // words that are not numbers fall back through safeD), then the flag. The flag is read
        // only from the fifth word, so move forward continuous takes continuous as the speed,
        // falls back to 0.3 and steps once.
        String direction = args.length > 2 ? args[2].toLowerCase() : "forward";
        double speed    = args.length > 3 ? safeD(args[3], 0.3) : 0.3;
        boolean cont    = args.length > 4 && args[4].equalsIgnoreCase("continuous");

        // Validated here so that step can treat every value other than forward, backward and left
        // as right.
        if (!Arrays.asList("forward","backward","left","right").contains(direction)) {
            sender.sendMessage(PREFIX + ChatColor.RED +
                "Usage: move [forward|backward|left|right] [speed] [continuous]");
            return;
        }

        if (cont) {
            // Steps every 2 ticks, so the default 0.3 covers 3 blocks per second (10 steps);
            // direction and speed are fixed when the task is created.
            BukkitTask task = new BukkitRunnable() {
                @Override public void run() {
                    Player p = manager.getBukkitPlayer(target);
                    if (p == null || !manager.isFakePlayer(target)) { cancel(); return; }
                    step(p, direction, speed);
                }
            }.runTaskTimer(plugin, 0L, 2L);
            manager.setContinuous(target, task);
            sender.sendMessage(PREFIX + ChatColor.GREEN + target + " moving " + direction +
                " continuously. /player " + target + " stop to stop.");
        } else {
            step(bp, direction, speed);
            sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " moved " + direction + ".");
        }
    }

    /**
     * Moves by teleporting to the current location plus an offset, not by setting velocity. The
     * view direction is flattened to the horizontal plane and normalised before scaling, so pitch
     * does not shorten the step: at yaw 0 and pitch 45, forward 0.3 moves exactly 0.3 along +Z.
     */
    private void step(Player bp, String direction, double speed) {
        Location loc = bp.getLocation();
        Vector move;
        switch (direction) {
            case "forward":
                move = loc.getDirection().setY(0).normalize().multiply(speed);
                break;
            case "backward":
                // Negating the speed reverses the forward vector; in the same way, a negative
                // speed argument makes forward go backward.
                move = loc.getDirection().setY(0).normalize().multiply(-speed);
                break;
            case "left": {
                Vector f = loc.getDirection().setY(0).normalize();
                // Perpendicular to f in the horizontal plane, with the opposite sign used for
                // "right". For f = (0, 0, 1) and speed 0.3 this gives (0.3, 0, 0).
                move = new Vector(f.getZ(), 0, -f.getX()).multiply(speed);
                break;
            }
            default: { // right
                Vector f = loc.getDirection().setY(0).normalize();
                // Mirror of left: f = (0, 0, 1) and speed 0.3 give (-0.3, 0, 0).
                move = new Vector(-f.getZ(), 0, f.getX()).multiply(speed);
            }
        }
        // Location.add changes loc in place and returns it, so the teleport keeps the current yaw
        // and pitch.
        bp.teleport(loc.add(move));
    }

    // ── swap ──────────────────────────────────────────────────────────────────
    private void handleSwap(CommandSender sender, String target) {
        Player bp = require(sender, target);
        if (bp == null) return;
        // Both hands are read into copies before either is written; otherwise setting the main
        // hand first would lose its item before it reached the off hand.
        ItemStack main = bp.getInventory().getItemInMainHand().clone();
        ItemStack off  = bp.getInventory().getItemInOffHand().clone();
        bp.getInventory().setItemInMainHand(off);
        bp.getInventory().setItemInOffHand(main);
        sender.sendMessage(PREFIX + ChatColor.YELLOW + target + " swapped hand items.");
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    private Player require(CommandSender sender, String target) {
        // Two separate failures: a name the manager does not know, and a known name with no
        // Player. Both send a reply and return null, and every caller returns at once on null.
        if (!manager.isFakePlayer(target)) {
            sender.sendMessage(PREFIX + ChatColor.RED +
                "No fake player '" + target + "'. Use /player " + target + " spawn");
            return null;
        }
        Player bp = manager.getBukkitPlayer(target);
        if (bp == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "'" + target + "' is not currently active.");
            return null;
        }
        return bp;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(PREFIX + ChatColor.YELLOW + "Commands:");
        sender.sendMessage(ChatColor.WHITE + "  /player list");
        sender.sendMessage(ChatColor.WHITE + "  /player <name> spawn [last | at <x> <y> <z>] [facing <yaw> <pitch>] [in <world>]");
        sender.sendMessage(ChatColor.WHITE + "  /player <name> despawn | stop | jump | sprint | sneak | drop | dropall | swap");
        sender.sendMessage(ChatColor.WHITE + "  /player <name> attack | use  [once | continuous [interval] | interval <ticks>]");
        sender.sendMessage(ChatColor.WHITE + "  /player <name> move [forward|backward|left|right] [speed] [continuous]");
        sender.sendMessage(ChatColor.WHITE + "  /player <name> look at <x> <y> <z>  |  look <north|south|east|west|up|down>");
    }

    // ── tab complete ──────────────────────────────────────────────────────────
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Without the permission no suggestions are given, matching the check in onCommand.
        if (!sender.hasPermission("proxylayer.command")) return Collections.emptyList();

        // First word: the active names plus list, in a new list. Suggestions here are not filtered
        // by what has already been typed.
        if (args.length == 1) {
            List<String> list = new ArrayList<>(manager.getNames());
            list.add("list");
            return list;
        }

        // Second word: a fresh copy of ACTIONS.
        if (args.length == 2) return new ArrayList<>(ACTIONS);

        if (args.length == 3) {
            // Third-word options for each action; any action not listed here falls through to the
            // later checks and gets an empty list.
            switch (args[1].toLowerCase()) {
                case "spawn":   return Arrays.asList("last", "at", "facing", "in");
                case "sprint":
                case "sneak":   return Arrays.asList("on", "off");
                case "jump":    return Arrays.asList("once", "continuous");
                case "attack":
                case "use":     return Arrays.asList("once", "continuous", "interval");
                case "move":    return Arrays.asList("forward", "backward", "left", "right");
                case "look":    return Arrays.asList("at", "north", "south", "east", "west", "up", "down");
            }
        }

        // The fifth word of move is where onCommand reads the continuous flag; the fourth word,
        // speed, gets no suggestion.
        if (args.length == 5 && args[1].equalsIgnoreCase("move")) {
            return Arrays.asList("continuous");
        }

        return Collections.emptyList();
    }

    /**
     * Returns def for text that is not an integer; zero and negative values are returned as given
     * and become tick periods.
     */
    private int safe(String s, int def) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; }
    }
    /**
     * Double counterpart of safe; it accepts any form Double.parseDouble allows, such as 1e-1.
     */
    private double safeD(String s, double def) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }
}
