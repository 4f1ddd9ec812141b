/*
 * Dims the whole layer with a half-transparent black shape sized to the layer, leaving a clear
 * hole where the given rectangle is. Each update removes the previous shape and adds a newly built
 * one, so only one overlay child is present at a time.
 */
package gg.draretix.gui.layout;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

public class BlackoutLayer extends Layer
{
    private Node shape = create(this, null);

    public BlackoutLayer()
    {
        getChildren().add(shape);
    }

    @Override
    protected void update(Rectangle r)
    {
        // A null rectangle keeps the current overlay, hole or not, instead of clearing it.
        if (r == null) return;
        shape = replace(shape, r, this);
    }

    public static Shape create(Pane container, Rectangle white_rect)
    {
        Rectangle blackout = new Rectangle();
        blackout.widthProperty().bind(container.widthProperty());
        blackout.heightProperty().bind(container.heightProperty());
        blackout.setFill(Color.BLACK);

        Shape shape = blackout;

        // Path.subtract computes its result from the current sizes, so the shape with a hole does
        // not follow the size bindings and is rebuilt on each update.
        if (white_rect != null) shape = Path.subtract(blackout, white_rect);

        shape.setOpacity(0.5);
        return shape;
    }

    public static Shape replace(Node old, Rectangle white_rect, Pane container)
    {
        if (old != null) container.getChildren().remove(old);
        Shape shape = create(container, white_rect);
        container.getChildren().add(shape);
        return shape;
    }
}
