/*
 * Draws an unfilled ellipse inscribed in the rectangle that Toolkit builds between the two points,
 * using the tool's color and stroke width.
 */
package gg.draretix.gui.paint;

import gg.draretix.Toolkit;

import java.awt.Point;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;

public class EllipsePaint extends ShapeBetween2Points {

    public EllipsePaint() {
        super("ellipsePaint", "элипсис");
    }

    @Override
    protected Node make(Point a, Point b) {
        Rectangle r = Toolkit.rectBetween2Points(a, b);
        //r- прямоугольник между точками a, b
        double radiusX = r.getWidth() / 2;
        double radiusY = r.getHeight() / 2;
        Ellipse ellipse = new Ellipse(radiusX, radiusY);
        // The center is the rectangle's corner plus the radii: a 100 by 60 rectangle at (10,20)
        // gives radii 50 and 30 and the center (60,50).
        ellipse.setCenterX(radiusX + r.getX());
        ellipse.setCenterY(radiusY + r.getY());
        ellipse.setFill(Color.TRANSPARENT);
        ellipse.setStroke(getColor());
        ellipse.setStrokeWidth(getStrokeWidth());
        return ellipse;
    }
}
