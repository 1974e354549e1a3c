/*
 * Scroll state of one chat panel. The offset counts wrapped lines up from the newest, so 0 shows
 * the latest messages, and it always stays within 0..max(0, lineCount - capacity) of the last
 * update, so a panel can never scroll past its oldest line.
 */
package dev.sydetor.hud;

public final class HudChatScroll {
    private int offset, capacity = 1, maximum;

    /** Records the current line count and visible rows and clamps the offset into the new range. */
    public void update(int lineCount, int capacity) {
        this.capacity = capacity;
        maximum = Math.max(0, lineCount - capacity);
        offset = Math.clamp(offset, 0, maximum);
    }

    public int offset() { return offset; }
    public int capacity() { return capacity; }

    /** Positive moves up to older lines, negative back towards the newest. */
    public void scroll(int lines) { offset = (int) Math.clamp((long) offset + lines, 0, maximum); }
}
