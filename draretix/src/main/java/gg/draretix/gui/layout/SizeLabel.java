/*
 * Small rounded, translucent badge that shows the selection's size as width x height.
 * changeLocation keeps it at the selection's left edge plus 5. It goes above the selection when
 * Toolkit.topPadding leaves room, otherwise just inside the top edge.
 */
package gg.draretix.gui.layout;

import gg.draretix.Toolkit;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;

public class SizeLabel extends StackPane {
    public static final int PADDING = 5;
    public static final int PADDING_X2 = 10;
    private final Label label = new Label();

    public SizeLabel() {
        setWidth(100);
        setHeight(25);

        label.setText("size");
        label.setFont(new Font("Arial", 12));
        label.setTextFill(Color.WHITE);

        Rectangle rect = new Rectangle(100, 25);
        rect.setArcHeight(8);
        rect.setArcWidth(8);
        rect.setOpacity(0.5);

        getChildren().addAll(rect, label);
        setVisible(false);
    }

    void changeLocation(Rectangle box) {
        // The needed space is the badge's size plus 10 per axis, 110x35 at the size set in the
        // constructor.
        java.awt.Dimension boxSize = new java.awt.Dimension((int)getWidth(), (int)getHeight());
        boxSize.width+=PADDING_X2;
        boxSize.height+=PADDING_X2;
        Rectangle topPadding = Toolkit.topPadding(box);
        boolean canContains = Toolkit.canContains(topPadding, boxSize);
        // The int casts truncate, so a 300.7 x 200.2 selection shows "300x200".
        label.setText(""+(int)box.getWidth()+"x"+(int)box.getHeight());
        final int x = (int)box.getX()+PADDING;

        if(canContains)
        {
            // Above the selection: with height 25 the badge is placed at top - 35 + 5, so a top
            // edge of 200 gives y = 170.
            int y = (int)box.getY() - boxSize.height + PADDING;
            relocate(x,y);
        }
        else {
            relocate(x,(int)box.getY()+PADDING);
        }
    }
}
