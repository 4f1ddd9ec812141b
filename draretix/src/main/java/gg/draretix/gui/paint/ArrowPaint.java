/*
 * Draws an arrow from the press point to the current point: a stroked line with a triangular head
 * at b, merged into one filled Shape.
 */
package gg.draretix.gui.paint;

import java.awt.Point;

import javafx.scene.Node;
import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Rotate;

public class ArrowPaint extends ShapeBetween2Points {

    private static final int sizeOfArrow = 2; //отношение ширины стрелки к содержимому

    private static final int POLYGON_W = 20;  //размер полигона

    public ArrowPaint() {
        super("arrowPaint", "стрелка");
    }

    @Override
    protected Node make(Point a, Point b) {
        // The shaft and the head both scale with twice the tool's stroke width; with width 2,
        // stroke is 4 and the head side w is 20+3*2=26.
        double stroke = getStrokeWidth() * sizeOfArrow;
        // atan2(a-b)+PI gives the direction from a to b, and the extra 90 degrees turns the
        // upward-pointing triangle toward it; a=(0,0) and b=(100,0) give 450, which is 90, so the
        // arrow points right.
        double angle = Math.atan2(a.y - b.y, a.x - b.x) + Math.PI;
        angle = Math.toDegrees(angle) + 90;
        Polygon polygon = new Polygon();
        double x = b.x;
        double y = b.y;

        double w = POLYGON_W + (stroke - 1) * sizeOfArrow;
        //стрелка
        polygon.getPoints().addAll(new Double[]{
                x, y,
                x + w / 2, y + w,
                x - w / 2, y + w});

        polygon.getTransforms().add(new Rotate(angle, x, y));
        polygon.setFill(getColor());

        Line line = new Line(a.x, a.y, b.x, b.y);
        line.setStrokeWidth(stroke);
        line.setStroke(getColor());
        //отрезок короче на ширину стрелки иначе он будет виден из-за полигона стрелки
        Rectangle rd = new Rectangle(stroke * 2, stroke * 2);
        rd.setX(b.x - stroke / 2);
        rd.setY(b.y - stroke / 2);
        rd.getTransforms().add(new Rotate(angle, x, y));

        Shape shape = Shape.subtract(line, rd);
        shape = Shape.union(polygon, shape);
        shape.setFill(getColor());
        // Because this effect is already set, redraw keeps this shadow instead of adding its own.
        shape.setEffect(new DropShadow(2, Color.DARKGRAY));
        return shape;
    }
}
