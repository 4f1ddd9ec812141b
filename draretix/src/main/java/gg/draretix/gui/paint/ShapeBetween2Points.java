/*
 * Base for tools that build a node from a press point and the current drag point. AWT mouse events
 * arrive on the AWT thread, and each scene change is queued with Platform.runLater. In replace
 * mode, the default, each drag removes the previous preview, so one node remains per gesture.
 * Release clears the node, so the next gesture starts fresh.
 */
package gg.draretix.gui.paint;

import gg.draretix.gui.layout.Layout;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Effect;
import javafx.scene.paint.Color;

public abstract class ShapeBetween2Points extends Paint {
    final MouseAdapter ma;
    private Node node;
    /**
     * When false, each drag adds a node without removing the previous one.
     */
    private boolean replace;

    public ShapeBetween2Points(String buttonImageName, String tooltip) {
        super(buttonImageName, tooltip);
        replace = true;
        ma = new MouseAdapter() {
            Point start;

            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                if (!isActive())
                    return;
                Platform.runLater(ShapeBetween2Points.this::leave);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                if (!isActive())
                    return;
                start = e.getPoint();

                // The text tool gets a node as soon as the mouse is pressed, because it needs no
                // drag to define its area.
                if (ShapeBetween2Points.this instanceof TextPaint) {
                    //starts -> init text field for writing
                    Platform.runLater(() -> {
                        Point tempPoint = new Point(e.getX() + 10, e.getY() + 10); //TempPoint = точка, которую можно вписать в прямоугольник для ввода текста
                        redraw(e.getPoint(), tempPoint);
                    });
                }

            }

            @Override
            public void mouseDragged(MouseEvent e) {
                super.mouseDragged(e);
                if (!isActive())
                    return;
                // The press point is taken now, before a later press can change start.
                Point from = start;
                Platform.runLater(() -> redraw(from, e.getPoint()));
            }
        };
    }

    public Node getLastNode() {
        return node;
    }

    protected void leave() {
        node = null;
    }

    protected void setReplaceMode(boolean replace) {
        this.replace = replace;
    }


    protected abstract Node make(Point a, Point b);

    @Override
    protected MouseAdapter getMouseAdapter() {
        return ma;
    }

    /**
     * Reads getLayout on each call, so it works only while the tool is enabled. A default shadow
     * is added only when make set no effect of its own.
     */
    protected void redraw(Point a, Point b) {
        Layout layout = getLayout();
        if (node != null && replace) {
            layout.getCanvasLayer().removeNode(node);
        }
        node = make(a, b);
        Effect customEffect = node.getEffect();
        if (customEffect == null) {
            node.setEffect(new DropShadow(2, Color.DARKGREY));
        }

        layout.getCanvasLayer().addNewNode(node);
    }
}
