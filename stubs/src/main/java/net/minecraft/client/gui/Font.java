// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 pixels wide and a line is 9 high. */
public final class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : (int) text.codePoints().count() * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((position, style, codePoint) -> { count[0]++; return true; });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) {
        int fit = Math.max(0, width / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** Wraps styled text into lines no wider than width, breaking after spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        List<Style> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(codePoint -> { styles.add(style); codePoints.add(codePoint); });
            return java.util.Optional.empty();
        }, Style.EMPTY);
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < codePoints.size()) {
            int end = start, lastSpace = -1;
            while (end < codePoints.size() && end - start < perLine && codePoints.get(end) != '\n') {
                if (codePoints.get(end) == ' ') lastSpace = end;
                end++;
            }
            if (end < codePoints.size() && codePoints.get(end) != '\n' && lastSpace > start) end = lastSpace + 1;
            lines.add(sequence(styles.subList(start, end), codePoints.subList(start, end)));
            start = end < codePoints.size() && codePoints.get(end) == '\n' ? end + 1 : end;
        }
        if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }

    private static FormattedCharSequence sequence(List<Style> styles, List<Integer> codePoints) {
        List<Style> lineStyles = List.copyOf(styles);
        List<Integer> lineCodePoints = List.copyOf(codePoints);
        return sink -> {
            for (int i = 0; i < lineCodePoints.size(); i++) if (!sink.accept(i, lineStyles.get(i), lineCodePoints.get(i))) return false;
            return true;
        };
    }
}
