/*
 * Root stack pane of the capture screen: a full screen screenshot at the bottom, then the canvas,
 * blackout, border and frames layers, each bound to the pane's size. The constructor wires the
 * layers together. Bounds changes from the border layer go to the blackout and frames layers, a
 * selection shows the tools, and paint start toggles whether the border can be modified. Full size
 * mode selects the whole screen at once and locks it. The capture methods take snapshots of the
 * pane with every overlay layer hidden except the canvas, so the result holds the screenshot plus
 * any drawing.
 */
package gg.draretix.gui.layout;

import gg.draretix.Toolkit;

import java.awt.Container;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

public class Layout extends StackPane {

    private final Container root;
    private BlackoutLayer blackoutLayer;
    private BorderLayer borderLayer;
    private FramesLayer framesLayer;
    private CanvasLayer canvasLayer;
    private boolean paintStarted = false;
    private boolean fullScreenMode = false;
    ImageView iv;

    public Layout(Container root, boolean fullSize) {
        this.fullScreenMode = fullSize;
        this.root = root;
        // The screen is captured before any layer exists, so all later drawing sits over a still
        // image.
        iv = new ImageView(Toolkit.captureFullScreen());
        getChildren().addAll(iv);
        this.canvasLayer = new CanvasLayer(this);
        addLayer(canvasLayer);

        this.blackoutLayer = new BlackoutLayer();
        addLayer(blackoutLayer);

        this.borderLayer = new BorderLayer(root);
        addLayer(this.borderLayer);

        this.framesLayer = new FramesLayer(this);
        addLayer(framesLayer);

        // The callbacks are set before the full size branch so that its update and showTools calls
        // already reach the other layers.
        this.borderLayer.setOnBoundsChanged(this::updateBounds);
        this.borderLayer.setOnSelected(framesLayer::showTools);
        this.framesLayer.setOnPaintStarted(borderLayer::setCanModified);


        if (fullSize) {
            Rectangle screen = Toolkit.screenBounds();
            borderLayer.update(screen);
            borderLayer.setCanModified(false);
            framesLayer.showTools(true);
            ServicesBar bar = framesLayer.getServicesBar();
            Rectangle r = Toolkit.screenBounds();
            // The services bar is pinned near the bottom right corner: on a 1920x1080 screen with
            // a 160 px bar, x = 1920-160-5-30 = 1725 and y = 1080-40-5 = 1035.
            bar.relocate(r.getWidth() - bar.getPaneWidth() - ServicesBar.PADDING - 30,
                    r.getHeight() - 40 - ServicesBar.PADDING);
            framesLayer.getSizeLabel().setVisible(false);
        }
    }


    public void dispose() {
        iv = null;
        System.gc();
    }

    void beginPaint() {
        this.borderLayer.setCanModified(false);//Запрещаем перемещать окно
        // Pushes the current selection to the blackout and frames layers so they match the locked
        // bounds.
        updateBounds(this.borderLayer.getBounds());
    }

    private void addLayer(Layer l) {
        // Binding the preferred size makes each layer cover the whole stack as the pane resizes.
        l.prefWidthProperty().bind(widthProperty());
        l.prefHeightProperty().bind(heightProperty());
        getChildren().add(l);
    }

    private void updateBounds(Rectangle r) {
        this.blackoutLayer.update(r);
        this.framesLayer.update(r);
    }

    public Container getAwtContainer() {
        return root;
    }

    public BlackoutLayer getBlackoutLayer() {
        return blackoutLayer;
    }

    public BorderLayer getBorderLayer() {
        return borderLayer;
    }

    public FramesLayer getFramesLayer() {
        return framesLayer;
    }

    public CanvasLayer getCanvasLayer() {
        return canvasLayer;
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    /**
     * Используется для простого захвата указанных границ в изображение. Слои не участвуют в конечном результате
     *
     * @param r границы в пикселях
     * @return Image с указанными размерами
     */
    public Image captureImage(Rectangle r) {
        SnapshotParameters parameters = new SnapshotParameters();
        parameters.setViewport(new Rectangle2D(r.getX(), r.getY(), r.getWidth(), r.getHeight()));

        // The viewport is in pane coordinates; overlay layers are hidden only for the snapshot and
        // shown again right after it.
        setLayersVisible(false);
        Image image = snapshot(parameters, null);
        setLayersVisible(true);
        return image;
    }

    public Image captureImageFrom2DRect(Rectangle2D r) {
        SnapshotParameters parameters = new SnapshotParameters();
        parameters.setViewport(r);

        setLayersVisible(false);
        Image image = snapshot(parameters, null);
        setLayersVisible(true);
        return image;
    }


    public Image captureImage() {
        // The bounds come from the border layer's current selection.
        Rectangle bounds = borderLayer.getBounds();
        setLayersVisible(false);
        Image fxImage = captureImage(bounds);
        setLayersVisible(true);
        return fxImage;
    }

    private void setLayersVisible(boolean b) {
        for(Node n:getChildren()) {
            // The canvas layer stays visible so drawings are kept in captures, and the screenshot
            // ImageView is not a Layer, so it is never hidden.
            if((n instanceof Layer)&&n!=canvasLayer) n.setVisible(b);
        }
    }
}
