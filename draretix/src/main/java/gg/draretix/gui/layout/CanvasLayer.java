/*
 * Holds the nodes drawn onto the capture in its own child pane and remembers which Paint tool is
 * active. Choosing a tool first calls layout.beginPaint and then stores it; callers add and remove
 * drawn nodes through addNewNode and removeNode.
 */
package gg.draretix.gui.layout;

import gg.draretix.gui.paint.Paint;

import java.awt.Container;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class CanvasLayer extends Layer
{

    private final Layout layout;
    private final Container root;
    private final Pane contentPane;

    private Paint paint;

    public CanvasLayer(Layout layout)
    {
        this.layout = layout;
        this.root = layout.getAwtContainer();
        this.contentPane = new Pane();

        getChildren().addAll(contentPane);
    }

    public void setCurrentPaint(Paint paint)
    {
        layout.beginPaint();
        this.paint = paint;
    }

    public Paint getCurrentPaint()
    {
        return this.paint;
    }

    /**
     * Rebuilds the pane on the FX thread from a snapshot of its children: the node at index is
     * removed, then only the nodes before index are put back. Example: with 5 children, false
     * keeps the first 4 and true keeps the first 3. With isText and a single child, index is -1
     * and nothing changes.
     */
    public void removeLastNode(boolean isText)
    {
        Platform.runLater(() ->
        {
            ObservableList<Node> list = FXCollections
                    .observableArrayList(contentPane.getChildren());

            int sz = list.size();

            int index = sz - 1;

            if (isText) index--;

            if (index < 0) return;

            System.out.println(System.currentTimeMillis() + " index = " + index);

            list.remove(index);

            contentPane.getChildren().clear();

            for (int i = 0; i < index; i++)
            {
                System.out.println("i = " + i);
                contentPane.getChildren().add(list.get(i));
            }
        });
    }

    public void removeNode(Node n)
    {
        contentPane.getChildren().remove(n);
    }

    public void addNewNode(Node n)
    {
        contentPane.getChildren().add(n);
    }
}
