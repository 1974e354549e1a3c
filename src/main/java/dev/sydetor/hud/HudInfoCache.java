/*
 * Smooths the sidebar reads behind the info widgets. The server rewrites its sidebar line by line,
 * so a single read can miss money, booster, plot or owner for a moment; each value last seen within
 * KEEP_MILLIS stands in for a missing one, and the widgets do not flicker. Older values are
 * dropped, and clear() forgets everything on a world change.
 */
package dev.sydetor.hud;

import net.minecraft.network.chat.Component;

public final class HudInfoCache {
    private static final long KEEP_MILLIS = 5000;

    /** The last non-null value of one field and when it was read. */
    private static final class Kept<T> {
        T value;
        long seenAt;

        T pick(T fresh, long now) {
            if (fresh != null) { value = fresh; seenAt = now; return fresh; }
            return value != null && now - seenAt <= KEEP_MILLIS ? value : null;
        }
    }

    private Kept<String> money = new Kept<>(), booster = new Kept<>(), plot = new Kept<>(), owner = new Kept<>();
    private Kept<Component> icons = new Kept<>();

    /** The scoreboard lines always come from the fresh read. */
    public HudInfoSource.Snapshot update(HudInfoSource.Snapshot fresh, long now) {
        return new HudInfoSource.Snapshot(money.pick(fresh.money(), now), booster.pick(fresh.booster(), now),
                icons.pick(fresh.boosterIcons(), now), plot.pick(fresh.plot(), now), owner.pick(fresh.plotOwner(), now),
                fresh.scoreboard());
    }

    public void clear() {
        money = new Kept<>(); booster = new Kept<>(); plot = new Kept<>(); owner = new Kept<>();
        icons = new Kept<>();
    }
}
