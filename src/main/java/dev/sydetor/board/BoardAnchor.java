/*
 * A category's place on the board: x and y are fractions of the viewport and scale sizes the
 * anchor and its rings. menu builds the root ring of the category's actions around it.
 */
package dev.sydetor.board;

public record BoardAnchor(String id, double x, double y, String icon, String label, BoardCategory category, double scale) {
    /**
     * A full ring from radius 34 to 98 (scaled), clear of the 23 px anchor and ending inside the
     * 104 where the first submenu starts; entry 0 sits straight up and the rest follow clockwise.
     */
    public RadialMenu menu(double width, double height) {
        var actions = category.actions(); var sweep = 2 * Math.PI / actions.size();
        return new RadialMenu(x * width, y * height, 34d * scale, 98d * scale, -Math.PI / 2d - sweep / 2d, 2 * Math.PI, actions);
    }
}
