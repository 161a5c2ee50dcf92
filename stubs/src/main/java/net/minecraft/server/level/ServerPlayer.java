// Stand-in for the Paper server: a player on the server, and the Player that plug-ins see.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Unlike the server, where a CraftPlayer wraps the internal player, one object serves as both
 * here, so the tests can cast Bukkit.getPlayer to ServerPlayer.
 */
public class ServerPlayer implements Player {

    private static final double EYE_HEIGHT = 1.62;
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    private final MinecraftServer server;
    private final ServerLevel level;
    private final GameProfile gameProfile;
    public ServerGamePacketListenerImpl connection;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean onGround = true;
    private double groundY;
    private boolean sprinting;
    private boolean sneaking;
    private final PlayerInventory inventory = new PlayerInventory();
    private double health = 20;
    private int mainHandSwings;
    private int offHandSwings;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation info) {
        this.server = server;
        this.level = level;
        this.gameProfile = gameProfile;
        this.location = new Location(level.getWorld(), 0, 0, 0);
    }

    public void setPos(double x, double y, double z) {
        location = new Location(location.getWorld(), x, y, z, location.getYaw(), location.getPitch());
    }

    public void setYRot(float yaw) { location.setYaw(yaw); }

    public void setXRot(float pitch) { location.setPitch(pitch); }

    public ServerLevel level() { return level; }

    public GameProfile getGameProfile() { return gameProfile; }

    /** One tick of movement: a player off the ground moves by its velocity, falls, and lands where it left the ground. */
    public void tick() {
        // Only the vertical jump arc is simulated here: no blocks are checked and there is no
        // sideways motion, unlike the server's movement.
        if (onGround) return;
        location.add(new Vector(0, velocity.getY(), 0));
        velocity.setY((velocity.getY() - 0.08) * 0.98);
        if (location.getY() <= groundY) {
            location.add(new Vector(0, groundY - location.getY(), 0));
            velocity.setY(0);
            onGround = true;
        }
    }

    @Override
    public String getName() { return gameProfile.name(); }

    /** Kept, so a test can read it back. */
    @Override
    public void sendMessage(String message) { messages.add(message); }

    public List<String> getMessages() { return messages; }

    /** Only the permissions given with addPermission. */
    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void addPermission(String permission) { permissions.add(permission); }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public Location getEyeLocation() { return location.clone().add(new Vector(0, EYE_HEIGHT, 0)); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public Vector getVelocity() { return velocity.clone(); }

    /** An upward velocity on the ground takes the player off it. */
    @Override
    public void setVelocity(Vector v) {
        velocity = v.clone();
        if (onGround && v.getY() > 0) {
            onGround = false;
            groundY = location.getY();
        }
    }

    @Override
    public boolean isOnGround() { return onGround; }

    @Override
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isSprinting() { return sprinting; }

    @Override
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public boolean isSneaking() { return sneaking; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void swingMainHand() { mainHandSwings++; }

    public int getMainHandSwings() { return mainHandSwings; }

    @Override
    public void swingOffHand() { offHandSwings++; }

    public int getOffHandSwings() { return offHandSwings; }

    public double getHealth() { return health; }

    /**
     * The nearest other online player in this world whose box (0.6 wide, 1.8 tall, standing on its
     * location) the look ray from the eye meets within maxDistance blocks, or null.
     */
    @Override
    public Entity getTargetEntity(int maxDistance) {
        Vector eye = getEyeLocation().toVector();
        Vector look = location.getDirection();
        double[] from = {eye.getX(), eye.getY(), eye.getZ()};
        double[] dir = {look.getX(), look.getY(), look.getZ()};
        ServerPlayer nearest = null;
        double nearestDistance = maxDistance;
        // Only online players are candidates here, while Paper's getTargetEntity can return any
        // entity in sight.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == this || other.getWorld() != getWorld()) continue;
            Location at = other.location;
            double[] low = {at.getX() - HALF_WIDTH, at.getY(), at.getZ() - HALF_WIDTH};
            double[] high = {at.getX() + HALF_WIDTH, at.getY() + HEIGHT, at.getZ() + HALF_WIDTH};
            // The ray is inside the box for distances from enter to leave, on every axis at once.
            double enter = 0;
            double leave = nearestDistance;
            for (int i = 0; i < 3 && enter <= leave; i++) {
                if (dir[i] == 0) {
                    if (from[i] < low[i] || from[i] > high[i]) enter = Double.POSITIVE_INFINITY;
                    continue;
                }
                double a = (low[i] - from[i]) / dir[i];
                double b = (high[i] - from[i]) / dir[i];
                enter = Math.max(enter, Math.min(a, b));
                leave = Math.min(leave, Math.max(a, b));
            }
            if (enter <= leave) {
                nearest = other;
                nearestDistance = enter;
            }
        }
        return nearest;
    }

    /** Takes 1 health from a living player; at 0 it dies. */
    @Override
    public void attack(Entity target) {
        // Every hit takes exactly 1 health whatever is held, unlike a real attack, which deals
        // damage from the attacker's attack damage.
        if (target instanceof ServerPlayer victim && victim.health > 0 && --victim.health == 0) {
            PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.getName() + " was slain by " + getName());
            Bukkit.getPluginManager().callEvent(event);
            if (event.getDeathMessage() != null) System.out.println(event.getDeathMessage());
        }
    }
}
