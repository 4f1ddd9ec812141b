package gg.zensator;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Map;

import javafx.scene.paint.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class HelpWindow extends JFrame {
    public HelpWindow() {
        setTitle("О программе screenshots.example");
        setSize(200, 80);
        setLocationRelativeTo(null);
        setType(Window.Type.UTILITY);
        setResizable(false);
        FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
        setLayout(fl);
        Color fxColor = Color.CORNFLOWERBLUE;
        // JavaFX colour channels are doubles from 0.0 to 1.0, while AWT takes ints from 0 to 255.
        // Each channel is scaled by 255 and truncated, so 0.5 becomes 127.
        int red = (int) (fxColor.getRed() * 255);
        int blue = (int) (fxColor.getBlue() * 255);
        int green = (int) (fxColor.getGreen() * 255);
        java.awt.Color hyperlinkForeground = new java.awt.Color(red, green, blue);
        JLabel hyperlink = new JLabel("screenshots.example");
        hyperlink.setForeground(hyperlinkForeground);
        hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        MouseListener l = new MouseAdapter() {
            Font original;

            @Override
            public void mouseEntered(MouseEvent e) {
                // The font in use on entry is kept so mouseExited can put it back after the
                // underline is removed.
                original = e.getComponent().getFont();
                Map attributes = original.getAttributes();
                attributes.put(TextAttribute.UNDERLINE,
                        TextAttribute.UNDERLINE_ON);
                e.getComponent().setFont(original.deriveFont(attributes));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setFont(original);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // The browser is opened on its own thread so the event thread does not wait while
                // it starts. Any failure is only printed.
                Runnable r = () -> {
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        desktop.browse(new URI("http://screenshots.example/"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                };
                new Thread(r).start();
            }
        };
        hyperlink.addMouseListener(l);
        add(hyperlink);
        JLabel descr = new JLabel("Версия программы 2.1");
        add(descr);
    }
}
