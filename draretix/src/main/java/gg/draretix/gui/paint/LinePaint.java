/*
 * Draws a straight line from the press point to the current point, using the tool's color and
 * stroke width.
 */
package gg.draretix.gui.paint;

import java.awt.Point;

import javafx.scene.Node;
import javafx.scene.shape.Line;

public class LinePaint extends ShapeBetween2Points {
    public LinePaint() {
        super("linePaint", "линия");
    }

    @Override
    protected Node make(Point a, Point b) {
        Line l = new Line(a.x, a.y, b.x, b.y);
        l.setStrokeWidth(getStrokeWidth());
        l.setStroke(getColor());
        return l;
    }
}
