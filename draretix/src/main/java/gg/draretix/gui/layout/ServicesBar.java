/*
 * Rounded, translucent bar with four action buttons: upload, upload and copy link, save to disk,
 * and close. changeLocation places it relative to the selection. It first tries below it, then
 * above it, and otherwise puts it inside the selection's bottom edge. Each placement works out the
 * space it needs from the bar's current size plus PADDING_X2 and tests that space with
 * Toolkit.canContains. The static mouseHere flag tracks whether the pointer is over any instance.
 */
package gg.draretix.gui.layout;

import gg.draretix.Application;
import gg.draretix.Toolkit;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ServicesBar extends Pane {
    public static final int PADDING = 5;
    public static final int PADDING_X2 = 10;
    public static final int RIGHT_PADDING = 45;
    /**
     * Static, so it is shared by all instances and set only by the enter and exit handlers below.
     */
    public static boolean mouseHere=false;

    /**
     * Used for the preferred width and as the default width in the placement formulas.
     */
    private int paneWidth = 160;

    public ServicesBar() {
        setPrefSize(paneWidth, 40);

        // Sized from the preferred size set just above, 160x40.
        Rectangle rect = new Rectangle(getPrefWidth(), getPrefHeight());
        rect.setArcHeight(8);
        rect.setArcWidth(8);
        rect.setFill(Color.LIGHTGREY);
        rect.setOpacity(0.2f);
        getChildren().add(rect);
        setVisible(false);
        init();
        setOnMouseEntered((MouseEvent event) ->{mouseHere = true;});
        setOnMouseExited((MouseEvent event) ->{mouseHere = false;});

    }

    public int getPaneWidth() {
        return paneWidth;
    }

    private void init() {
        HBox pane = new HBox();
        pane.setStyle("-fx-background-color: rgba(220,220,220); -fx-background-radius: 10;");
        pane.setSpacing(3);
        pane.setAlignment(Pos.CENTER);
        // The HBox is bound to fill the whole bar, so the buttons sit centered across it.
        pane.prefWidthProperty().bind(widthProperty());
        pane.prefHeightProperty().bind(heightProperty());
        getChildren().add(pane);

        final ControlButton btnSend = new ControlButton("Загрузить на сервер", Toolkit.findImageOrGetDefault("send"));
        btnSend.setOnAction((ActionEvent event) -> {
            Application.sendToWebsite();
        });
        btnSend.setEffect(Toolkit.getDropShadow());

        final ControlButton btnCopyToBuffer = new ControlButton("Загрузить на сервер и копировать ссылку на скриншот", Toolkit.findImageOrGetDefault("sendToClipboard"));
        btnCopyToBuffer.setOnAction((ActionEvent event) -> {
            Application.sendAndCopyToClipboard();
        });
        btnCopyToBuffer.setEffect(Toolkit.getDropShadow());

        final ControlButton btnSaveToDisk = new ControlButton("Сохранить на диск", Toolkit.findImageOrGetDefault("saveToFile"));
        btnSaveToDisk.setOnAction((ActionEvent event) -> {
            Application.saveToFile();
        });
        btnSaveToDisk.setEffect(Toolkit.getDropShadow());

        final ControlButton btnClose = new ControlButton("Закрыть", Toolkit.findImageOrGetDefault("close"));
        btnClose.setOnAction((ActionEvent event) -> {
            // Close ends the whole JVM with status 0.
            System.exit(0);
        });
        btnClose.setEffect(Toolkit.getDropShadow());

        pane.getChildren().addAll(btnSend, btnCopyToBuffer, btnSaveToDisk, btnClose);
    }


    static class ControlButton extends Button {

        public ControlButton(String tooltipText, Image graphic) {
            if (graphic != null) {
                ImageView iv = new ImageView(graphic);
                setGraphic(iv);
            }
            setTooltip(new Tooltip(tooltipText));
            // The close button is picked by its tooltip text and gets 1 px padding, while every
            // other button gets 5.
            if(tooltipText.equals("Закрыть"))
                setPadding(new Insets(1));
            else
                setPadding(new Insets(5));
            setPrefSize(20, 20);
            setStyle("-fx-text-fill: #d8d8d8; -fx-background-insets: 0 0 0 0, 0, 1, 2;");
            getStyleClass().add("tools-button");

        }
    }


    void changeLocation(Rectangle selection) {
        java.awt.Dimension boxSize = new java.awt.Dimension((int) getWidth(), (int) getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;
        boolean moved = false;

        // Placements are tried in a fixed order, bottom then top, and move is used when neither
        // fits.
        moved = moveToBottom(selection);
        if (!moved) moved = moveToTop(selection);
        if (!moved) move(selection);
    }

    private boolean moveToBottom(Rectangle box) {
        int y;
        int x;
        boolean moved;
        java.awt.Dimension boxSize = new java.awt.Dimension((int) getWidth(), (int) getHeight());
        boxSize.width += PADDING_X2;
        // The needed space is the bar's size plus 10 on each axis; a 160x40 bar needs 170x50.
        boxSize.height += PADDING_X2;

        Rectangle bottomPadding = Toolkit.bottomPadding(box);
        // Placing the bar below depends only on whether that space fits in the region
        // Toolkit.bottomPadding returns for the selection.
        moved = Toolkit.canContains(bottomPadding, boxSize);
        if (moved) {
            // Just under the selection: a top of 100 with height 200 gives y = 305.
            y = (int) (box.getY() + box.getHeight() + PADDING);
            // The default x right-aligns the bar using paneWidth: with x = 100 and width 400 this
            // gives 500-160-5-45 = 290.
            x = (int) (box.getX() + box.getWidth() - paneWidth - PADDING - RIGHT_PADDING);

            // If the space also fits in the narrower region from subtractWidth, x is recomputed
            // with the laid-out width instead of paneWidth.
            Rectangle rightBottomBox = Toolkit.subtractWidth(bottomPadding, (int) box.getX(), false);
            moved = Toolkit.canContains(rightBottomBox, boxSize);
            if (moved) {
                x = (int) (box.getX() + box.getWidth() - PADDING - getWidth() - RIGHT_PADDING);
            }
            relocate(x, y);
            // Returns true whenever the space below fits, whichever x was chosen.
            return true;
        }
        return false;
    }

    private boolean moveToTop(Rectangle box) {
        int y;
        int x;
        boolean moved;

        java.awt.Dimension boxSize = new java.awt.Dimension((int) getWidth(), (int) getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;

        Rectangle topPadding = Toolkit.topPadding(box);
        moved = Toolkit.canContains(topPadding, boxSize);
        if (moved) {
            // Just above the selection: the top edge minus 5 minus the bar's height.
            y = (int) (box.getY() - PADDING - getHeight());
            x = (int) (box.getX() + box.getWidth() - paneWidth - PADDING - RIGHT_PADDING);

            Rectangle rightTopBox = Toolkit.subtractWidth(topPadding, (int) box.getX(), false);
            moved = Toolkit.canContains(rightTopBox, boxSize);
            if (moved) {
                x = (int) (box.getX() + box.getWidth() - PADDING - getWidth() - RIGHT_PADDING);
            }
            relocate(x, y);
            return true;
        }
        return false;
    }

    private void move(Rectangle box) {
        int y;
        int x;
        boolean moved;

        java.awt.Dimension boxSize = new java.awt.Dimension((int) getWidth(), (int) getHeight());
        boxSize.width += PADDING_X2;
        boxSize.height += PADDING_X2;

        // Fallback inside the selection: the bar's bottom sits 5 px above the selection's bottom
        // edge.
        y = (int) (box.getHeight() + box.getY() - getHeight() - PADDING);
        // This default subtracts 30 rather than RIGHT_PADDING, and the recomputed x below uses 45.
        x = (int) (box.getX() + box.getWidth() - paneWidth - PADDING - 30);

        Rectangle rightTopBox = Toolkit.subtractWidth(box, (int) box.getX(), false);
        moved = Toolkit.canContains(rightTopBox, boxSize);
        if (moved) {
            x = (int) (box.getX() + box.getWidth() - PADDING - getWidth() - RIGHT_PADDING);
        }
        relocate(x, y);
    }
}
