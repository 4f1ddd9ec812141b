/*
 * Overlay layer that draws the selection helpers over the screenshot: a caption that trails the
 * pointer, a size label, a tools bar, a services bar, and a circle indicator that follows the
 * mouse. Pointer and wheel events arrive as AWT listeners on the layout's container and are moved
 * onto the JavaFX thread with Platform.runLater before any node is touched. Once a selection
 * exists, update hides the caption and moves the label and both bars around the new bounds. The
 * indicator's radius is changed with the wheel and copied into the tools bar's stroke width.
 */
package gg.draretix.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class FramesLayer extends Layer {
    private boolean paintStarted = false;
    private Consumer<Boolean> onPaintStarted;
    private Text captionText;
    private SizeLabel sizeLabel;
    private ServicesBar servicesBar;
    private ToolsBar toolsBar;
    /**
     * Static and overwritten by each constructor, so getToolsBar returns the tools bar of the most
     * recently built layer, or null before any is built.
     */
    private static ToolsBar statToolBar;
    private Layout layout;
    private Indicator indicator;

    public static ToolsBar getToolsBar()
    {
        return statToolBar;
    }


    public FramesLayer(Layout layout) {
        this.layout = layout;
        captionText = new Text("Выделите область");
        captionText.setFill(Color.WHITE);
        Container container = layout.getAwtContainer();

        // One adapter serves as both the mouse listener and the motion listener, so entering and
        // moving both reposition the caption.
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                relocateText(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                relocateText(e);
            }

            void relocateText(MouseEvent e) {
                // AWT events arrive on the AWT thread, so the caption is only moved later on the
                // JavaFX thread.
                Platform.runLater(() -> {
                    java.awt.Point p = e.getPoint();
                    // The caption sits 20 px right of and 10 px above the pointer; a pointer at
                    // (100,50) puts it at (120,40).
                    captionText.relocate(p.getX() + 20, p.getY() - 10);
                });
            }
        };
        container.addMouseListener(ma);
        container.addMouseMotionListener(ma);

        this.sizeLabel = new SizeLabel();
        this.sizeLabel.setVisible(false);

        this.servicesBar = new ServicesBar();
        this.toolsBar = new ToolsBar(layout);
        statToolBar = toolsBar;
        // The Indicator constructor adds itself to the children, so it becomes the first child and
        // is drawn beneath the nodes added next.
        indicator = new Indicator();
        getChildren().addAll(captionText, sizeLabel, toolsBar, servicesBar);
    }

    @Override
    protected void update(Rectangle bounds) {
        // The caption stays hidden once bounds are known, and the size label appears only outside
        // full screen mode.
        captionText.setVisible(false);
        if(!layout.isFullScreenMode())
            sizeLabel.setVisible(true);
        sizeLabel.changeLocation(bounds);
        toolsBar.changeLocation(bounds);
        servicesBar.changeLocation(bounds);
    }


    public ServicesBar getServicesBar() {
        return servicesBar;
    }

    public SizeLabel getSizeLabel() {
        return sizeLabel;
    }

    public void setPaintStarted(boolean paintStarted) {
        // The callback sees the new value before the field is stored; Layout wires it to the
        // border layer's setCanModified.
        if(onPaintStarted!=null) onPaintStarted.accept(paintStarted);
        this.paintStarted = paintStarted;
    }

    public void showTools(boolean b) {
        Platform.runLater(()->{
            captionText.setVisible(false);
            // The indicator is shown whatever b is; only the two bars follow b.
            indicator.setVisible(true);
            toolsBar.setVisible(b);
            servicesBar.setVisible(b);
        });
    }

    public void setOnPaintStarted(Consumer<Boolean> onPaintStarted) {
        this.onPaintStarted = onPaintStarted;
    }


    private class Indicator extends Circle{
        public static final int min_radius = 1;
        public static final int max_radius = 50;
        int radius = 3;
        public Indicator() {
            FramesLayer.this.getChildren().add(this);
            Component container = FramesLayer.this.layout.getAwtContainer();

            MouseAdapter ma = new MouseAdapter() {
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    super.mouseWheelMoved(e);
                    // Each wheel notch changes the radius by the rotation count; radius 3 with
                    // rotation 1 requests 4.
                    int rad = radius + e.getWheelRotation();
                    setRadius(rad);
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    move(e);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    move(e);
                }

                void move(MouseEvent e) {
                    Platform.runLater(()->{
                        setCenterX(e.getX());
                        setCenterY(e.getY());
                    });
                }
            };
            container.addMouseWheelListener(ma);
            container.addMouseMotionListener(ma);
            setFill(Color.TRANSPARENT);
            setStroke(Color.CHOCOLATE);
            setRadius(radius);
        }

        private void setRadius(int radius) {
            // Both bounds are exclusive, so only 2 to 49 is accepted; any other value is ignored
            // and the current radius is kept.
            if(radius<=min_radius||radius>=max_radius) return;
            this.radius = radius;
            Platform.runLater(
                    ()->{
                        // The double cast calls Circle's own setRadius rather than this int
                        // overload, which would recurse.
                        setRadius((double) radius);
                        toolsBar.setStrokeWidth(radius);
                    }
            );

        }

    }

}
