/*
 * Base pane for overlay layers, with empty update and dispose hooks.
 */
package gg.draretix.gui.layout;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class Layer extends Pane {
    protected void update(Rectangle bounds) {

    }

    protected void dispose() {

    }
}
