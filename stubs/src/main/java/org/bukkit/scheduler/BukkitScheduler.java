// Stand-in for the Paper server: runs tasks on ticks; the console start ticks 20 times a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** A delay below 1 runs on the next tick. */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    /** A period below 1 repeats every tick. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + Math.max(delay, 1), period);
        tasks.add(t);
        return t;
    }

    /** One server tick: each task that is due runs, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextRun > currentTick) continue;
            if (t.period > 0) t.nextRun += t.period;
            else t.cancel();
            t.runnable.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
