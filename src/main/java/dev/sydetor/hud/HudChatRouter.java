/*
 * Sorts incoming chat into categories, keeps a bounded history for each chat category, and routes
 * each category to a visible chat panel. classify() picks a category from the plain text, add()
 * appends linkified lines, and panelMessages() merges every category routed to one panel in
 * arrival order. A revision counter rises on each add, visibility change and clear, and panel
 * layouts compare it to decide when to rewrap.
 */
package dev.sydetor.hud;

import dev.sydetor.links.ChatLinkifier;
import dev.sydetor.market.MarketText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

public final class HudChatRouter {
    private static final int HISTORY_LIMIT = 2000;
    /**
     * revision marks cached layouts as stale. sequence gives each stored line an arrival number
     * that runs across all categories.
     */
    private long revision;
    private long sequence;
    public record Line(Component text, long receivedAt, long sequence) {}
    private Set<HudWidgetType> visiblePanels = Set.of();
    private static final Pattern PRIVATE = Pattern.compile(
            "(?ius)^\\s*\\[(?:msg|pm|privat|private)\\]\\s*.+$");
    private static final Pattern MARKET = Pattern.compile(
            "(?ius)^\\s*\\[(?:markt|market|handel|auction|auktion)\\]\\s*.+$");
    private static final Pattern CLEARLAG = Pattern.compile(
            "(?iu)^\\s*[^\\p{L}\\p{N}]{0,4}clearlag(?:\\b|[^\\p{L}\\p{N}])");
    private static final Pattern PLAYER = Pattern.compile(
            "(?us)^\\s*(?:\\[[^\\p{L}\\p{N}\\]\\r\\n]{1,5}\\]\\s*)?" +
            "[^\\p{L}\\p{N}\\[\\]]*[A-Za-z0-9_]{3,16}\\s*[>»]\\s*(\\S.*)$");
    private static final Pattern PLOT_WARP = Pattern.compile(
            "(?iu)(?:^|\\s)/p\\s+warp\\s+[A-Za-z0-9_]{3,16}(?:\\b|\\s|\\.)");
    private static final Pattern SALE_WORD = Pattern.compile(
            "(?iu)\\b(?:shop|kartenshop|angebote?|günstig\\p{L}*|verkauf\\p{L}*|kauf\\p{L}*|preise?)\\b");
    private final Map<HudWidgetType, Deque<Line>> messages =
            new EnumMap<>(HudWidgetType.class);

    public HudChatRouter() {
        for (HudWidgetType type : HudWidgetType.values()) {
            if (type.chat()) messages.put(type, new ArrayDeque<>());
        }
    }

    /**
     * Checks run in a fixed order: clearlag notices first, then msg-style and market-style bracket
     * prefixes, then a player line of the form name > text or name » text. A player line that
     * offers a /p warp name together with a sale word, such as Steve » /p warp Steve shop, goes to
     * market chat. A line that fits no pattern is normal chat if it is a signed player message,
     * otherwise system chat.
     */
    public static HudWidgetType classify(String message, boolean signedPlayerMessage) {
        String plain = MarketText.plain(message == null ? "" : message);
        if (CLEARLAG.matcher(plain).find()) return HudWidgetType.SYSTEM_CHAT;
        if (PRIVATE.matcher(plain).matches()) return HudWidgetType.MSG_CHAT;
        if (MARKET.matcher(plain).matches()) return HudWidgetType.MARKET_CHAT;

        Matcher player = PLAYER.matcher(plain);
        if (player.matches()) {
            String content = player.group(1);
            if (PLOT_WARP.matcher(content).find() && SALE_WORD.matcher(content).find()) {
                return HudWidgetType.MARKET_CHAT;
            }
            return HudWidgetType.NORMAL_CHAT;
        }
        return signedPlayerMessage ? HudWidgetType.NORMAL_CHAT : HudWidgetType.SYSTEM_CHAT;
    }

    /**
     * When a category's own panel is hidden, it falls back to normal, system, market, then private
     * chat, in that order. Null means no chat panel is visible.
     */
    public static HudWidgetType targetFor(HudWidgetType category, Set<HudWidgetType> visible) {
        if (visible.contains(category)) return category;
        if (visible.contains(HudWidgetType.NORMAL_CHAT)) return HudWidgetType.NORMAL_CHAT;
        if (visible.contains(HudWidgetType.SYSTEM_CHAT)) return HudWidgetType.SYSTEM_CHAT;
        if (visible.contains(HudWidgetType.MARKET_CHAT)) return HudWidgetType.MARKET_CHAT;
        if (visible.contains(HudWidgetType.MSG_CHAT)) return HudWidgetType.MSG_CHAT;
        return null;
    }

    public void add(HudWidgetType type, String message, long receivedAt) {
        if (message != null) add(type, Component.literal(message), receivedAt);
    }

    /**
     * Only chat types have a deque, so other types are dropped, as are blank messages. The copy is
     * linkified, the oldest lines are discarded once there are more than 2000, and the revision
     * bump tells panels to rewrap.
     */
    public void add(HudWidgetType type, Component message, long receivedAt) {
        Deque<Line> lines = messages.get(type);
        if (lines == null || message == null || message.getString().isBlank()) return;
        lines.addLast(new Line(ChatLinkifier.linkify(message.copy()), receivedAt, ++sequence));
        while (lines.size() > HISTORY_LIMIT) lines.removeFirst();
        revision++;
    }

    public List<Line> recent(HudWidgetType type) {
        return messages.containsKey(type) ? List.copyOf(messages.get(type)) : List.of();
    }

    /**
     * Changing visibility reroutes categories, so the revision bump makes panels rebuild even when
     * no message has arrived.
     */
    public void setVisiblePanels(Set<HudWidgetType> visible) {
        if (visiblePanels.equals(visible)) return;
        visiblePanels = Set.copyOf(visible);
        revision++;
    }

    public long revision() {
        return revision;
    }

    /**
     * Sorting by sequence interleaves lines from several categories in the order they arrived.
     */
    public List<Line> panelMessages(HudWidgetType panel) {
        List<Line> combined = new ArrayList<>();
        messages.forEach((category, lines) -> {
            if (targetFor(category, visiblePanels) == panel) combined.addAll(lines);
        });
        combined.sort(Comparator.comparingLong(Line::sequence));
        return List.copyOf(combined);
    }

    public void clear() {
        messages.values().forEach(Collection::clear);
        revision++;
    }
}
