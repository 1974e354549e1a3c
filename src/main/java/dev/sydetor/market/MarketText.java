/*
 * Plain text for market and chat matching: drops § formatting codes (including the §x hex
 * colour form), invisible characters and the whitespace around the text.
 */
package dev.sydetor.market;

import java.util.regex.Pattern;

public final class MarketText {
    private static final Pattern CODES = Pattern.compile("(?i)§x(§[0-9a-f]){6}|§[0-9a-fk-or]?");
    private static final Pattern INVISIBLE = Pattern.compile("[\\p{Cc}\\p{Cf}&&[^\\n]]");

    private MarketText() {}

    public static String plain(String text) {
        if (text == null) return "";
        String plain = INVISIBLE.matcher(CODES.matcher(text).replaceAll("")).replaceAll("");
        return plain.replace('\u00a0', ' ').strip();
    }
}
