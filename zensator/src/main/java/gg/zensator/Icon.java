package gg.zensator;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.Timer;

public class Icon {
    private TrayIcon trayIcon;
    final PopupMenu menu = new PopupMenu();
    MenuItem itemUpload;
    final MenuItem itemSmallSelect = new MenuItem("Фрагмент экрана");
    final MenuItem itemFullSelect = new MenuItem("Экран целиком");
    final MenuItem itemHelp = new MenuItem("О программе...");
    final MenuItem itemExit = new MenuItem("Выход из программы");
    final HelpWindow helpWindow = new HelpWindow();
    private SystemTray systemTray;
    private boolean enabled = true;
    private boolean cursorExitedMenu = false;

    public Icon() {
        // The tray icon is the program's only entry point, so without a tray the program exits
        // with status 1.
        boolean sysTrayNotSupported = !SystemTray.isSupported();
        if (sysTrayNotSupported) {
            System.err.println("system tray not supported!!");
            System.exit(1);
        }
        systemTray = SystemTray.getSystemTray();
        BufferedImage image = loadImage("trayIcon");
        trayIcon = new TrayIcon(image);
        trayIcon.setImageAutoSize(true);
        itemUpload = new MenuItem("Загрузить изображение");
        itemUpload.setFont(new Font("Arial", Font.BOLD, 14));
        menu.add(itemUpload);
        menu.addSeparator();
        menu.add(itemSmallSelect);
        menu.add(itemFullSelect);
        menu.addSeparator();
        menu.add(itemHelp);
        menu.add(itemExit);
        // One listener serves every item and tells them apart by action command, which is the item
        // label.
        menu.addActionListener(al);
        trayIcon.setPopupMenu(menu);
        trayIcon.setToolTip("Ctrl + PrtSc — область экрана\nShift + PrtSc — весь экран\nCtrl + Shift + PrtSc — создать и отправить скриншот");
        trayIcon.addMouseListener(new MouseAdapter() {
            boolean wasDoubleClick = false;

            @Override
            public void mouseClicked(MouseEvent e) {
                int buttonNumber = e.getButton();
                // Only the left button is handled here. Other buttons are left to the tray popup
                // menu.
                if(buttonNumber != MouseEvent.BUTTON1) return;
                if(!enabled) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    int count = e.getClickCount();
                    // A double click delivers a first event with count 1, then a second with count
                    // 2. The second event only sets the flag; the timer started by the first event
                    // reads it when it fires.
                    wasDoubleClick = count == 2;
                    if (wasDoubleClick) return;
                    //создаю обработчик события и запускаю таймер. таймер стреляет только один раз
                    ActionListener al = event -> {
                        boolean full = wasDoubleClick;
                        Application.getInstance().createSnapshot(full);
                    };
                    // The 300 ms delay is the window for a double click. For example, with the
                    // first click at 0 ms and the second at 200 ms, the timer fires at 300 ms,
                    // sees true and takes the full screen. A second click after 300 ms comes too
                    // late, and the first click has already taken a fragment.
                    Timer t = new Timer(300, al);
                    t.setRepeats(false);
                    t.start();
                }
            }
        });
        setIconInTray(true);
    }

    public void setIconInTray(boolean set) {
        if(set) {
            try {
                // The program cannot work without the icon in the tray, so a failed add ends it
                // with status 1.
                systemTray.add(trayIcon);
            } catch (AWTException e) {
                e.printStackTrace();
                System.exit(1);
            }
        } else {
            systemTray.remove(trayIcon);
        }
    }

    /**
     * обработчик выбора меню
     */
    private ActionListener al = e -> {
        try {Thread.sleep(50);} catch (InterruptedException e1) {e1.printStackTrace();}
        String o = e.getActionCommand();
            if (o == itemExit.getLabel())
                System.exit(0);
            else if (o == itemHelp.getLabel())
                showHelp();
            else if (o == itemUpload.getLabel())
                Application.getInstance().sendLocalFile();
            else if (o == itemSmallSelect.getLabel()) {
                Application.getInstance().createSnapshot(false);
            } else if (o == itemFullSelect.getLabel()) {
                Application.getInstance().createSnapshot(true);
            }
    };

    private void showHelp() {
        helpWindow.setVisible(true);
    }

    public void displayMessage(String s) {
        trayIcon.displayMessage("Uplpic", s, TrayIcon.MessageType.INFO);
    }

    public void dispose() {
        SystemTray systemTray = SystemTray.getSystemTray();
        systemTray.remove(trayIcon);
    }

    /**
     * The exit item is left alone so the program can always be closed. While disabled, left clicks
     * on the icon only beep.
     */
    public void setEnabled(boolean e) {
        enabled = e;
        itemUpload.setEnabled(e);
        itemSmallSelect.setEnabled(e);
        itemFullSelect.setEnabled(e);
        itemHelp.setEnabled(e);
    }

    private static BufferedImage loadImage(final String name) {
        try {
            // If the resource is missing or unreadable, a blank 1x1 image is used so the tray icon
            // can still be built.
            return ImageIO.read(Icon.class.getResourceAsStream("/" + name + ".png"));
        } catch (Exception ex) {
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
    }
}
