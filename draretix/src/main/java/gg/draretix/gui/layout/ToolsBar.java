/*
 * A floating vertical toolbar that lets the user pick one drawing tool at a time, undo the last
 * drawn node and choose a color. A button is built for each Paint tool, followed by undo and a
 * color picker. Pressing a tool button disables the previously active tool and enables the new one
 * with the bar's current color and stroke width. The bar also places itself beside a selection
 * rectangle: it tries the right side, then the left side, and otherwise places itself inside the
 * selection.
 */
package gg.draretix.gui.layout;

import gg.draretix.Toolkit;
import gg.draretix.gui.paint.ArrowPaint;
import gg.draretix.gui.paint.BlurPaint;
import gg.draretix.gui.paint.EllipsePaint;
import gg.draretix.gui.paint.LinePaint;
import gg.draretix.gui.paint.Paint;
import gg.draretix.gui.paint.RectanglePaint;
import gg.draretix.gui.paint.SimplePaint;
import gg.draretix.gui.paint.TextPaint;

import java.awt.Dimension;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ToolsBar extends Pane {
    public static final int PADDING = 5;
    public static final int PADDING_X2 = PADDING * 2;
    /**
     * Static, so every ToolsBar shares it; it becomes true when the mouse enters this pane and
     * false when the mouse leaves.
     */
    public static boolean mouseHere = false;
    private VBox content;
    /**
     * The tool currently enabled on the layout, or null until the first tool button is pressed;
     * undo, the color picker and setStrokeWidth all read it.
     */
    private Paint activePaint;
    private ColorPicker colorpicker;
    private Layout layout;
    /**
     * Stroke width handed to each tool when it becomes active; starts at 2.
     */
    private int strokeWidth;
    /**
     * Fixed width of 40 used for the preferred size and in move(); the other placement methods
     * read the live getWidth() instead.
     */
    private int paneWidth;

    public Paint getActivePaint() {
        return activePaint;
    }

    public ToolsBar(Layout layout) {
        this.strokeWidth = 2;
        this.paneWidth = 40;
        this.layout = layout;
        setPrefSize(paneWidth, 350);
        // The background rectangle takes the preferred size of 40 by 350 once and is not bound, so
        // it keeps that size if the pane is resized.
        Rectangle rect = new Rectangle(this.getPrefWidth(), this.getPrefHeight());
        rect.setArcHeight(PADDING_X2 - 2);
        rect.setArcWidth(PADDING_X2 - 2);
        rect.setFill(Color.LIGHTGREY);
        rect.setOpacity(0.2f);
        this.getChildren().add(rect);
        // The bar starts hidden, and nothing in this class makes it visible.
        setVisible(false);
        initTools();
        setOnMouseEntered(t -> mouseHere = true);
        setOnMouseExited(t -> mouseHere = false);
    }

    private Paint.ToolButton arrowButton;

    private Paint.ToolButton textButton;

    private Button buttonUndo;
    private boolean needReSwitch;

    private void initTools() {
        this.content = new VBox();
        // The VBox follows the pane's size through bindings, so its centred children stay centred
        // if the pane is resized.
        this.content.prefHeightProperty().bind(this.heightProperty());
        this.content.prefWidthProperty().bind(this.widthProperty());
        this.content.setSpacing(PADDING);
        this.content.setAlignment(Pos.CENTER);

        this.content.setStyle("-fx-background-color: rgba(220,220,220); -fx-background-radius: " + PADDING_X2 + ";");
        this.getChildren().add(content);

        // Buttons stack top to bottom in this order, and undo and the color picker follow them.
        addToolToPane(new ArrowPaint());
        addToolToPane(new RectanglePaint());
        addToolToPane(new LinePaint());
        addToolToPane(new EllipsePaint());
        addToolToPane(new SimplePaint());
        addToolToPane(new BlurPaint());
        addToolToPane(new TextPaint());


        buttonUndo = new Button();

        buttonUndo.setEffect(Toolkit.getDropShadow());
        buttonUndo.setTooltip(new Tooltip("отменить последнее действие"));
        buttonUndo.setPadding(new Insets(2));
        buttonUndo.getStyleClass().add("tools-button");
        buttonUndo.setStyle("-fx-text-fill: #d8d8d8; -fx-background-insets: 0 0 0 0, 0, 1, 2;");
        ImageView iv = new ImageView(Toolkit.findImageOrGetDefault("undo"));
        buttonUndo.setGraphic(iv);
        // Undo asks the canvas layer to drop its last node, passing true only while the text tool
        // is active.
        buttonUndo.setOnAction(action -> layout.getCanvasLayer().removeLastNode(activePaint != null && activePaint instanceof TextPaint));

        colorpicker = new ColorPicker(Color.BROWN);
        colorpicker.getStyleClass().add("tools-button");
        colorpicker.setStyle("-fx-color-label-visible: false ;-fx-text-fill: #d8d8d8; -fx-background-insets: 0 0 0 0, 0, 1, 2;");
        colorpicker.setEffect(Toolkit.getDropShadow());
        colorpicker.setTooltip(new Tooltip("цвет"));
        // A new color applies to the active tool at once; a tool activated later gets the picker's
        // value in handleToolButtonAction, so the picker's initial BROWN overrides each tool's own
        // default color.
        colorpicker.setOnAction((ActionEvent event) -> {
            Color color = colorpicker.getValue();
            if (activePaint != null) {
                activePaint.setColor(color);
            }
        });
        colorpicker.getStyleClass().add("button");


        this.content.getChildren().addAll(buttonUndo, colorpicker);
    }

    /**
     * Keeps references to the arrow and text buttons, routes every button to the shared handler,
     * and adds each button below the previous ones.
     */
    private void addToolToPane(Paint tool) {
        Paint.ToolButton button;
        if (tool instanceof ArrowPaint) {
            arrowButton = tool.getButton();
            button = arrowButton;
        } else if (tool instanceof TextPaint) {
            textButton = tool.getButton();
            button = textButton;
        } else {
            button = tool.getButton();
        }
        button.setOnAction((event) -> handleToolButtonAction(event));
        button.setOpacity(1);
        button.setEffect(Toolkit.getDropShadow());
        button.getStyleClass().add("tools-button");
        content.getChildren().add(button);
    }

    /**
     * Order matters here. The old tool is disabled first, which removes its AWT mouse listeners
     * and clears its layout. The new tool then gets the current color and stroke width before
     * enable registers its listeners. Pressing the active tool's button returns early, which also
     * keeps enable from throwing for a tool that is already active.
     */
    private void handleToolButtonAction(ActionEvent event) {
        Paint.ToolButton button = (Paint.ToolButton) event.getSource();
        Paint tool = button.getPaint();
        if (tool == activePaint) {
            return;
        }
        if (activePaint != null) {
            activePaint.disable();
        }
        activePaint = tool;
        activePaint.setColor(colorpicker.getValue());
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.enable(layout);
        layout.getCanvasLayer().setCurrentPaint(activePaint);
    }

    /**
     * Tries the space right of the selection, then the space to the left, and only when neither
     * fits places the bar inside the selection near its right edge.
     */
    void changeLocation(Rectangle selection) {
        Dimension boxSize = new Dimension((int) this.getWidth(), (int) this.getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;
        boolean moved = moveToRight(selection);
        if (!moved) {
            moved = moveToLeft(selection);
        }
        if (!moved) {
            move(selection);
        }
    }

    /**
     * When Toolkit.canContains accepts the bar plus PADDING on each side in the region from
     * Toolkit.rightPadding, the bar goes PADDING to the right of the selection and aligns with its
     * top; for example, selection x=100 and width=300 give x=405. If the second check also passes,
     * the bar aligns with the bottom instead: y=50, height=500 and a 350-high bar give
     * 50+500-5-350=195.
     */
    private boolean moveToRight(Rectangle box) {
        Dimension boxSize = new Dimension((int) this.getWidth(), (int) this.getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;
        Rectangle rightPadding = Toolkit.rightPadding(box);
        boolean canContains = Toolkit.canContains(rightPadding, boxSize);
        if (canContains) {
            int y = (int) (box.getY() + PADDING);
            int x = (int) (box.getX() + PADDING + box.getWidth());
            Rectangle rightTopBox = Toolkit.subtractHeight(rightPadding, (int) (box.getY() + box.getHeight()), false);
            canContains = Toolkit.canContains(rightTopBox, boxSize);
            if (canContains) {
                y = (int) (box.getY() + box.getHeight() - PADDING - this.getHeight());
            }
            this.relocate(x, y);
            return true;
        }
        return false;
    }


    /**
     * Mirror of moveToRight: x lies PADDING plus the bar's width left of the selection, so
     * selection x=100 and a 40-wide bar give x=55. The top or bottom alignment of y follows the
     * same rule.
     */
    private boolean moveToLeft(Rectangle box) {
        Dimension boxSize = new Dimension((int) this.getWidth(), (int) this.getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;
        Rectangle leftPadding = Toolkit.leftPadding(box);
        boolean canContains = Toolkit.canContains(leftPadding, boxSize);
        if (canContains) {
            int y = (int) (box.getY() + PADDING);
            int x = (int) (box.getX() - PADDING - this.getWidth());
            Rectangle leftBottomBox = Toolkit.subtractHeight(leftPadding, (int) (box.getY() + box.getHeight()), false);
            canContains = Toolkit.canContains(leftBottomBox, boxSize);
            if (canContains) {
                y = (int) (box.getY() + box.getHeight() - PADDING - this.getHeight());
            }
            this.relocate(x, y);
            return true;
        }
        return false;
    }

    /**
     * Fallback placement inside the selection using the fixed paneWidth: selection x=100 and
     * width=300 give x=100+300-40-5=355. y aligns with the bottom when the left-side check passes;
     * otherwise the bar sits PADDING below the selection's top.
     */
    private void move(Rectangle box) {
        Dimension boxSize = new Dimension((int) this.getWidth(), (int) this.getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;
        int x = (int) (box.getX() + box.getWidth() - paneWidth - PADDING);
        int y = (int) (box.getY() + PADDING);
        Rectangle leftPadding = Toolkit.leftPadding(box);
        Rectangle leftBottomBox = Toolkit.subtractHeight(leftPadding, (int) (box.getY() + box.getHeight()), false);
        boolean contains = Toolkit.canContains(leftBottomBox, boxSize);
        if (contains) {
            y = (int) (box.getY() + box.getHeight() - PADDING - this.getHeight());
        }
        this.relocate(x, y);
    }

    /**
     * Stores the width for tools activated later and passes it to the active one; nodes already
     * drawn keep their width, because each tool reads the width only when it makes a node.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (activePaint != null) {
            activePaint.setStrokeWidth(strokeWidth);
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
