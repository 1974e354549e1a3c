/*
 * Builds the immutable list of board anchors, one per category in category order, either from
 * fixed default positions or with saved positions and scales laid over them.
 */
package dev.sydetor.board;

import java.util.ArrayList;
import java.util.List;

public record FunctionBoard(List<BoardAnchor> anchors) {
    public FunctionBoard { anchors = List.copyOf(anchors); }

    public static FunctionBoard configured(List<BoardCategory> categories, FunctionBoardConfig config) {
        config.validateAnchors();
        var anchors = new ArrayList<BoardAnchor>();
        for (var fallback : defaults(categories).anchors()) {
            // Only the first saved layout with a matching id is used, and saved layouts whose id
            // has no category are ignored; icon, label and category always come from the default.
            var saved = config.anchors.stream().filter(a -> a.id.equals(fallback.id())).findFirst().orElse(null);
            anchors.add(saved == null ? fallback : new BoardAnchor(fallback.id(), saved.x, saved.y, fallback.icon(), fallback.label(), fallback.category(), saved.scale));
        }
        return new FunctionBoard(anchors);
    }

    public static FunctionBoard defaults(List<BoardCategory> categories) {
        var anchors = new ArrayList<BoardAnchor>();
        for (var i = 0; i < categories.size(); i++) {
            var category = categories.get(i);
            // Other categories fill a three-column grid by list index: index 4 gives x = .2 + 1 ×
            // .3 = .5 and y = .35 + 1 × .2 = .55.
            var x = switch (category.id()) { case "general" -> .5d; case "home" -> .25d; case "auction" -> .75d; default -> .2d + (i % 3) * .3d; };
            var y = switch (category.id()) { case "general" -> .5d; case "home", "auction" -> .65d; default -> .35d + ((i / 3) % 3) * .2d; };
            anchors.add(new BoardAnchor(category.id(), x, y, category.icon(), category.label(), category, category.id().equals("general") ? 1.35d : 1d));
        }
        return new FunctionBoard(anchors);
    }
}
