/*
 * Validates user-entered prices and home names, fills them into configurable command templates,
 * and sends the result as a server command. Every validation failure is an
 * IllegalArgumentException whose message send passes to notify, which shows it in chat instead of
 * throwing.
 */
package dev.sydetor.board;

import dev.sydetor.hud.HudManager;

import java.math.BigDecimal;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class BoardCommands {
    private BoardCommands() {}

    public static String price(String entered) {
        var value = entered == null ? "" : entered.strip();
        // Up to 18 digits with an optional one- or two-digit fraction after a dot or comma; no
        // sign is accepted, and zero still passes here, so the signum check below rejects it.
        if (!value.matches("[0-9]{1,18}(?:[.,][0-9]{1,2})?")) throw new IllegalArgumentException("Enter a positive price, e.g. 1000 or 1000.50.");
        var price = new BigDecimal(value.replace(',', '.'));
        if (price.signum() <= 0) throw new IllegalArgumentException("Price must be greater than zero.");
        // Trailing zeros are dropped: "1000,50" yields "1000.5" and "1000.00" yields "1000".
        return price.stripTrailingZeros().toPlainString();
    }

    public static String homeName(String entered) {
        var value = entered == null ? "" : entered.strip();
        if (!value.matches("[\\p{L}\\p{N}_-]{1,32}")) throw new IllegalArgumentException("Use 1–32 letters, numbers, underscores or hyphens.");
        return value;
    }

    public static String render(String template, Map<String, String> arguments) {
        if (template == null || template.isBlank()) throw new IllegalArgumentException("Configure this command in Settings → General → Board commands.");
        // Rejects newlines and other control characters anywhere in the template.
        if (template.codePoints().anyMatch(Character::isISOControl)) throw new IllegalArgumentException("Commands must be a single line.");
        // Only one leading slash is removed; a second one is caught by the final check.
        var command = template.strip().replaceFirst("^/", "");
        for (var entry : arguments.entrySet()) {
            var value = switch (entry.getKey()) {
                case "price" -> price(entry.getValue());
                case "name" -> homeName(entry.getValue());
                default -> throw new IllegalArgumentException("Unknown command argument.");
            };
            // The value is validated before this check, so a bad value is reported first; every
            // occurrence of the placeholder is replaced.
            if (!command.contains("{" + entry.getKey() + "}")) throw new IllegalArgumentException("Command format must include {" + entry.getKey() + "}.");
            command = command.replace("{" + entry.getKey() + "}", value);
        }
        // Leftover braces mean an unknown or unfilled placeholder; for example "/sethome {name}"
        // with name "base" becomes "sethome base".
        if (command.isBlank() || command.startsWith("/") || command.contains("{") || command.contains("}") || command.length() > 256) {
            throw new IllegalArgumentException("Check the command format and its placeholders.");
        }
        return command;
    }

    /**
     * Returns false after notifying the user when the template or arguments are invalid or no
     * player connection exists.
     */
    public static boolean send(Minecraft client, String template, Map<String, String> arguments) {
        try {
            var command = render(template, arguments);
            if (client.player == null || client.player.connection == null) throw new IllegalArgumentException("Command unavailable: join a server first.");
            client.player.connection.sendCommand(command);
            return true;
        } catch (IllegalArgumentException error) { notify(client, error.getMessage()); return false; }
    }

    public static void notify(Minecraft client, String text) {
        var message = Component.literal("Mixel Companion: " + text);
        // The message goes to the interactive chat HUD when present and also to vanilla chat,
        // through the player if one exists or the chat overlay otherwise.
        var hud = HudManager.interactiveChat(); if (hud != null) hud.routeMessage(message, false, System.currentTimeMillis());
        if (client.player != null) client.player.sendSystemMessage(message);
        else client.gui.hud.getChat().addClientSystemMessage(message);
    }
}
