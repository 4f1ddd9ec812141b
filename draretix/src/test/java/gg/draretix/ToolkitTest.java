package gg.draretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;

import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.Test;

class ToolkitTest {
    private final Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

    @Test
    void rectanglesBetweenTwoPointsTakeAnyOrder() {
        Rectangle2D expected = new Rectangle2D(10, 80, 40, 20);
        assertEquals(expected, Toolkit.rect2DBetween2Points(new Point(50, 80), new Point(10, 100)));
        assertEquals(expected, Toolkit.rect2DBetween2Points(new Point(10, 100), new Point(50, 80)));
        Rectangle r = Toolkit.rectBetween2Points(new Point(10, 80), new Point(50, 100));
        assertEquals(Box.of(10, 80, 40, 20), Box.of(r));
        assertEquals(0, Toolkit.rect2DBetween2Points(new Point(5, 5), new Point(5, 5)).getWidth());
    }

    @Test
    void paddingsCoverTheScreenAroundTheBounds() {
        Rectangle bounds = new Rectangle(100, 50, 300, 200);
        assertEquals(Box.of(0, 0, screen.width, 50), Box.of(Toolkit.topPadding(bounds)));
        assertEquals(Box.of(400, 0, screen.width - 400, screen.height), Box.of(Toolkit.rightPadding(bounds)));
        assertEquals(Box.of(0, 250, screen.width, screen.height - 250), Box.of(Toolkit.bottomPadding(bounds)));
        assertEquals(Box.of(0, 0, 100, screen.height), Box.of(Toolkit.leftPadding(bounds)));
        assertEquals(new Insets(50, screen.width - 400, screen.height - 250, 100), Toolkit.getRectInsets(bounds));
    }

    @Test
    void subtractingKeepsTheStartOrMovesToTheGivenEnd() {
        Rectangle rect = new Rectangle(100, 20, 300, 200);
        assertEquals(Box.of(100, 20, 60, 200), Box.of(Toolkit.subtractWidth(rect, 40, false)));
        assertEquals(Box.of(40, 20, 60, 200), Box.of(Toolkit.subtractWidth(rect, 40, true)));
        assertEquals(Box.of(100, 20, 300, 100), Box.of(Toolkit.subtractHeight(rect, 120, false)));
        assertEquals(Box.of(100, 120, 300, 100), Box.of(Toolkit.subtractHeight(rect, 120, true)));
    }

    @Test
    void aBoxFitsOnlyWhenBothSidesFit() {
        Rectangle box = new Rectangle(50, 360);
        assertTrue(Toolkit.canContains(box, new Dimension(50, 360)));
        assertFalse(Toolkit.canContains(box, new Dimension(51, 360)));
        assertFalse(Toolkit.canContains(box, new Dimension(50, 361)));
    }

    @Test
    void captureTakesTheRectangleInsideItsInsets() {
        assertEquals(new Dimension(290, 190), sizeOf(Toolkit.captureImage(
                new Rectangle2D(10.7, 20, 300, 200), new Insets(5))));
        Rectangle full = Toolkit.screenBounds();
        assertEquals(screen, new Dimension((int) full.getWidth(), (int) full.getHeight()));
    }

    private static Dimension sizeOf(java.awt.image.BufferedImage image) {
        return new Dimension(image.getWidth(), image.getHeight());
    }

    /** x, y, width and height of a rectangle, for comparing. */
    record Box(double x, double y, double width, double height) {
        static Box of(double x, double y, double width, double height) {
            return new Box(x, y, width, height);
        }

        static Box of(Rectangle r) {
            return new Box(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }
}
