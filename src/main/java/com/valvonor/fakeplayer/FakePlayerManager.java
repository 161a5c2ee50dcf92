/*
 * Creates and tracks server-side player entities that have no real client, building the server's
 * internal objects through reflection, and keeps their positions in fakeplayers.yml in the plugin
 * data folder. spawnFakePlayer assembles a profile, a player, a connection backed by an in-memory
 * Netty channel and a game listener, then places the player on the server; a name enters the
 * shared maps only after all of that succeeds. Despawn, death handling and shutdown take a name
 * out of those maps, cancel its repeating task and disconnect the entity. Positions are written
 * under fakeplayers.<name> and read back by loadAndRespawn, which skips entries whose world is not
 * loaded.
 */
package com.valvonor.fakeplayer;

import com.valvonor.ValvoNor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class FakePlayerManager {

    private final ValvoNor plugin;
    /**
     * Maps each fake name to its internal player object; its key set decides whether a name counts
     * as a fake player, and the death handler replaces the value when respawn returns a new
     * object.
     */
    private final Map<String, Object> fakeNmsPlayers = new LinkedHashMap<>();
    /**
     * At most one repeating task per name, cancelled on despawn, death and shutdown.
     */
    private final Map<String, BukkitTask> continuousTasks = new HashMap<>();
    /**
     * Copy of the spawn location, used as the saved position when the live entity cannot be found.
     */
    private final Map<String, Location> spawnLocations = new HashMap<>();

    public FakePlayerManager(ValvoNor plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────── Data ────────────────────────

    private File getDataFile() {
        return new File(plugin.getDataFolder(), "fakeplayers.yml");
    }

    /**
     * Rebuilds the file from an empty configuration, so only names tracked right now survive a
     * call; entries left by earlier despawns are dropped.
     */
    public void saveAll() {
        YamlConfiguration c = new YamlConfiguration();
        for (String name : fakeNmsPlayers.keySet()) {
            Location loc = null;
            Player bp = getBukkitPlayer(name);
            if (bp != null) loc = bp.getLocation();
            // Falls back to the spawn location when no online player of that name exists.
            if (loc == null) loc = spawnLocations.get(name);
            // Names with no usable world are left out of the file rather than written partially.
            if (loc == null || loc.getWorld() == null) continue;
            String p = "fakeplayers." + name;
            c.set(p + ".world", loc.getWorld().getName());
            c.set(p + ".x", loc.getX());
            c.set(p + ".y", loc.getY());
            c.set(p + ".z", loc.getZ());
            c.set(p + ".yaw", (double) loc.getYaw());
            c.set(p + ".pitch", (double) loc.getPitch());
        }
        try {
            plugin.getDataFolder().mkdirs();
            c.save(getDataFile());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save fake player data: " + e.getMessage());
        }
    }

    /**
     * Spawns every saved name not already tracked; entries whose world is missing or whose spawn
     * fails are skipped, and only successful spawns count toward the summary line.
     */
    public void loadAndRespawn() {
        File f = getDataFile();
        if (!f.exists()) return;
        YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
        if (!c.isConfigurationSection("fakeplayers")) return;
        int count = 0;
        for (String name : c.getConfigurationSection("fakeplayers").getKeys(false)) {
            if (fakeNmsPlayers.containsKey(name)) continue;
            Location loc = readLocation(c, name);
            if (loc == null) continue;
            if (spawnFakePlayer(name, loc)) {
                count++;
                plugin.getLogger().info("Auto-respawned '" + name + "' at last position.");
            }
        }
        if (count > 0) plugin.getLogger().info("Restored " + count + " fake player(s).");
    }

    /**
     * Reads the file fresh on each call, so it sees positions written by saveOne since startup;
     * returns null if the file or entry is absent.
     */
    public Location getSavedLocation(String name) {
        File f = getDataFile();
        if (!f.exists()) return null;
        YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
        return readLocation(c, name);
    }

    /**
     * Presence of the world key marks a valid entry; coordinates and angles missing from the file
     * read as 0.
     */
    private Location readLocation(YamlConfiguration c, String name) {
        String p = "fakeplayers." + name;
        if (!c.isSet(p + ".world")) return null;
        // A world name that does not resolve to a loaded world makes the whole entry unusable and
        // yields null.
        World w = Bukkit.getWorld(c.getString(p + ".world", "world"));
        if (w == null) return null;
        return new Location(w,
                c.getDouble(p + ".x"), c.getDouble(p + ".y"), c.getDouble(p + ".z"),
                (float) c.getDouble(p + ".yaw"), (float) c.getDouble(p + ".pitch"));
    }

    /**
     * Edits one entry in the existing file instead of rebuilding it, leaving other names'
     * positions intact.
     */
    private void saveOne(String name, Location loc) {
        File f = getDataFile();
        YamlConfiguration c = f.exists() ? YamlConfiguration.loadConfiguration(f) : new YamlConfiguration();
        if (loc != null && loc.getWorld() != null) {
            String p = "fakeplayers." + name;
            c.set(p + ".world", loc.getWorld().getName());
            c.set(p + ".x", loc.getX());
            c.set(p + ".y", loc.getY());
            c.set(p + ".z", loc.getZ());
            c.set(p + ".yaw", (double) loc.getYaw());
            c.set(p + ".pitch", (double) loc.getPitch());
        } else {
            // A null location or world deletes the entry, so that name is not respawned on the
            // next load.
            c.set("fakeplayers." + name, null);
        }
        try {
            plugin.getDataFolder().mkdirs();
            c.save(f);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save: " + e.getMessage());
        }
    }

    // ──────────────────────── Spawn ────────────────────────

    public boolean spawnFakePlayer(String name, Location location) {
        // Returns false for a name already tracked, and also when any reflective step below
        // throws.
        if (fakeNmsPlayers.containsKey(name)) return false;
        try {
            // Get server + level
            Object minecraftServer = getCraftClass("CraftServer").getMethod("getServer").invoke(Bukkit.getServer());
            Object serverLevel = getCraftClass("CraftWorld").getMethod("getHandle").invoke(location.getWorld());

            // A name-based UUID is the same for the same name every time, so a player restored
            // after a restart keeps its identity.
            UUID uuid = UUID.nameUUIDFromBytes(("FakePlayer:" + name).getBytes());

            // GameProfile
            Class<?> profileC = Class.forName("com.mojang.authlib.GameProfile");
            Object gp = profileC.getConstructor(UUID.class, String.class).newInstance(uuid, name);

            // ClientInformation
            Class<?> ciC = getNmsClass("server.level.ClientInformation");
            Object ci = ciC.getMethod("createDefault").invoke(null);

            // ServerPlayer(server, level, gameProfile, clientInfo)
            Class<?> spC = getNmsClass("server.level.ServerPlayer");
            Class<?> msC = getNmsClass("server.MinecraftServer");
            Class<?> slC = getNmsClass("server.level.ServerLevel");
            Object player = spC.getConstructor(msC, slC, profileC, ciC)
                    .newInstance(minecraftServer, serverLevel, gp, ci);

            // Set position and rotation
            spC.getMethod("setPos", double.class, double.class, double.class)
               .invoke(player, location.getX(), location.getY(), location.getZ());
            // Rotation setters are optional: if the method cannot be found, the angle is simply
            // not applied.
            Method setYRot = getMethod(spC, "setYRot", float.class);
            if (setYRot != null) setYRot.invoke(player, location.getYaw());
            Method setXRot = getMethod(spC, "setXRot", float.class);
            if (setXRot != null) setXRot.invoke(player, location.getPitch());

            // Connection with EmbeddedChannel
            Class<?> pfC = Class.forName("net.minecraft.network.protocol.PacketFlow");
            // The connection is created as serverbound, the direction of a connection the server
            // receives.
            Object sbFlow = Enum.valueOf((Class<Enum>) pfC, "SERVERBOUND");
            Class<?> connC = Class.forName("net.minecraft.network.Connection");
            Object connection = connC.getConstructor(pfC).newInstance(sbFlow);

            // Set fake address
            try {
                Field af = connC.getDeclaredField("address");
                af.setAccessible(true);
                // Gives the connection a loopback address with port 0; any failure here is ignored
                // and spawning continues.
                af.set(connection, new InetSocketAddress("localhost", 0));
            } catch (Exception ignored) { /* field may not exist in this version */ }

            // Inject EmbeddedChannel
            injectEmbeddedChannel(connection, connC);

            // CommonListenerCookie.createInitial(gameProfile, transfer)
            Class<?> cookieC = getNmsClass("server.network.CommonListenerCookie");
            Object cookie = cookieC.getMethod("createInitial", profileC, boolean.class)
                    .invoke(null, gp, false);

            // ServerGamePacketListenerImpl
            Class<?> impC = getNmsClass("server.network.ServerGamePacketListenerImpl");
            Object listener = impC.getConstructor(msC, connC, spC, cookieC)
                    .newInstance(minecraftServer, connection, player, cookie);
            // Assign the listener to the player's connection field via reflection
            Field cf = spC.getDeclaredField("connection");
            cf.setAccessible(true);
            cf.set(player, listener);

            // PlayerList.placeNewPlayer(connection, player, cookie)
            Class<?> plC = getNmsClass("server.players.PlayerList");
            Object pl = msC.getMethod("getPlayerList").invoke(minecraftServer);
            plC.getMethod("placeNewPlayer", connC, spC, cookieC).invoke(pl, connection, player, cookie);

            // Maps are updated last, so a failure in any earlier step leaves no partial entry
            // behind.
            fakeNmsPlayers.put(name, player);
            spawnLocations.put(name, location.clone());
            return true;
        } catch (Exception e) {
            // Reflective calls wrap the real error in InvocationTargetException, so its cause
            // carries the meaningful message.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            plugin.getLogger().warning("Failed to spawn '" + name + "': "
                    + e.getClass().getSimpleName() + ": " + cause.getMessage());
            cause.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the connection's channel with a handler-free EmbeddedChannel so the connection has
     * a Netty channel without any socket; failures only log a warning.
     */
    private void injectEmbeddedChannel(Object connection, Class<?> connC) {
        try {
            Class<?> chC = Class.forName("io.netty.channel.Channel");
            Class<?> ecC = Class.forName("io.netty.channel.embedded.EmbeddedChannel");
            // An empty ChannelHandler array matches the constructor's varargs parameter.
            Object empty = Array.newInstance(Class.forName("io.netty.channel.ChannelHandler"), 0);
            Object ch = ecC.getConstructor(empty.getClass()).newInstance(empty);

            // Find the channel field
            Field ef = null;
            // Tries a fixed list of field names in order and takes the first that exists and has a
            // Channel-compatible type; missing names are skipped.
            for (String n : new String[]{"channel", "k", "h", "f", "i", "j"}) {
                try {
                    Field f = connC.getDeclaredField(n);
                    if (chC.isAssignableFrom(f.getType())) { ef = f; break; }
                } catch (NoSuchFieldException ignored) {}
            }
            // Fallback scans every declared field and takes the first one typed as a Channel.
            if (ef == null) {
                for (Field f : connC.getDeclaredFields()) {
                    if (chC.isAssignableFrom(f.getType())) { ef = f; break; }
                }
            }
            // If no matching field exists, nothing is set and no warning is logged.
            if (ef != null) {
                ef.setAccessible(true);
                ef.set(connection, ch);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not inject EmbeddedChannel: " + e.getMessage());
        }
    }

    // ──────────────────────── Despawn ────────────────────────

    public boolean despawnFakePlayer(String name) {
        // Position is captured before the entry is removed, preferring the live entity's location
        // over the spawn location.
        Location loc = null;
        Player bp = getBukkitPlayer(name);
        if (bp != null) loc = bp.getLocation();
        if (loc == null) loc = spawnLocations.get(name);
        Object nms = fakeNmsPlayers.remove(name);
        // An unknown name returns false with no maps touched and the file unchanged.
        if (nms == null) return false;
        cancelContinuous(name);
        spawnLocations.remove(name);
        // Stores the last position so the name is restored by the next loadAndRespawn; a null
        // location removes the entry instead.
        saveOne(name, loc);
        try {
            Class<?> spC = getNmsClass("server.level.ServerPlayer");
            Field cf = spC.getDeclaredField("connection");
            cf.setAccessible(true);
            Object conn = cf.get(nms);
            if (conn != null) {
                Class<?> compC = Class.forName("net.minecraft.network.chat.Component");
                Object msg = compC.getMethod("literal", String.class).invoke(null, "Fake player despawned");
                conn.getClass().getMethod("disconnect", compC).invoke(conn, msg);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error disconnecting: " + e.getMessage());
        }
        return true;
    }

    /**
     * Kill and despawn behave identically, including saving the last position.
     */
    public boolean killFakePlayer(String name) { return despawnFakePlayer(name); }

    // ──────────────────────── Shutdown ────────────────────────

    public void killAll() {
        // Saving must come first, because saveAll iterates fakeNmsPlayers and would find nothing
        // once entries are removed.
        saveAll();
        // Iterates over a copy of the keys since the loop removes from the map it would otherwise
        // be walking.
        for (String name : new ArrayList<>(fakeNmsPlayers.keySet())) {
            Object nms = fakeNmsPlayers.remove(name);
            cancelContinuous(name);
            spawnLocations.remove(name);
            try {
                Class<?> spC = getNmsClass("server.level.ServerPlayer");
                Field cf = spC.getDeclaredField("connection");
                cf.setAccessible(true);
                Object conn = cf.get(nms);
                if (conn != null) {
                    Class<?> compC = Class.forName("net.minecraft.network.chat.Component");
                    Object msg = compC.getMethod("literal", String.class).invoke(null, "Server shutting down");
                    conn.getClass().getMethod("disconnect", compC).invoke(conn, msg);
                }
            } catch (Exception ignored) {}
        }
    }

    // ──────────────────────── Death ────────────────────────

    public void handleFakePlayerDeath(String name) {
        // The repeating task stops at once; respawn itself is deferred by 2 ticks.
        cancelContinuous(name);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If the name was despawned during the delay, nothing is done.
            if (!fakeNmsPlayers.containsKey(name)) return;
            boolean respawned = false;
            try {
                Object nms = fakeNmsPlayers.get(name);
                Class<?> spC = getNmsClass("server.level.ServerPlayer");
                Class<?> msC = getNmsClass("server.MinecraftServer");
                // Find server field by type
                Field sf = null;
                // Takes the first declared field whose type is the server class, since the server
                // is reached through the dead player object here.
                for (Field f : spC.getDeclaredFields()) {
                    if (msC.isAssignableFrom(f.getType())) { sf = f; break; }
                }
                if (sf != null) {
                    sf.setAccessible(true);
                    Object srv = sf.get(nms);
                    Class<?> plC = getNmsClass("server.players.PlayerList");
                    Object pl = msC.getMethod("getPlayerList").invoke(srv);
                    // Picks a respawn with two parameters whose first is ServerPlayer, passing
                    // false as the second. If none is found, respawned stays false and the player
                    // is disconnected and dropped.
                    for (Method m : plC.getMethods()) {
                        if (m.getName().equals("respawn") && m.getParameterCount() == 2
                                && m.getParameterTypes()[0] == spC) {
                            Object nrp = m.invoke(pl, nms, false);
                            // respawn may hand back a new player object; storing it keeps later
                            // despawns acting on the live entity, while a null result leaves the
                            // old one in place.
                            if (nrp != null) fakeNmsPlayers.put(name, nrp);
                            respawned = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to respawn '" + name + "': " + e.getMessage());
            }
            if (!respawned) {
                Object nms = fakeNmsPlayers.remove(name);
                spawnLocations.remove(name);
                // The dead player is disconnected too, so it does not stay online under a name
                // that is no longer known.
                try {
                    Field cf = getNmsClass("server.level.ServerPlayer").getDeclaredField("connection");
                    cf.setAccessible(true);
                    Object conn = cf.get(nms);
                    if (conn != null) {
                        Class<?> compC = Class.forName("net.minecraft.network.chat.Component");
                        Object msg = compC.getMethod("literal", String.class).invoke(null, "Fake player removed after death");
                        conn.getClass().getMethod("disconnect", compC).invoke(conn, msg);
                    }
                } catch (Exception ignored) {}
                plugin.getLogger().info("Fake player '" + name + "' removed after death.");
            }
        }, 2L);
    }

    // ──────────────────────── Continuous tasks ────────────────────────

    public void setContinuous(String name, BukkitTask task) { cancelContinuous(name); continuousTasks.put(name, task); }
    /**
     * Does nothing when no task is registered; setContinuous relies on this to replace a previous
     * task, and errors from cancel are ignored.
     */
    public void cancelContinuous(String name) {
        BukkitTask t = continuousTasks.remove(name);
        if (t != null) try { t.cancel(); } catch (Exception ignored) {}
    }

    // ──────────────────────── Queries ────────────────────────

    public boolean isFakePlayer(String n) { return fakeNmsPlayers.containsKey(n); }
    /**
     * Read-only view backed by the live map, so it changes as players spawn and despawn.
     */
    public Set<String> getNames() { return Collections.unmodifiableSet(fakeNmsPlayers.keySet()); }
    /**
     * Looks up any online player of that name through Bukkit, not through this manager's map.
     */
    public Player getBukkitPlayer(String n) { return Bukkit.getPlayer(n); }
    public Object getNmsPlayer(String n) { return fakeNmsPlayers.get(n); }

    // ──────────────────────── Helpers ────────────────────────

    private static String getCraftVersion() {
        // Reads the fourth dot-separated segment of the server's package: org.bukkit.craftbukkit
        // has only three, so the result is empty and getCraftClass builds names like
        // org.bukkit.craftbukkit.CraftServer.
        String[] p = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
        return p.length >= 4 ? p[3] : "";
    }
    private static Class<?> getCraftClass(String n) throws ClassNotFoundException {
        String v = getCraftVersion();
        return Class.forName(v.isEmpty() ? "org.bukkit.craftbukkit." + n : "org.bukkit.craftbukkit." + v + "." + n);
    }
    private static Class<?> getNmsClass(String path) throws ClassNotFoundException {
        return Class.forName("net.minecraft." + path);
    }
    /**
     * Returns null instead of throwing, so callers can skip methods that are absent.
     */
    private static Method getMethod(Class<?> c, String n, Class<?>... params) {
        try { return c.getMethod(n, params); } catch (NoSuchMethodException e) { return null; }
    }
}
