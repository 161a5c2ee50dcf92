// Stand-in for the Paper server: the server, and its console start (main).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer implements Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final MinecraftServer minecraftServer = new MinecraftServer();
    /**
     * Two fixed worlds, whereas the real server loads its worlds from its folder.
     */
    private final List<World> worlds = List.of(new CraftWorld("world"), new CraftWorld("world_nether"));
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** A server whose plug-ins keep their data in folder/plugins; it becomes Bukkit's server. */
    public CraftServer(File folder) {
        pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
        // Players move first in each tick: one that jumped rises and falls back.
        scheduler.runTaskTimer(null,
                () -> minecraftServer.getPlayerList().getPlayers().forEach(ServerPlayer::tick), 1, 1);
    }

    public MinecraftServer getServer() { return minecraftServer; }

    /** Loads the plug-in that the class loader's plugin.yml names, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        // Each plug-in is enabled as soon as it is loaded, while the real server loads every
        // plug-in before enabling any.
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugins() {
        // Plug-ins are disabled in load order; Bukkit disables them in reverse order.
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public List<World> getWorlds() { return worlds; }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) { return minecraftServer.getPlayerList().getPlayer(name); }

    /** Runs "label args..." through the plug-in command of that label; false when there is none. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return false;
    }

    /**
     * Loads and enables plugins/*.jar in the working folder, then ticks 20 times a second and
     * runs the lines typed at the console as commands; stop, or the end of input, disables the
     * plug-ins and exits.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        CraftServer server = new CraftServer(new File("."));
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    CraftServer.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server, as below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        CommandSender console = new CommandSender() {
            @Override public String getName() { return "CONSOLE"; }
            @Override public void sendMessage(String message) { System.out.println(ChatColor.stripColor(message)); }
            @Override public boolean hasPermission(String permission) { return true; }
        };
        System.out.println("Done. Type a command, or stop.");
        while (true) {
            try {
                server.scheduler.tick();
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.trim().equals("stop")) {
                        server.disablePlugins();
                        System.exit(0);
                    }
                    if (!line.isBlank() && !server.dispatchCommand(console, line)) {
                        console.sendMessage("Unknown command: " + line.trim());
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // A fixed 50 ms sleep after each tick, so ticks fall below 20 a second when a tick
            // takes time; the real server subtracts the time the tick took.
            Thread.sleep(50);
        }
    }
}
