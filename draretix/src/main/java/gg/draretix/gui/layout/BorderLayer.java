/*
 * Lets the user draw, then resize or move, a selection rectangle, using AWT mouse events from the
 * given component and drawing a dashed border in this JavaFX layer. The first drag defines bounds;
 * on release a rectangle larger than 10 by 10 becomes selected, after which drags on the edges,
 * corners or interior are turned by modifyBounds into a preview held in tempBounds and committed
 * to bounds on the next release. Press, release and drag work is posted with Platform.runLater,
 * while mouseMoved reads selected and bounds on the AWT thread to choose a cursor. The bounds
 * listener sees every intermediate rectangle.
 */
package gg.draretix.gui.layout;

import gg.draretix.Toolkit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

public class BorderLayer extends Layer
{
    private final Component component;

    /**
     * Current border shape in this pane; null until the first drag, and replaced on each redraw.
     */
    private Node border;

    /**
     * Committed selection; modifyBounds always starts from this rectangle, so each drag event is
     * measured against the state at press time, not against the last preview.
     */
    private Rectangle bounds;
    /**
     * Preview rectangle during a resize or move drag; null when nothing is pending, and copied
     * into bounds on mouse release.
     */
    private Rectangle tempBounds;

    /**
     * When false, drags are ignored and no resize cursor is chosen, so the selection stays as it
     * is.
     */
    private boolean canModified = true;
    private boolean selected = false;
    private Consumer<Rectangle> listener;
    private Consumer<Boolean> modifyModeListener;

    /**
     * Position codes read only by makeVertex.
     */
    private static final int NW_VERTEX = 0, N_VERTEX = 1, NE_VERTEX = 2,
            E_VERTEX = 3, SW_VERTEX = 4,
            S_VERTEX = 5, SE_VERTEX = 6,
            W_VERTEX = 7;

    /**
     * SIDE_WIDTH is the border line width; VERTEX_WIDTH is the grab margin in pixels inside each
     * edge and also the smallest width and height a resized selection may have.
     */
    private static final int SIDE_WIDTH = 3;
    private static final int VERTEX_WIDTH = 10;

    public BorderLayer(Component c)
    {
        component = c;

        MouseAdapter ma = new MouseAdapter()
        {
            // Press point, the fixed origin for every drag delta until the next press.
            private Point p;

            @Override
            public void mousePressed(MouseEvent e)
            {
                super.mousePressed(e);
                p = e.getPoint();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                super.mouseReleased(e);

                // Posted after the drag updates still queued on the FX thread, so the last one
                // lands before the commit.
                Platform.runLater(() ->
                {
                    if (tempBounds != null)
                    {
                        bounds = tempBounds;
                        tempBounds = null;
                    }

                    // A first rectangle of 10 by 10 or less does not switch to selection mode, so
                    // the next drag draws a new rectangle instead of resizing it.
                    if (bounds != null
                            && bounds.getWidth() > VERTEX_WIDTH
                            && bounds.getHeight() > VERTEX_WIDTH)
                    {
                        setSelected(true);
                    }
                });
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                super.mouseMoved(e);
                if (isSelected() && isCanModified())
                {
                    Cursor cursor = changeCursor(e, e.getPoint(),
                            VERTEX_WIDTH, bounds);

                    // Without a parent the layer is not attached yet, so there is no node to set
                    // the cursor on.
                    if (cursor == null || getParent() == null) return;
                    Platform.runLater(() -> getParent().setCursor(cursor));
                }
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                super.mouseDragged(e);
                // AWT delivers these events off the FX thread, so scene changes are posted with
                // runLater. The press point is taken now, before a later press can change p.
                Point from = p;
                Platform.runLater(() -> update(from, e.getPoint()));
            }
        };

        c.addMouseListener(ma);
        c.addMouseMotionListener(ma);
    }

    /**
     * While not selected, each drag draws a new rectangle between the press point and the current
     * point. Once selected, modifyBounds derives a candidate from the committed bounds; it is
     * dropped when the press was outside bounds (the same object comes back) or when either side
     * would fall below VERTEX_WIDTH, which leaves the last preview on screen.
     */
    private void update(Point a, Point b)
    {
        if (!isCanModified()) return;

        final Rectangle old = tempBounds == null ? bounds : tempBounds;

        if (!isSelected())
        {
            bounds = Toolkit.rectBetween2Points(a, b);
            border = replace(border, bounds, this, VERTEX_WIDTH, SIDE_WIDTH);

            if (listener != null) listener.accept(bounds);
        } else
        {
            Rectangle rect = modifyBounds(a, b, bounds, VERTEX_WIDTH);

            if (rect == bounds || rect.getWidth() < VERTEX_WIDTH || rect.getHeight() < VERTEX_WIDTH)
                return;

            // Shifts the candidate, without resizing it, so it lies within the primary screen
            // before it is previewed.
            normalizeLocation(rect);
            tempBounds = rect;
            border = replace(border, tempBounds, this, VERTEX_WIDTH, SIDE_WIDTH);

            if (listener != null) listener.accept(tempBounds);
        }
    }

    @Override
    protected void update(Rectangle bounds)
    {
        // Sends a rectangle through the drag path as a drag from its top-left to its bottom-right
        // corner; when nothing is selected this just replaces bounds, e.g. 10,20 sized 100x50
        // becomes points (10,20) and (110,70).
        Point a = new Point((int) bounds.getX(), (int) bounds.getY());
        Point b = new Point((int) (bounds.getX() + bounds.getWidth()),
                (int) (bounds.getY() + bounds.getHeight()));

        update(a, b);
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    public void setCanModified(boolean canModified)
    {
        this.canModified = canModified;
    }

    public boolean isCanModified()
    {
        return canModified;
    }

    private void setSelected(boolean selected)
    {
        // The listener runs before the field changes, so isSelected still returns the old value
        // inside it.
        if (modifyModeListener != null) modifyModeListener.accept(selected);
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setBorderHidden(boolean b)
    {
        // Posted to the FX thread and reads border when it runs, so it needs a border drawn by an
        // earlier drag.
        Platform.runLater(() -> border.setVisible(b));
    }

    public boolean isBorderHidden()
    {
        return !border.isVisible();
    }

    public void setOnBoundsChanged(Consumer<Rectangle> listener)
    {
        this.listener = listener;
    }

    public void setOnSelected(Consumer<Boolean> modifyModeListener)
    {
        this.modifyModeListener = modifyModeListener;
    }

    /**
     * Classifies the press point by which w-wide margin of bounds it falls in and applies the drag
     * delta to the matching sides; a press outside bounds returns the same instance unchanged.
     * Corners are tested before edges, and a press in no margin moves the whole rectangle.
     */
    public static Rectangle modifyBounds(Point draggedFrom,
                                         Point draggedTo,
                                         Rectangle bounds,
                                         int w)
    {
        final int xDifference = draggedTo.x - draggedFrom.x;
        final int yDifference = draggedTo.y - draggedFrom.y;

        final int x = draggedFrom.x;
        final int y = draggedFrom.y;

        if (!bounds.contains(draggedFrom.x, draggedFrom.y)) return bounds;

        // Start and end margins overlap when a side is at most 2w long; the branches below are
        // then tried in order and the first match wins.
        final boolean xOnStart = x <= bounds.getX() + w;
        final boolean xOnMiddle = onMiddle(x, bounds.getX(), bounds.getWidth(), w);
        final boolean xOnEnd = onEnd(x, bounds.getX(), bounds.getWidth(), w);
        final boolean yOnStart = y <= w + bounds.getY();
        final boolean yOnMiddle = onMiddle(y, bounds.getY(), bounds.getHeight(), w);
        final boolean yOnEnd = onEnd(y, bounds.getY(), bounds.getHeight(), w);

        // NW moves the top-left corner by the delta with the bottom-right fixed. Example: bounds
        // 100,100 sized 200x100, w 10, drag from (105,105) to (95,90) gives x 90, y 85, width 210,
        // height 115.
        if (xOnStart && yOnStart)
        {
            // NW
            double width = bounds.getWidth() - xDifference;
            double height = bounds.getHeight() - yDifference;
            Rectangle newBounds = new Rectangle(width, height);
            newBounds.setX(bounds.getX() + xDifference);
            newBounds.setY(bounds.getY() + yDifference);
            return newBounds;
        }

        // Top and bottom edges change only the height; for the top edge y moves with the delta so
        // the bottom stays put.
        if (xOnMiddle && (yOnStart || yOnEnd))
        {
            // N \ S
            double width = bounds.getWidth();
            double height = bounds.getHeight() + ((yOnEnd ? yDifference : -yDifference));
            Rectangle newBounds = new Rectangle(width, height);
            newBounds.setX(bounds.getX());
            newBounds.setY(bounds.getY() + (yOnEnd ? 0 : yDifference));
            return newBounds;
        }

        // For NE the right edge follows xDifference and the top edge moves; for SW the left edge
        // moves and the bottom edge follows yDifference.
        if ((xOnEnd && yOnStart) || (xOnStart && yOnEnd))
        {
            // NE \ SW
            double width = bounds.getWidth() - ((xOnEnd ? -xDifference : xDifference));
            double height = bounds.getHeight() + ((yOnEnd ? yDifference : -yDifference));
            Rectangle newBounds = new Rectangle(width, height);
            newBounds.setX(bounds.getX() + (xOnEnd ? 0 : xDifference));
            newBounds.setY(bounds.getY() + (yOnEnd ? 0 : yDifference));
            return newBounds;
        }

        // Side edges change only the width, moving x when the left edge is dragged.
        if ((xOnEnd || xOnStart) && yOnMiddle)
        {
            // W \ E
            double width = bounds.getWidth() - ((xOnEnd ? -xDifference : xDifference));
            double height = bounds.getHeight();
            Rectangle newBounds = new Rectangle(width, height);
            newBounds.setX(bounds.getX() + (xOnEnd ? 0 : xDifference));
            newBounds.setY(bounds.getY());
            return newBounds;
        }

        // SE keeps the top-left fixed and adds the delta to both width and height.
        if (xOnEnd && yOnEnd)
        {
            // SE
            double width = bounds.getWidth() + xDifference;
            double height = bounds.getHeight() + yDifference;
            Rectangle newBounds = new Rectangle(width, height);
            newBounds.setX(bounds.getX());
            newBounds.setY(bounds.getY());
            return newBounds;
        }

        // move
        Rectangle newBounds = new Rectangle(bounds.getWidth(), bounds.getHeight());
        // Interior press: the size is kept and the origin shifts by the delta; normalizeLocation
        // later pulls it back onto the screen.
        newBounds.setX(bounds.getX() + xDifference);
        newBounds.setY(bounds.getY() + yDifference);
        return newBounds;
    }

    /**
     * Uses the same margin tests and branch order as modifyBounds so the cursor matches what a
     * drag would do; opposite corners share a diagonal cursor, NW with SE and NE with SW.
     */
    public static Cursor changeCursor(MouseEvent event,
                                      Point p,
                                      double w,
                                      Rectangle bounds)
    {
        if (bounds == null)
        {
            return Cursor.DEFAULT;
        }

        // While ToolsBar.mouseHere or ServicesBar.mouseHere is set, the default cursor is kept.
        if (ToolsBar.mouseHere
                || ServicesBar.mouseHere)
        {
            return Cursor.DEFAULT;
        }

        final int x = p.x;
        final int y = p.y;

        if (!bounds.contains(x, y)) return Cursor.DEFAULT;

        final boolean xOnStart = x <= bounds.getX() + w;
        final boolean xOnMiddle = onMiddle(x, bounds.getX(), bounds.getWidth(), w);
        final boolean xOnEnd = onEnd(x, bounds.getX(), bounds.getWidth(), w);
        final boolean yOnStart = y <= w + bounds.getY();
        final boolean yOnMiddle = onMiddle(y, bounds.getY(), bounds.getHeight(), w);
        final boolean yOnEnd = onEnd(y, bounds.getY(), bounds.getHeight(), w);

        if ((xOnStart && yOnStart)
                || (xOnEnd && yOnEnd)) return javafx.scene.Cursor.NW_RESIZE;

        if (xOnMiddle && (yOnStart || yOnEnd)) return javafx.scene.Cursor.N_RESIZE;

        if ((xOnEnd && yOnStart) || (xOnStart && yOnEnd)) return javafx.scene.Cursor.NE_RESIZE;

        if ((xOnEnd || xOnStart) && yOnMiddle) return javafx.scene.Cursor.E_RESIZE;

        return Cursor.MOVE;
    }

    /**
     * Strictly between the two margins, so a point exactly boxW from an edge counts as start or
     * end. Example: rX 100, width 200, boxW 10 gives middle for 111 to 289, end from 290 and start
     * up to 110.
     */
    private static boolean onMiddle(int x, double rX, double width, double boxW)
    {
        return x > rX + boxW
                && x < rX + width - boxW;
    }

    private static boolean onEnd(int x, double rX, double width, double boxW)
    {
        // Only a lower limit, so points past the far edge also count; callers check contains
        // first.
        return x >= rX + (width - boxW);
    }

    /**
     * Builds four lines along the edges of bounds and unions them into one shape, so the border is
     * a single child; the union's fill, opacity and dashed stroke give its look.
     */
    public static Shape create(Rectangle bounds, int vertexWidth, int sideWidth)
    {
        final int sideX2 = sideWidth * 2;

        final double startX = bounds.getX();
        final double endX = bounds.getWidth() + startX;
        final double startY = bounds.getY();
        final double endY = bounds.getY() + bounds.getHeight();

        // top
        final Line topH = new Line(startX, startY, endX, startY);
        topH.setStrokeWidth(sideWidth);

        // bottom
        final Line bottomH = new Line(startX, endY, endX, endY);
        bottomH.setStrokeWidth(sideWidth);

        // left
        final Line leftV = new Line(startX, startY, startX, endY);
        leftV.setStrokeWidth(sideWidth);

        // right
        final Line rightV = new Line(endX, startY, endX, endY);
        rightV.setStrokeWidth(sideWidth);

        Shape shape = topH;
        shape = Shape.union(shape, bottomH);
        shape = Shape.union(shape, leftV);
        shape = Shape.union(shape, rightV);
        shape.setFill(Color.BROWN);
        shape.setOpacity(0.7f);
        shape.setStrokeWidth(2.0);
        shape.getStrokeDashArray().addAll(20.0, 20.0);
        return shape;
    }

    public static Shape replace(Node old, Rectangle bounds, Pane pane, int vertexWidth, int sideWidth)
    {
        // The old border is removed before the new one is added, so the pane never holds two
        // borders.
        if (old != null) pane.getChildren().remove(old);
        final Shape shape = create(bounds, vertexWidth, sideWidth);
        pane.getChildren().add(shape);
        return shape;
    }

    /**
     * True when any edge of rect lies outside the primary screen, taken to start at 0,0.
     */
    private static boolean isOutOfBounds(Rectangle rect)
    {
        if (rect.getX() < 0 || rect.getY() < 0) return true;

        Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        if (rect.getX() + rect.getWidth() > screen.width) return true;

        if (rect.getY() + rect.getHeight() > screen.height) return true;

        return false;
    }

    /**
     * Shifts r in place, keeping its size, so it lies within the primary screen; left and top are
     * clamped first, then bottom and right. Example: screen width 1920, x 1850, width 100 gives x
     * 1820.
     */
    private static void normalizeLocation(Rectangle r)
    {
        Dimension scr = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        double x = r.getX();
        double y = r.getY();

        if (x < 0) x = 0;

        if (y < 0) y = 0;

        if (y + r.getHeight() > scr.height) y = scr.height - r.getHeight();

        if (x + r.getWidth() > scr.width) x = scr.getWidth() - r.getWidth();

        r.setX(x);
        r.setY(y);
    }

    /**
     * Places a w-by-w square relative to bounds for a position code; NW_VERTEX centres it on the
     * top-left corner, so bounds at 100,100 with w 10 give a square at 95,95. Unknown codes throw.
     */
    private static Rectangle makeVertex(Rectangle bounds, int pos, int w)
    {
        final int x = (int) bounds.getX();
        final int y = (int) bounds.getY();

        final int offset = w / 2;

        switch (pos)
        {
            case NW_VERTEX:
                return makeVertex(w, x - offset, y - offset);

            case N_VERTEX:
                return makeVertex(w, x + (int) (bounds.getWidth() - w) / 2, y - offset);

            case NE_VERTEX:
                return makeVertex(w, x + (int) (bounds.getWidth() - w) + offset, y - offset);

            case E_VERTEX:
                return makeVertex(w, x + (int) (bounds.getWidth() - w), y + (int) (bounds.getHeight() - w) / 2);

            case SW_VERTEX:
                return makeVertex(w, x, y + (int) (bounds.getHeight() - w));

            case S_VERTEX:
                return makeVertex(w, x + (int) (bounds.getWidth() - w) / 2, y + (int) (bounds.getHeight() - w));

            case SE_VERTEX:
                return makeVertex(w, x + (int) (bounds.getWidth() - w), y + (int) (bounds.getHeight() - w));

            case W_VERTEX:
                return makeVertex(w, x - offset, y + (int) (bounds.getHeight() - w) / 2);

            default:
                throw new UnsupportedOperationException(" " + pos);
        }
    }

    private static Rectangle makeVertex(int vertexWidth, int x, int y)
    {
        Rectangle vertex = new Rectangle(vertexWidth, vertexWidth);
        vertex.setX(x);
        vertex.setY(y);
        return vertex;
    }
}
