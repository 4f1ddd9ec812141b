/*
 * Covers the region between the two points with a blurred copy of what the layout shows there,
 * placed at the region's top-left corner so it lines up with the original.
 */
package gg.draretix.gui.paint;

import gg.draretix.Toolkit;

import java.awt.Point;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class BlurPaint extends ShapeBetween2Points {
    public BlurPaint() {
        super("blurPaint", "размытие");
    }

    @Override
    protected Node make(Point a, Point b) {
        //размыть снимок области между a и b

        Rectangle2D r = Toolkit.getRect2DBetween2Points(a, b);
        Image i = getLayout().captureImageFrom2DRect(r);
        ImageView iw = new ImageView(i);
        iw.setX(r.getMinX());
        iw.setY(r.getMinY());
        // The box blur is 10 by 10 pixels, and the value 15 is its iterations argument.
        BoxBlur bb = new BoxBlur(10, 10, 15);
        iw.setEffect(bb);
        System.out.println("blur make");
        return iw;
    }
}
