// Stand-in for the Paper server: a position with facing in a world.
package org.bukkit;

import org.bukkit.util.Vector;

/** Yaw 0 faces +Z (south), 90 west, 180 north, -90 east; pitch -90 is up, 90 down. */
public class Location {

    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public Vector toVector() { return new Vector(x, y, z); }

    public Location add(Vector v) {
        x += v.getX();
        y += v.getY();
        z += v.getZ();
        return this;
    }

    /** The unit vector the yaw and pitch face. */
    public Vector getDirection() {
        double yawR = Math.toRadians(yaw);
        double pitchR = Math.toRadians(pitch);
        return new Vector(-Math.cos(pitchR) * Math.sin(yawR), -Math.sin(pitchR),
                Math.cos(pitchR) * Math.cos(yawR));
    }

    /** Sets yaw and pitch to face along v; straight up or down keeps the yaw. */
    public Location setDirection(Vector v) {
        double flat = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        if (flat == 0) {
            pitch = v.getY() > 0 ? -90f : 90f;
            return this;
        }
        yaw = (float) Math.toDegrees(Math.atan2(-v.getX(), v.getZ()));
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / flat));
        return this;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
}
