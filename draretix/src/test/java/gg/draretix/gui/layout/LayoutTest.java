package gg.draretix.gui.layout;

import static gg.draretix.Desk.drag;
import static gg.draretix.Desk.mouse;
import static gg.draretix.Desk.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.draretix.Desk;
import gg.draretix.gui.paint.TextPaint;

import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The layers as Layout joins them, driven by AWT mouse events on their container, as the
 * program's JFXPanel delivers them.
 */
class LayoutTest {
    private static final Dimension SCREEN = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    private static final int ARROW = 0, RECTANGLE = 1, LINE = 2, ELLIPSE = 3, BRUSH = 4, BLUR = 5, TEXT = 6,
            UNDO = 7, COLOR = 8;

    private final Panel panel = new Panel();
    private Layout layout;

    @BeforeAll
    static void startFx() {
        Desk.startFx();
    }

    private void open(boolean fullSize) throws Exception {
        layout = onFx(() -> {
            Layout l = new Layout(panel, fullSize);
            new Scene(l, SCREEN.width, SCREEN.height);
            l.applyCss();
            l.layout();
            return l;
        });
        onFx(() -> { });
    }

    private void select() throws Exception {
        open(false);
        drag(panel, 200, 150, 500, 400);
    }

    private Node tool(int index) {
        return ((VBox) FramesLayer.getToolsBar().getChildren().get(1)).getChildren().get(index);
    }

    private void pick(int index) throws Exception {
        onFx(() -> ((Button) tool(index)).fire());
    }

    private List<Node> drawings() throws Exception {
        return onFx(() -> List.copyOf(((Pane) layout.getCanvasLayer().getChildren().get(0)).getChildren()));
    }

    private static String place(Node n) {
        return (int) n.getLayoutX() + "," + (int) n.getLayoutY();
    }

    @Test
    void selectDrawsAFrameWithItsSizeAndTheBarsBesideIt() throws Exception {
        select();
        BorderLayer border = layout.getBorderLayer();
        assertEquals(new Rectangle(200, 150, 300, 250).toString(), border.getBounds().toString());
        assertTrue(border.isSelected());
        FramesLayer frames = layout.getFramesLayer();
        assertEquals("300x250", onFx(() -> ((Label) frames.getSizeLabel().getChildren().get(1)).getText()));
        assertTrue(frames.getSizeLabel().isVisible());
        assertEquals("205,120", place(frames.getSizeLabel()), "above the frame");
        assertTrue(FramesLayer.getToolsBar().isVisible());
        assertTrue(frames.getServicesBar().isVisible());
        assertEquals("505,45", place(FramesLayer.getToolsBar()), "right of the frame, bottom-aligned");
        assertEquals("290,405", place(frames.getServicesBar()), "under the frame, right-aligned");
    }

    @Test
    void theBarsGoInsideWhenNoSideHasRoom() throws Exception {
        open(false);
        drag(panel, 2, 2, SCREEN.width - 2, SCREEN.height - 2);
        assertEquals((SCREEN.width - 47) + ",7", place(FramesLayer.getToolsBar()));
        assertEquals((SCREEN.width - 197) + "," + (SCREEN.height - 47), place(layout.getFramesLayer().getServicesBar()));
        assertEquals("7,7", place(layout.getFramesLayer().getSizeLabel()));
    }

    @Test
    void selectFullTakesTheWholeScreenAndShowsTheTools() throws Exception {
        open(true);
        assertEquals(new Rectangle(0, 0, SCREEN.width, SCREEN.height).toString(),
                layout.getBorderLayer().getBounds().toString());
        assertFalse(layout.getBorderLayer().isCanModified());
        assertTrue(FramesLayer.getToolsBar().isVisible());
        assertFalse(layout.getFramesLayer().getSizeLabel().isVisible());
        assertEquals((SCREEN.width - 195) + "," + (SCREEN.height - 45), place(layout.getFramesLayer().getServicesBar()));
        drag(panel, 300, 300, 400, 400);
        assertEquals(SCREEN.width, (int) layout.getBorderLayer().getBounds().getWidth());
    }

    @Test
    void theSelectedFrameMovesAndResizes() throws Exception {
        select();
        mouse(panel, MouseEvent.MOUSE_MOVED, 498, 398);
        onFx(() -> { });
        assertEquals(Cursor.NW_RESIZE, layout.getCursor());
        drag(panel, 300, 250, 320, 270);
        assertEquals(new Rectangle(220, 170, 300, 250).toString(), layout.getBorderLayer().getBounds().toString());
        drag(panel, 518, 418, 538, 448);
        assertEquals(new Rectangle(220, 170, 320, 280).toString(), layout.getBorderLayer().getBounds().toString());
        assertEquals("320x280", onFx(() -> ((Label) layout.getFramesLayer().getSizeLabel().getChildren().get(1)).getText()));
        Desk.fastDrags(panel, new int[] {300, 250, 280, 230});
        assertEquals(new Rectangle(200, 150, 320, 280).toString(), layout.getBorderLayer().getBounds().toString(),
                "released before the screen caught up");
        pick(RECTANGLE);
        drag(panel, 300, 250, 330, 280);
        assertEquals(new Rectangle(200, 150, 320, 280).toString(), layout.getBorderLayer().getBounds().toString(),
                "painting locks the frame");
    }

    @ParameterizedTest
    @ValueSource(ints = {ARROW, RECTANGLE, LINE, ELLIPSE, BRUSH})
    void theToolsDrawInThePickedColourAndTheWheelsWidth(int index) throws Exception {
        select();
        onFx(() -> ((ColorPicker) tool(COLOR)).setValue(Color.BLUE));
        for (int i = 0; i < 4; i++) {
            panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 300, 300, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        }
        onFx(() -> { });
        assertEquals(7, FramesLayer.getToolsBar().getStrokeWidth());
        pick(index);
        drag(panel, 250, 200, 350, 300);
        List<Node> drawn = drawings();
        assertEquals(1, drawn.size());
        Node node = drawn.get(0);
        switch (index) {
            case ARROW -> {
                assertEquals(Color.BLUE, ((Shape) node).getFill());
                assertTrue(node.getBoundsInLocal().contains(300, 250), "along the arrow");
            }
            case RECTANGLE -> assertEquals(List.of(250.0, 200.0, 100.0, 100.0), List.of(((Rectangle) node).getX(),
                    ((Rectangle) node).getY(), ((Rectangle) node).getWidth(), ((Rectangle) node).getHeight()));
            case LINE -> assertEquals(List.of(250.0, 200.0, 350.0, 300.0), List.of(((Line) node).getStartX(),
                    ((Line) node).getStartY(), ((Line) node).getEndX(), ((Line) node).getEndY()));
            case ELLIPSE -> assertEquals(List.of(300.0, 250.0, 50.0, 50.0), List.of(((Ellipse) node).getCenterX(),
                    ((Ellipse) node).getCenterY(), ((Ellipse) node).getRadiusX(), ((Ellipse) node).getRadiusY()));
            default -> {
                assertEquals(2, ((Pane) node).getChildren().size(), "a segment each drag step");
                node = ((Pane) node).getChildren().get(0);
            }
        }
        if (index != ARROW) {
            assertEquals(Color.BLUE, ((Shape) node).getStroke());
            assertEquals(7.0, ((Shape) node).getStrokeWidth());
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {RECTANGLE, BRUSH})
    void strokesFasterThanTheScreenStayApart(int index) throws Exception {
        select();
        pick(index);
        Desk.fastDrags(panel, new int[] {250, 200, 350, 300}, new int[] {260, 320, 300, 380});
        List<Node> drawn = drawings();
        assertEquals(2, drawn.size(), "a drawing each stroke");
        Node first = drawn.get(0);
        List<Double> start = index == BRUSH
                ? List.of(((Line) ((Pane) first).getChildren().get(0)).getStartX(),
                        ((Line) ((Pane) first).getChildren().get(0)).getStartY())
                : List.of(((Rectangle) first).getX(), ((Rectangle) first).getY());
        assertEquals(List.of(250.0, 200.0), start, "the first stroke starts at its own press");
    }

    @Test
    void blurCoversTheDraggedAreaWithABlurredCopy() throws Exception {
        select();
        pick(BLUR);
        drag(panel, 250, 200, 350, 260);
        ImageView blurred = assertInstanceOf(ImageView.class, drawings().get(0));
        assertInstanceOf(BoxBlur.class, blurred.getEffect());
        assertEquals(List.of(250.0, 200.0, 100.0, 60.0), List.of(blurred.getX(), blurred.getY(),
                blurred.getImage().getWidth(), blurred.getImage().getHeight()));
    }

    @Test
    void textOpensABoxAtTheClick() throws Exception {
        select();
        pick(TEXT);
        mouse(panel, MouseEvent.MOUSE_PRESSED, 260, 320);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 260, 320);
        onFx(() -> { });
        Pane box = assertInstanceOf(Pane.class, drawings().get(0));
        assertEquals("245,290", place(box));
        TextArea area = (TextArea) box.getChildren().get(1);
        onFx(() -> area.setText("Hello"));
        assertEquals(FramesLayer.getToolsBar().getStrokeWidth() + 30, area.getFont().getSize());
        assertTrue(area.getStyle().contains("-fx-text-fill: #a52a2aff"), "the picker's colour");
    }

    @Test
    void undoRemovesTheLastDrawing() throws Exception {
        select();
        pick(RECTANGLE);
        drag(panel, 250, 200, 300, 250);
        drag(panel, 260, 210, 310, 260);
        Node first = drawings().get(0);
        onFx(() -> ((Button) tool(UNDO)).fire());
        onFx(() -> { });
        assertEquals(List.of(first), drawings());
        pick(TEXT);
        assertInstanceOf(TextPaint.class, FramesLayer.getToolsBar().getActivePaint());
        for (int y : new int[] {300, 100}) {
            // a text box, then the press on the undo button, which opens one too
            mouse(panel, MouseEvent.MOUSE_PRESSED, 400, y);
            mouse(panel, MouseEvent.MOUSE_RELEASED, 400, y);
        }
        onFx(() -> ((Button) tool(UNDO)).fire());
        onFx(() -> { });
        assertEquals(List.of(first), drawings(), "the text box and the one that the press opened");
    }

    @Test
    void removeLastNodeLeavesTooFewNodesAlone() throws Exception {
        open(false);
        CanvasLayer canvas = layout.getCanvasLayer();
        Rectangle a = new Rectangle(1, 1);
        canvas.removeLastNode(false);
        onFx(() -> canvas.addNewNode(a));
        canvas.removeLastNode(true);
        onFx(() -> { });
        assertEquals(List.of(a), drawings());
        canvas.removeLastNode(false);
        onFx(() -> { });
        assertEquals(List.of(), drawings());
    }

    @Test
    void theServicesBarHoldsItsFourButtons() throws Exception {
        open(false);
        HBox buttons = (HBox) layout.getFramesLayer().getServicesBar().getChildren().get(1);
        assertEquals(List.of("Загрузить на сервер", "Загрузить на сервер и копировать ссылку на скриншот",
                        "Сохранить на диск", "Закрыть"),
                buttons.getChildren().stream().map(b -> ((Button) b).getTooltip().getText()).toList());
    }
}
