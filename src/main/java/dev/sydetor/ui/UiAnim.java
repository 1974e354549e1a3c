/*
 * Time-based animation values. An instance eases a value toward 1 while its element is hot and back
 * toward 0 otherwise, moving by the wall time since its previous update over the given duration;
 * since gives the linear 0..1 progress of a fixed-length animation started at a moment.
 */
package dev.sydetor.ui;

public final class UiAnim {
    private float value;
    private long last;

    public float update(boolean hot, int durationMillis) {
        long now = System.currentTimeMillis();
        float step = last == 0 ? 0 : (now - last) / (float) Math.max(1, durationMillis);
        last = now;
        value = Math.clamp(value + (hot ? step : -step), 0f, 1f);
        return value * value * (3 - 2 * value);
    }

    public static float since(long startMillis, int durationMillis) {
        return Math.clamp((System.currentTimeMillis() - startMillis) / (float) Math.max(1, durationMillis), 0f, 1f);
    }
}
