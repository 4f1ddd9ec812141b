/*
 * Draws an unfilled rectangle outline between the two points, using the rectangle Toolkit builds
 * and the tool's color and stroke width.
 */
package gg.draretix.gui.paint;

import gg.draretix.Toolkit;

import java.awt.Point;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class RectanglePaint extends ShapeBetween2Points {


    public RectanglePaint() {
        super("rectanglePaint", "прямоугольник");
    }

    @Override
    protected Node make(Point a, Point b) {
        Rectangle rect = Toolkit.rectBetween2Points(a, b);
        rect.setFill(Color.TRANSPARENT);
        rect.setStroke(getColor());
        rect.setStrokeWidth(getStrokeWidth());
        return rect;
    }
}
