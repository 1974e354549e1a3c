/*
 * Tells whether the client is connected to the game server. The accepted address comes from the
 * system property sydetor.server (default mixelpixel.net); the current server's host matches it
 * or any subdomain of it, ignoring case and port.
 */
package dev.sydetor.mixelpixel;

import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class MixelPixelServerDetector {
    private MixelPixelServerDetector() {}

    public static boolean connected(Minecraft client) {
        var server = client.getCurrentServer();
        if (server == null || server.ip == null) return false;
        // "Play.MixelPixel.net:25565" gives the host "play.mixelpixel.net".
        var host = server.ip.strip().toLowerCase(Locale.ROOT).replaceFirst(":\\d*$", "");
        var expected = System.getProperty("sydetor.server", "mixelpixel.net").toLowerCase(Locale.ROOT);
        return host.equals(expected) || host.endsWith("." + expected);
    }
}
