/*
 * Base class for every drawing tool: it holds the color, stroke width and toolbar button, and
 * switches the tool on and off. enable must come before disable, and each throws
 * IllegalStateException when called in the wrong state. While the tool is enabled, the subclass's
 * AWT mouse adapter listens on the layout's AWT container, and the layout can be reached through
 * getLayout.
 */
package gg.draretix.gui.paint;

import gg.draretix.Toolkit;
import gg.draretix.gui.layout.Layout;

import java.awt.Container;
import java.awt.event.MouseAdapter;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public abstract class Paint {
    private Color color; // стандартный коричневый
    private int stroke;
    private boolean active;

    private ToolButton button;
    private Layout layout;


    public Paint(String buttonImageName, String tooltipText) {
        // Every tool starts with CHOCOLATE and width 2 until the toolbar passes its own values.
        this.color = Color.CHOCOLATE;
        this.stroke = 2;
        this.button = new ToolButton();

        ImageView iv = new ImageView();
        Image img = Toolkit.findImageOrGetDefault(buttonImageName);
        iv.setImage(img);
        button.setGraphic(iv);
        setButtonTooltipText(tooltipText);
    }

    public ToolButton getButton() {
        return button;
    }

    public void setButtonTooltipText(String text) {
        Tooltip tooltip = new Tooltip(text);
        button.setTooltip(tooltip);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.stroke = strokeWidth;
    }

    public int getStrokeWidth() {
        return stroke;
    }

    public Layout getLayout() {
        return layout;
    }

    protected abstract MouseAdapter getMouseAdapter();

    /**
     * Disabling the button stops the active tool from being selected again. getMouseAdapter must
     * return the same instance here and in disable, or the listener added here is never removed.
     */
    public void enable(Layout layout) {
        if (active) throw new IllegalStateException();
        button.setDisable(true);
        active = true;
        this.layout = layout;
        MouseAdapter ma = getMouseAdapter();
        if (ma != null) {
            Container c = layout.getAwtContainer();
            c.addMouseListener(ma);
            c.addMouseMotionListener(ma);
        }
    }

    public void disable() {
        if (!active) throw new IllegalStateException();
        button.setDisable(false);
        active = false;
        MouseAdapter ma = getMouseAdapter();
        if (ma != null) {
            Container c = layout.getAwtContainer();
            c.removeMouseListener(ma);
            c.removeMouseMotionListener(ma);
        }
        // After disable, getLayout returns null, so subclasses must not draw until the next
        // enable.
        layout = null;
        System.out.println("disabled " + this.getClass());
    }

    public boolean isActive() {
        return active;
    }

    /**
     * An inner class, so getPaint can lead from a clicked button back to the tool that owns it.
     */
    public class ToolButton extends Button {
        public ToolButton() {
            setPadding(new Insets(5));
            setFocusTraversable(false);
            setStyle("-fx-text-fill: #d8d8d8; -fx-background-insets: 0 0 0 0, 0, 1, 2;");
        }

        public Paint getPaint() {
            return Paint.this;
        }
    }
}
