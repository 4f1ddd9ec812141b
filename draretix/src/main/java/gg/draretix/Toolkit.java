/*
 * Static helpers for screen-region capture: loading PNG icons from the classpath with an FX image
 * cache, grabbing parts of the screen through an AWT Robot, and rectangle arithmetic between AWT
 * points, JavaFX shapes and the primary screen size. captureImage takes a Rectangle2D and shrinks
 * it by Insets before capturing, and getRectInsets and the four padding methods describe the
 * screen area around a rectangle. Only the image methods share state, the cache map; the geometry
 * methods read the screen size again on each call.
 */
package gg.draretix;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import javax.imageio.ImageIO;

public class Toolkit
{
    /**
     * Decoded icons keyed by resource name without the .png suffix; shared across threads, filled
     * only by findImageOrGetDefault, and never evicted.
     */
    private static final ConcurrentHashMap<String, Image> fxImages = new ConcurrentHashMap<>();

    private Toolkit()
    {
    }

    /**
     * Uses the cached FX image if there is one; otherwise it loads from the classpath without
     * caching the result, which is null for a missing or unreadable image. Any exception is
     * rethrown as a RuntimeException.
     */
    public static BufferedImage findImageOrDefault(String name)
    {
        try
        {
            Image image = fxImages.get(name);
            if (image == null) return loadImage(name);
            // fromFXImage with a null target allocates a new BufferedImage, so callers get their
            // own pixels rather than sharing the cached Image.
            return SwingFXUtils.fromFXImage(image, null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the image and caches it on first request. The get and put are not atomic, so two
     * threads can both load the same name; the later put wins. A missing or unreadable image gives
     * null, which the buttons take as no graphic, and is not cached.
     */
    public static Image findImageOrGetDefault(String name)
    {
        Image image = fxImages.get(name);
        if (image == null)
        {
            BufferedImage bi = loadImage(name);
            if (bi == null) return null;
            image = SwingFXUtils.toFXImage(bi, null);
            fxImages.put(name, image);
        }
        return image;
    }

    /**
     * Resolves name to the absolute classpath path /name.png, for example icon becomes /icon.png.
     * A missing resource gives a null stream, which ImageIO.read rejects with an exception; that
     * and any read failure are printed and turned into a null result. ImageIO.read also returns
     * null when no installed reader recognises the data.
     */
    private static BufferedImage loadImage(String name)
    {
        // ImageIO.read does not close a stream that it is given.
        try (InputStream in = Toolkit.class.getResourceAsStream("/" + name + ".png"))
        {
            return ImageIO.read(in);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies only position and size; the shape's stroke, transforms and scene position are not
     * taken into account.
     */
    public static Rectangle2D toRectangle2D(Rectangle r)
    {
        double minX = r.getX();
        double minY = r.getY();
        double width = r.getWidth();
        double height = r.getHeight();

        return new Rectangle2D(minX, minY, width, height);
    }

    /**
     * Primary screen size reported by AWT, as a JavaFX rectangle anchored at 0,0.
     */
    public static Rectangle screenBounds()
    {
        Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        return new Rectangle(d.width, d.height);
    }

    public static Image captureFullScreen()
    {
        return captureFxImage(toRectangle2D(screenBounds()), Insets.EMPTY);
    }

    public static Image captureFxImage(Rectangle2D rectangle, Insets insets)
    {
        BufferedImage bi = captureImage(rectangle, insets);
        return SwingFXUtils.toFXImage(bi, null);
    }

    public static BufferedImage captureImage(Rectangle2D rectangle, Insets insets)
    {
        java.awt.Rectangle b = new java.awt.Rectangle();
        // Fractional coordinates are truncated toward zero before the insets are applied.
        b.setBounds((int) rectangle.getMinX(),
                (int) rectangle.getMinY(),
                (int) rectangle.getWidth(),
                (int) rectangle.getHeight());

        // The compound assignments cast the double results back to int. Example: rectangle
        // 0,0,1920,1080 with insets top 100, right 200, bottom 300, left 50 gives a capture area
        // at 50,100 of 1670 by 680.
        b.x += insets.getLeft();
        b.y += insets.getTop();
        b.width -= (insets.getLeft() + insets.getRight());
        b.height -= (insets.getTop() + insets.getBottom());
        Robot robot;

        try
        {
            // A new Robot is created for each capture, and an AWTException from its constructor is
            // rethrown unchecked.
            robot = new Robot();
        }
        catch (AWTException e)
        {
            throw new RuntimeException(e);
        }

        return robot.createScreenCapture(b);
    }

    /**
     * Normalises two corner points into an origin and a non-negative size, whichever order they
     * come in. Example: a=(300,50), b=(100,200) gives x 100, y 50, width 200, height 150. Equal
     * points give a zero-size rectangle.
     */
    public static Rectangle2D rect2DBetween2Points(Point a, Point b)
    {
        int w = a.x - b.x;
        int h = a.y - b.y;

        if (w < 0) w = -w;

        if (h < 0) h = -h;

        int x = a.x <= b.x ? a.x : b.x;
        int y = a.y <= b.y ? a.y : b.y;

        return new Rectangle2D(x, y, w, h);
    }

    /**
     * Same normalisation as rect2DBetween2Points, returned as a JavaFX shape that can be drawn.
     */
    public static Rectangle rectBetween2Points(Point a, Point b)
    {
        Rectangle2D rd = getRect2DBetween2Points(a, b);

        return new Rectangle(rd.getMinX(),
                rd.getMinY(),
                rd.getWidth(),
                rd.getHeight());
    }

    public static Rectangle2D getRect2DBetween2Points(Point a, Point b)
    {
        return rect2DBetween2Points(a, b);
    }

    /**
     * Distances from each rectangle edge to the matching screen edge, in the top, right, bottom,
     * left order Insets expects; passing them with the full screen rectangle to captureImage
     * captures the rectangle itself. Example: screen 1920x1080 and rect at 100,50 sized 800x600
     * give top 50, right 1020, bottom 430, left 100.
     */
    public static Insets getRectInsets(Rectangle rectangle)
    {
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        double left = rectangle.getX();
        double top = rectangle.getY();
        double right = screenSize.width - rectangle.getWidth() - rectangle.getX();
        double bottom = screenSize.height - rectangle.getHeight() - rectangle.getY();
        return new Insets(top, right, bottom, left);
    }

    /**
     * The four padding methods return strips between bounds and the screen edges: top and bottom
     * span the whole screen width, left and right the whole screen height, so they overlap at the
     * corners. The top strip sits at 0,0 with height equal to bounds.y.
     */
    public static Rectangle topPadding(Rectangle bounds)
    {
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r = new Rectangle();
        r.setHeight(bounds.getY());
        r.setWidth(screenSize.width);

        return r;
    }

    public static Rectangle rightPadding(Rectangle bounds)
    {
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r = new Rectangle();
        r.setHeight(screenSize.height);
        // Example: screen width 1920 and bounds at x 100 with width 800 give a strip 1020 wide
        // starting at x 900, the right edge of bounds.
        r.setWidth(screenSize.width - bounds.getWidth() - bounds.getX());
        r.setX(screenSize.width - r.getWidth());

        return r;
    }

    public static Rectangle bottomPadding(Rectangle bounds)
    {
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r = new Rectangle();
        r.setWidth(screenSize.width);
        // Height is the gap from the bottom of bounds to the screen bottom, and the strip is then
        // moved down so it ends at the screen bottom.
        r.setHeight(screenSize.height - bounds.getY() - bounds.getHeight());
        r.setY(screenSize.height - r.getHeight());

        return r;
    }

    public static Rectangle leftPadding(Rectangle bounds)
    {
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r = new Rectangle();
        r.setWidth(bounds.getX());
        r.setHeight(screenSize.height);
        return r;
    }

    /**
     * Returns a copy whose width is the distance between the rect's left edge and x, truncated to
     * int; end chooses whether the copy keeps the original left edge or starts at x. Example: rect
     * at x 100 and x 400 give width 300, placed at 100 when end is false and at 400 when end is
     * true. Height and y are unchanged.
     */
    public static Rectangle subtractWidth(final Rectangle rect, int x, boolean end)
    {
        Rectangle box = new Rectangle(rect.getX(), rect.getY(),
                rect.getWidth(), rect.getHeight());

        int width = (int) Math.abs(rect.getX() - x);
        int newX = (int) rect.getX();

        if (end) newX = x;

        box.setWidth(width);
        box.setX(newX);

        return box;
    }

    /**
     * Vertical counterpart of subtractWidth: height becomes the distance between rect.y and y, and
     * end moves the top edge to y.
     */
    public static Rectangle subtractHeight(final Rectangle rect, int y, boolean end)
    {
        Rectangle box = new Rectangle(rect.getX(), rect.getY(),
                rect.getWidth(), rect.getHeight());

        int height = (int) Math.abs(rect.getY() - y);
        int newY = (int) rect.getY();

        if (end) newY = y;

        box.setHeight(height);
        box.setY(newY);

        return box;
    }

    /**
     * Both dimensions must fit; equal sizes count as fitting.
     */
    public static boolean canContains(Rectangle box, Dimension size)
    {
        return box.getWidth() >= size.width
                && box.getHeight() >= size.height;
    }

    /**
     * A fresh instance per call, so a caller can adjust it without affecting others; it is shifted
     * 3 px right and down.
     */
    public static DropShadow getDropShadow()
    {
        DropShadow shadow = new DropShadow();
        shadow.setOffsetY(3.0);
        shadow.setOffsetX(3.0);
        shadow.setColor(Color.BLACK);
        return shadow;
    }
}
