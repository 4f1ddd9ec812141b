/*
 * Text tool for the paint GUI. Dragging between two points builds a pane that holds an invisible
 * dashed border rectangle and a transparent TextArea, and returns the pane as the drawn node.
 * Changes to stroke width or color restyle the area's font and text fill. Each change to the text
 * or font re-measures the content with an offscreen Text node and resizes the border to fit. make
 * must run before setDisable or any typing, since both use the pane and area it creates.
 */
package gg.draretix.gui.paint;

import gg.draretix.Toolkit;

import java.awt.Point;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class TextPaint extends ShapeBetween2Points {

  private final int fontSize = 30;
  private Rectangle border;
  private Rectangle oldBorder;
  private TextArea area;
  private Pane pane;

  public TextPaint() {
    super("textPaint", "текст");
  }

  @Override
  protected void leave() {
    super.leave();
    if (area != null) area.requestFocus();
    // The current border is kept so that the next make call can hide it.
    oldBorder = border;
  }

  @Override
  protected Node make(Point a, Point b) {
    // Starting a new text hides the border of the previous one.
    if (oldBorder != null) oldBorder.setVisible(false);
    border = Toolkit.rectBetween2Points(a, b);
    border.setStroke(Color.TRANSPARENT);
    border.setStrokeWidth(2);
    border.getStrokeDashArray().addAll(2d, 5d);
    border.setFill(Color.TRANSPARENT);

    area = new TextArea();
    area.setFocusTraversable(true);
    area.setStyle("-fx-background-color: black;");
    area.setWrapText(false);

    updateFont();
    updateColor();

    Rectangle screen = Toolkit.screenBounds();
    area.setPrefWidth(border.getWidth() * 2 - border.getStrokeWidth() * 2);
    area.setPrefHeight(screen.getHeight());
    area.setPrefWidth(screen.getWidth());

    area.textProperty().addListener(( (observable, oldValue, newValue) -> updateSize(newValue) ));
    area.fontProperty().addListener(( (observable, oldFont, newFont) -> updateSize(area.getText()) ));

    pane = new Pane();
    pane.setPrefSize(border.getWidth(), screen.getHeight());
    // The border sits at the pane's origin, and the pane itself is moved up and left of the drag
    // corner.
    pane.relocate(border.getX() - 15, border.getY() - 30);
    border.relocate(0, 0);

    // These bindings make the pane's preferred size follow the area's.
    pane.prefHeightProperty().bind(area.prefHeightProperty());
    pane.prefWidthProperty().bind(area.prefWidthProperty());

    pane.getChildren().addAll(border, area);
    pane.setStyle("-fx-background-color: transparent;");
    return pane;
  }

  public void setDisable(boolean disable) {
    pane.setDisable(disable);
  }

  @Override
  public void setStrokeWidth(int strokeWidth) {
    super.setStrokeWidth(strokeWidth);
    updateFont();
  }

  @Override
  public void setColor(Color color) {
    super.setColor(color);
    updateColor();
  }

  private void updateColor() {
    Color color = getColor();
    String style = "-fx-text-fill: " + toWebFormat(color) + ";"
        + "-fx-background-color: transparent;";
    if (area != null)
      area.setStyle(style);
  }

  private String toWebFormat(Color color) {
    // Color.toString yields "0x" plus RGBA hex, so 0xff0000ff becomes #ff0000ff, a form CSS
    // accepts.
    String colorString = color.toString();
    return colorString.replace("0x", "#");
  }

  private void updateFont() {
    int strokeWidth = getStrokeWidth();
    // Font size is the stroke width plus 30; for example, stroke width 2 gives 32-point Verdana.
    Font font = new Font("Verdana", strokeWidth + fontSize);
    if (area != null)
      area.setFont(font);
  }

  private void updateSize(String txt) {
    // The lookup returns null until the area's skin exists, so the check is needed.
    ScrollBar scrollBar = (ScrollBar) area.lookup(".scroll-bar:vertical");
    if (scrollBar != null)
      scrollBar.setDisable(true);


    // The appended "w" gives a trailing empty line full height, and the newline adds one extra
    // line of room.
    final Text text = new Text(txt + "w\n");
    text.setFont(area.getFont());
    text.setEffect(area.getEffect());
    // A wrapping width of 0 disables wrapping, matching setWrapText(false).
    text.setWrappingWidth(0);

    Bounds bounds = text.getLayoutBounds();
    double newHeight = bounds.getHeight() + area.getInsets().getTop() + area.getInsets().getBottom();
    border.setHeight(newHeight);
    // Width is measured on the bare text, without the padding line.
    text.setText(txt);
    double newWidth = text.getLayoutBounds().getWidth();
    // add one extra letter width as room for the caret
    text.setText("w");
    double letter = text.getLayoutBounds().getWidth();
    newWidth += letter;

    border.setWidth(newWidth);

  }
}
