/*
 * Freehand brush: each drag event adds a round-capped line segment from the previous mouse point
 * to the current one. The segments of one press, drag and release gesture are collected in a
 * single Pane on the canvas layer, so the whole stroke forms one node.
 */
package gg.draretix.gui.paint;

import gg.draretix.gui.layout.CanvasLayer;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

public class SimplePaint extends Paint {
    /**
     * The Pane for the gesture in progress; it is null between gestures, and draw creates it on
     * the first segment.
     */
    private Pane last;
    // one adapter, so disable() removes the same listener that enable() added
    private MouseAdapter mouseAdapter;

    public SimplePaint() {
        super("simplePaint","кисть");
        last = null;
    }

    protected Shape make(Point a, Point b) {
        Line l = new Line(a.x, a.y, b.x, b.y);
        l.setStroke(getColor());
        l.setStrokeWidth(getStrokeWidth());
        l.setStrokeLineJoin(StrokeLineJoin.ROUND);
        l.setStrokeLineCap(StrokeLineCap.ROUND);
        return l;
    }

    /**
     * When last is null, a new Pane is added to the canvas layer first; later segments join it
     * until release resets last.
     */
    protected void draw(Point a, Point b) {
        Shape l = make(a, b);
        CanvasLayer cl = getLayout().getCanvasLayer();
        if (last == null) {
            last = new Pane();
            cl.addNewNode(last);
        }
        last.getChildren().add(l);
    }

    @Override
    protected MouseAdapter getMouseAdapter() {
        if (mouseAdapter == null) {
            mouseAdapter = new MouseAdapter() {
                Point lPoint = null;

                @Override
                public void mousePressed(MouseEvent e) {
                    super.mousePressed(e);
                    // last and lPoint are kept on the FX thread, in order with the queued segments.
                    Platform.runLater(() -> lPoint = e.getPoint());
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                    Platform.runLater(() -> last = null);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    super.mouseDragged(e);
                    if (!isActive())
                        return;
                    // The segment and the new lPoint are set in one queued task, so consecutive
                    // segments join end to end: points (0,0), (5,2) and (9,4) give the segments
                    // (0,0)-(5,2) and (5,2)-(9,4).
                    Platform.runLater(()-> {draw(lPoint, e.getPoint());
                    lPoint = e.getPoint();});
                }
            };
        }
        return mouseAdapter;
    }
}
