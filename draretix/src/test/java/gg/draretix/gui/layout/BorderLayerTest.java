package gg.draretix.gui.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Point;

import javafx.scene.Cursor;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.Test;

class BorderLayerTest {
    private final Rectangle bounds = new Rectangle(100, 100, 200, 150);

    private String modified(int fromX, int fromY, int toX, int toY) {
        Rectangle r = BorderLayer.modifyBounds(new Point(fromX, fromY), new Point(toX, toY), bounds, 10);
        return (int) r.getX() + "," + (int) r.getY() + " " + (int) r.getWidth() + "x" + (int) r.getHeight();
    }

    @Test
    void eachZoneMovesItsOwnEdges() {
        assertEquals("90,85 210x165", modified(105, 105, 95, 90), "NW corner");
        assertEquals("100,90 200x160", modified(200, 105, 210, 95), "N edge");
        assertEquals("100,100 200x160", modified(200, 245, 210, 255), "S edge");
        assertEquals("100,90 210x160", modified(295, 105, 305, 95), "NE corner");
        assertEquals("90,100 210x160", modified(105, 245, 95, 255), "SW corner");
        assertEquals("90,100 210x150", modified(105, 170, 95, 180), "W edge");
        assertEquals("100,100 210x150", modified(295, 170, 305, 180), "E edge");
        assertEquals("100,100 210x160", modified(295, 245, 305, 255), "SE corner");
        assertEquals("110,120 200x150", modified(200, 170, 210, 190), "inside moves");
    }

    @Test
    void aPressOutsideLeavesTheBounds() {
        assertSame(bounds, BorderLayer.modifyBounds(new Point(50, 50), new Point(60, 60), bounds, 10));
    }

    @Test
    void theCursorShowsTheZone() {
        assertEquals(Cursor.NW_RESIZE, cursorAt(105, 105));
        assertEquals(Cursor.NW_RESIZE, cursorAt(295, 245));
        assertEquals(Cursor.N_RESIZE, cursorAt(200, 245));
        assertEquals(Cursor.NE_RESIZE, cursorAt(105, 245));
        assertEquals(Cursor.E_RESIZE, cursorAt(295, 170));
        assertEquals(Cursor.MOVE, cursorAt(200, 170));
        assertEquals(Cursor.DEFAULT, cursorAt(50, 50));
        assertEquals(Cursor.DEFAULT, BorderLayer.changeCursor(null, new Point(200, 170), 10, null));
        ToolsBar.mouseHere = true;
        try {
            assertEquals(Cursor.DEFAULT, cursorAt(200, 170), "over a bar");
        } finally {
            ToolsBar.mouseHere = false;
        }
    }

    private Cursor cursorAt(int x, int y) {
        return BorderLayer.changeCursor(null, new Point(x, y), 10, bounds);
    }
}
