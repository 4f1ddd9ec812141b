/*
 * Shows a borderless, always-on-top, screen-sized Swing frame that hosts a JavaFX panel whose
 * scene root is a Layout. The constructor only builds the frame and key handling; initLayout
 * creates the Layout on the JavaFX thread and then shows the frame on the Swing thread. hide
 * reverses this by swapping in an empty pane, disposing the layout, stripping mouse listeners and
 * hiding the frame. Escape ends the process, and Ctrl+Z removes the last node from the canvas
 * layer.
 */
package gg.draretix;

import gg.draretix.gui.layout.FramesLayer;
import gg.draretix.gui.layout.Layout;
import gg.draretix.gui.paint.TextPaint;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LayoutWindow {
	private JFrame frame;

	private JFXPanel fXPanel;

	private Layout layout;

	private Scene rootScene;

	/**
	 * fullSize is unused here; it only matters when passed to initLayout.
	 */
	public LayoutWindow(boolean fullSize) {
		frame = new JFrame();
		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);
		java.awt.Toolkit tools = java.awt.Toolkit.getDefaultToolkit();
		Dimension size = tools.getScreenSize();
		frame.setSize(size);
		frame.setFocusable(true);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setLocation(0, 0);
		fXPanel = new JFXPanel();

		frame.add(fXPanel);

		KeyAdapter escListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ESCAPE) {
					System.exit(0);
				}
				if (key == KeyEvent.VK_Z && e.isControlDown()) {
					// Tells removeLastNode whether text painting is the active tool.
					boolean isTextPaint = FramesLayer.getToolsBar()
							.getActivePaint() instanceof TextPaint;
					layout.getCanvasLayer().removeLastNode(isTextPaint);
				}
			}
		};
		fXPanel.addKeyListener(escListener);
		frame.addKeyListener(escListener);
	}

	void initLayout(boolean fullSize) {
		Platform.runLater(() -> {
			this.layout = new Layout(fXPanel, fullSize);
			// The Scene and its stylesheet are created once; later calls only replace the root.
			if (rootScene == null) {
				rootScene = new Scene(layout);
				rootScene.getStylesheets().add("style.css");
				fXPanel.setScene(rootScene);
			}
			rootScene.setRoot(layout);
			// The frame is shown only after the new layout is set as root.
			SwingUtilities.invokeLater(() -> frame.setVisible(true));
		});
	}

	private void resetFxPanel() {
			SwingUtilities.invokeLater(() -> {
				for (MouseListener ml : fXPanel.getMouseListeners()) {
					fXPanel.removeMouseListener(ml);
				}
				for (MouseMotionListener mml : fXPanel
						.getMouseMotionListeners()) {
					fXPanel.removeMouseMotionListener(mml);
				}
				for (MouseWheelListener mwl : fXPanel.getMouseWheelListeners()) {
					fXPanel.removeMouseWheelListener(mwl);
				}
			});
	}

	public Layout getLayout() {
		return layout;
	}

	public boolean isVisible() {
		return frame.isVisible();
	}

	public void hide() {
		Platform.runLater(() -> {
			Pane emptyPane = new Pane();
			// This assumes initLayout already created rootScene.
			rootScene.setRoot(emptyPane);
			if (this.layout != null) {
				this.layout.dispose();
				this.layout = null;
			}
		});
		resetFxPanel();
		SwingUtilities.invokeLater(() -> frame.setVisible(false));
	}
}
