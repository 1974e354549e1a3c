/*
 * Makes web addresses in chat clickable. Each styled piece of the message is copied with its
 * resolved style, and every address inside a piece becomes its own part whose style also opens
 * the address when clicked. A message without an address is returned as it is.
 */
package dev.sydetor.links;

import java.net.URI;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class ChatLinkifier {
    /**
     * http(s):// or www. addresses; the last character may not be punctuation, so "see
     * www.x.net/a)." links only "www.x.net/a".
     */
    private static final Pattern URL = Pattern.compile("(?i)\\b(?:https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]*[\\w\\-~/#=&%+]");

    private ChatLinkifier() {}

    public static Component linkify(MutableComponent message) {
        if (!URL.matcher(message.getString()).find()) return message;
        MutableComponent out = Component.empty();
        message.visit((style, text) -> {
            var matcher = URL.matcher(text); int at = 0;
            while (matcher.find()) {
                var address = matcher.group();
                // An address that is not a valid URI (e.g. a bad % escape) stays plain text.
                URI uri;
                try { uri = URI.create(address.regionMatches(true, 0, "www.", 0, 4) ? "https://" + address : address); }
                catch (IllegalArgumentException error) { continue; }
                if (matcher.start() > at) out.append(part(text.substring(at, matcher.start()), style));
                out.append(part(address, style.withClickEvent(new ClickEvent.OpenUrl(uri))));
                at = matcher.end();
            }
            if (at < text.length()) out.append(part(text.substring(at), style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    private static Component part(String text, Style style) { return Component.literal(text).copy().setStyle(style); }
}
