package gg.zensator;

import static gg.draretix.Desk.waitUntil;
import static gg.draretix.Desk.xdo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.draretix.Desk;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jnativehook.GlobalScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tray program in this JVM, as its main starts it, with trayer as the tray; draretix runs as
 * its depended process.
 */
class ApplicationTest {
    private static Process trayer;
    private static Process host;
    private static Icon icon;

    @BeforeAll
    static void start() throws Exception {
        Logger.getLogger(GlobalScreen.class.getPackage().getName()).setLevel(Level.WARNING);
        trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "request",
                "--height", "24").inheritIO().start();
        Thread.sleep(2000);
        host = Desk.startImageHost();
        Application.main(new String[0]);
        icon = Application.getInstance().icon;
    }

    @AfterAll
    static void stop() {
        Application.getInstance().destroyDependedProcess();
        icon.dispose();
        host.destroy();
        trayer.destroy();
    }

    /** The arguments of the running draretix, empty when none runs. */
    private static Optional<List<String>> draretix() {
        return ProcessHandle.current().children()
                .map(p -> p.info().arguments().map(Arrays::asList).orElse(List.of()))
                .filter(args -> args.contains("gg.draretix.Application"))
                .map(args -> args.subList(args.indexOf("gg.draretix.Application") + 1, args.size()))
                .findFirst();
    }

    private static void awaitDraretix(String... command) throws Exception {
        waitUntil("draretix " + String.join(" ", command) + ", the icon disabled while it runs",
                () -> draretix().filter(List.of(command)::equals).isPresent() && !icon.itemSmallSelect.isEnabled(),
                15000);
    }

    private static void endDraretix() throws Exception {
        Application.getInstance().destroyDependedProcess();
        waitUntil("draretix to end", () -> draretix().isEmpty() && icon.itemSmallSelect.isEnabled(), 15000);
    }

    private static void choose(MenuItem item) {
        Toolkit.getDefaultToolkit().getSystemEventQueue()
                .postEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    /** The first window that the xdotool search finds, once the tray has shown it. */
    private static String iconWindow(String... search) throws Exception {
        waitUntil("the tray icon", () -> {
            try {
                return !xdo(search).isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        return xdo(search).lines().findFirst().orElseThrow();
    }

    @Test
    void startShowsTheIconWithItsMenuAndTooltipAndHooksTheKeys() {
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        assertTrue(icons[0].getToolTip().startsWith("Ctrl + PrtSc — область экрана"));
        PopupMenu menu = icons[0].getPopupMenu();
        assertEquals(List.of("Загрузить изображение", "-", "Фрагмент экрана", "Экран целиком", "-", "О программе...",
                "Выход из программы"), IntStream.range(0, menu.getItemCount())
                .mapToObj(i -> menu.getItem(i).getLabel()).collect(Collectors.toList()));
        assertTrue(GlobalScreen.isNativeHookRegistered());
    }

    @Test
    void theMenuStartsDraretix() throws Exception {
        choose(icon.itemSmallSelect);
        awaitDraretix("select");
        endDraretix();
        choose(icon.itemFullSelect);
        awaitDraretix("select", "full");
        endDraretix();
        choose(icon.itemUpload);
        awaitDraretix("local");
        endDraretix();
    }

    @Test
    void aClickSelectsAndADoubleClickTakesTheWholeScreen() throws Exception {
        String window = iconWindow("search", "--onlyvisible", "--name", "^JavaEmbeddedFrame$");
        xdo("mousemove", "--window", window, "8", "8", "click", "1");
        awaitDraretix("select");
        xdo("mousemove", "--window", window, "8", "8", "click", "1", "sleep", "1");
        assertEquals(List.of("select"), draretix().orElseThrow(), "one at a time: the click only beeps");
        endDraretix();
        xdo("mousemove", "--window", window, "8", "8", "click", "--repeat", "2", "--delay", "100", "1");
        awaitDraretix("select", "full");
        endDraretix();
    }

    @Test
    void theHotkeysStartDraretixAndEscEndsIt() throws Exception {
        xdo("mousemove", "10", "400", "key", "ctrl+Print");
        awaitDraretix("select");
        xdo("key", "Escape");
        waitUntil("Esc to end draretix before its window shows", () -> draretix().isEmpty(), 1500);
        xdo("key", "shift+Print");
        awaitDraretix("select", "full");
        endDraretix();
        xdo("key", "ctrl+shift+Print");
        awaitDraretix("screen");
        waitUntil("the upload", () -> draretix().isEmpty(), 30000);
    }

    @Test
    void infoLinesBecomeTrayMessages() throws Exception {
        Application.getInstance().loadScreenToServer();
        waitUntil("the tray message", () -> shownText().contains(
                "Скриншот успешно отправлен на сервер, ссылка скопирована в буфер обмена"), 30000);
        waitUntil("the icon enabled again", () -> icon.itemSmallSelect.isEnabled(), 15000);
    }

    /** The texts of the labels in the windows on the screen, the tray's message among them. */
    private static String shownText() {
        List<String> texts = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isVisible()) collectLabels(w, texts);
        }
        return String.join(" ", texts).replaceAll("\\s+", " ");
    }

    private static void collectLabels(Container c, List<String> texts) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof Label) texts.add(((Label) child).getText());
            if (child instanceof Container) collectLabels((Container) child, texts);
        }
    }

    @Test
    void aboutShowsTheHelpWindowWhoseLinkOpens() throws Exception {
        choose(icon.itemHelp);
        waitUntil("the help window", icon.helpWindow::isShowing, 10000);
        Point link = icon.helpWindow.getContentPane().getComponent(0).getLocationOnScreen();
        int opened = Desk.browsedCount();
        xdo("mousemove", String.valueOf(link.x + 20), String.valueOf(link.y + 5), "click", "1");
        waitUntil("the browser", () -> Desk.browsedCount() > opened, 15000);
        assertEquals("http://screenshots.example/", Desk.browsed().get(opened));
        EventQueue.invokeAndWait(() -> icon.helpWindow.setVisible(false));
    }

    @Test
    void exitEndsTheProgram() throws Exception {
        Process zensator = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "gg.zensator.Application").inheritIO().start();
        try {
            xdo("mousemove", "--window", iconWindow("search", "--onlyvisible", "--class", "gg-zensator-Application"),
                    "8", "8", "click", "3", "sleep", "1");
            String[] menu = xdo("search", "--onlyvisible", "--name", "XPopupMenuPeer", "getwindowgeometry", "--shell")
                    .lines().filter(l -> l.matches("[XYH].*")).map(l -> l.substring(l.indexOf('=') + 1))
                    .toArray(String[]::new);
            xdo("mousemove", String.valueOf(Integer.parseInt(menu[0]) + 30),
                    String.valueOf(Integer.parseInt(menu[1]) + Integer.parseInt(menu[2]) - 8), "click", "1");
            assertEquals(0, zensator.waitFor());
        } finally {
            zensator.destroy();
        }
    }
}
