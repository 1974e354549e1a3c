/*
 * The board's saved settings in function-board.json: anchor positions, the five server command
 * templates the board's actions send, and the favourite homes in display order. Fields are public
 * and edited by the settings screens, which save the whole config after each change.
 */
package dev.sydetor.board;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FunctionBoardConfig {
    private static final String FILE = "function-board.json";
    public List<BoardAnchorLayout> anchors = BoardAnchorLayout.defaults();
    /**
     * Templates for BoardCommands.render; the own-listings command differs between servers, so it
     * starts blank and must be set by the player.
     */
    public String viewHomesCommand = "/homes", setHomeCommand = "/sethome {name}", createAuctionCommand = "/ah sell {price}", viewOwnListingsCommand = "", visitHomeCommand = "/home {name}";
    /**
     * The list order is the display order.
     */
    public List<Favourite> favourites = new ArrayList<>();

    /**
     * A saved home shown on the board: displayName is the label, homeName the argument of the
     * visit command; a null icon shows the default star.
     */
    public static final class Favourite {
        public String id, displayName, homeName, icon;
    }

    public static FunctionBoardConfig load(JsonStorage storage) { return storage.load(FILE, FunctionBoardConfig.class, FunctionBoardConfig::new); }
    public void save(JsonStorage storage) { storage.save(FILE, storage.encode(this)); }

    /**
     * Restores the defaults when the list is missing, drops entries without an id and clamps the
     * rest; ids without an entry keep their built-in position.
     */
    public void validateAnchors() {
        if (anchors == null) anchors = BoardAnchorLayout.defaults();
        anchors.removeIf(anchor -> anchor == null || anchor.id == null);
        anchors.forEach(BoardAnchorLayout::validate);
    }

    public List<Favourite> ordered() { return List.copyOf(favourites); }

    /**
     * Swaps the favourite with its neighbour, -1 towards the front and +1 towards the end; at
     * either end of the list, or for an unknown id, nothing changes.
     */
    public void move(String id, int direction) {
        var from = -1;
        for (var i = 0; i < favourites.size(); i++) if (favourites.get(i).id.equals(id)) from = i;
        var to = from + direction;
        if (from >= 0 && to >= 0 && to < favourites.size()) Collections.swap(favourites, from, to);
    }

    public Favourite add(String displayName, String homeName) {
        var favourite = new Favourite();
        favourite.id = UUID.randomUUID().toString(); favourite.displayName = displayName; favourite.homeName = homeName;
        favourites.add(favourite);
        return favourite;
    }
}
