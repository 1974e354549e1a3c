/*
 * Lists the HUD widget kinds, each with a display label. The chat and info checks split them into
 * four chat widgets and three info widgets. SCOREBOARD and MARKET_DEAL belong to neither group.
 */
package dev.sydetor.hud;

public enum HudWidgetType {
    MONEY("Money"),
    BOOSTER("Booster"),
    PLOT("Plot / Area"),
    SCOREBOARD("Mixel HUD"),
    NORMAL_CHAT("Normal Chat"),
    MARKET_CHAT("Market Chat"),
    MSG_CHAT("MSG Chat"),
    SYSTEM_CHAT("System Chat"),
    MARKET_DEAL("Market Deal");

    private final String label;

    HudWidgetType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public boolean chat() {
        return this == NORMAL_CHAT || this == MARKET_CHAT || this == MSG_CHAT || this == SYSTEM_CHAT;
    }

    public boolean info() {
        return this == MONEY || this == BOOSTER || this == PLOT;
    }
}
