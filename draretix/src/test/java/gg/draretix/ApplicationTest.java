package gg.draretix;

import static gg.draretix.Desk.drag;
import static gg.draretix.Desk.onFx;
import static gg.draretix.Desk.waitUntil;
import static gg.draretix.Desk.xdo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.draretix.gui.layout.FramesLayer;
import gg.draretix.gui.layout.Layout;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * draretix's jobs in this JVM, started as main starts them, with System.exit trapped.
 */
class ApplicationTest {
    private static final Dimension SCREEN = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    private static final int SEND = 0, COPY = 1, SAVE = 2, CLOSE = 3;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private static final PrintStream stdout = System.out, stderr = System.err;
    private static Desk.ExitTrap trap;
    private static Process host;
    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        host = Desk.startImageHost();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        trap = Desk.ExitTrap.install();
        Desk.startFx();
    }

    @AfterAll
    static void stop() {
        trap.remove();
        System.setOut(stdout);
        System.setErr(stderr);
        host.destroy();
    }

    @BeforeEach
    void clear() {
        trap.reset();
        out.reset();
        err.reset();
    }

    private static String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    private Layout select(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "select";
        System.arraycopy(args, 0, command, 1, args.length);
        Application.main(command);
        waitUntil("the overlay", () -> Application.getLayout() != null && Application.getWindow().isVisible(), 30000);
        onFx(() -> { });
        Layout layout = Application.getLayout();
        if (args.length == 0) drag(layout.getAwtContainer(), 200, 150, 500, 400);
        return layout;
    }

    private static void service(Layout layout, int index) {
        HBox bar = (HBox) layout.getFramesLayer().getServicesBar().getChildren().get(1);
        Platform.runLater(() -> ((Button) bar.getChildren().get(index)).fire());
    }

    private static void key(Layout layout, int code, int modifiers) {
        layout.getAwtContainer().dispatchEvent(new KeyEvent(layout.getAwtContainer(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    private BufferedImage fetchUpload(String link) throws Exception {
        String page = http.send(HttpRequest.newBuilder(URI.create(link)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains("<img src=\"/i/"), page);
        String image = link.replace(".html", ".png");
        return ImageIO.read(new ByteArrayInputStream(http.send(HttpRequest.newBuilder(URI.create(image)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body()));
    }

    private static Dimension sizeOf(BufferedImage image) {
        return new Dimension(image.getWidth(), image.getHeight());
    }

    private static String clipboard() throws Exception {
        return (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void selectShowsTheOverlayAndEscCloses() throws Exception {
        Layout layout = select();
        assertTrue(printed().startsWith("started"));
        assertTrue(FramesLayer.getToolsBar().isVisible());
        assertThrows(SecurityException.class, () -> key(layout, KeyEvent.VK_ESCAPE, 0));
        assertEquals(0, trap.awaitExit());
        Application.getWindow().hide();
    }

    @Test
    void selectFullFramesTheScreenAndCloseEnds() throws Exception {
        Layout layout = select("full");
        assertTrue(layout.isFullScreenMode());
        assertEquals(SCREEN.width, (int) layout.getBorderLayer().getBounds().getWidth());
        service(layout, CLOSE);
        assertEquals(0, trap.awaitExit());
        Application.getWindow().hide();
    }

    @Test
    void ctrlZUndoesTheLastDrawing() throws Exception {
        Layout layout = select();
        VBox tools = (VBox) FramesLayer.getToolsBar().getChildren().get(1);
        onFx(() -> ((Button) tools.getChildren().get(1)).fire());
        drag(layout.getAwtContainer(), 250, 200, 300, 250);
        Pane drawings = (Pane) layout.getCanvasLayer().getChildren().get(0);
        assertEquals(1, drawings.getChildren().size());
        key(layout, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        onFx(() -> { });
        assertEquals(0, drawings.getChildren().size());
        Application.getWindow().hide();
    }

    @Test
    void saveWritesThePngOfTheFrame() throws Exception {
        File saved = new File(System.getProperty("user.home"), "saved.png");
        saved.delete();
        service(select(), SAVE);
        Thread.sleep(3000);
        xdo("mousemove", "500", "300");
        xdo("key", "ctrl+a");
        xdo("type", "--delay", "50", saved.getName());
        xdo("key", "Return");
        assertEquals(0, trap.awaitExit());
        assertEquals(new Dimension(300, 250), sizeOf(ImageIO.read(saved)));
        assertTrue(printed().contains("info:Изображение успешно сохранено в файл 'saved.png'"));
    }

    @Test
    void sendUploadsTheFrameAndOpensItsLink() throws Exception {
        int opened = Desk.browsedCount();
        service(select(), SEND);
        assertEquals(0, trap.awaitExit());
        waitUntil("the browser", () -> Desk.browsedCount() > opened, 30000);
        String link = Desk.browsed().get(opened);
        assertTrue(link.matches("http://localhost:" + Desk.HOST_PORT + "/i/\\d+\\.html"), link);
        assertEquals(new Dimension(300, 250), sizeOf(fetchUpload(link)));
        assertTrue(printed().contains("info:Изображение успешно загружено"));
    }

    @Test
    void copyUploadsTheFrameAndPutsTheLinkOnTheClipboard() throws Exception {
        service(select(), COPY);
        assertEquals(0, trap.awaitExit());
        assertEquals(new Dimension(300, 250), sizeOf(fetchUpload(clipboard())));
        assertTrue(printed().contains("info:Изображение успешно загружено, ссылка скопирована в буфер обмена"));
    }

    @Test
    void copyOnItsOwnUploadsTheWholeScreenAndCopiesTheLink() throws Exception {
        Application.main(new String[] {"copy"});
        assertEquals(0, trap.awaitExit());
        assertEquals(SCREEN, sizeOf(fetchUpload(clipboard())));
        assertTrue(printed().contains("info:Изображение успешно загружено, ссылка скопирована в буфер обмена"));
    }

    @Test
    void localUploadsTheChosenImage() throws Exception {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png",
                new File(System.getProperty("user.home"), "local.png"));
        int opened = Desk.browsedCount();
        Application.main(new String[] {"local"});
        Thread.sleep(3000);
        xdo("mousemove", "500", "300");
        xdo("key", "ctrl+l");
        xdo("type", "--delay", "50", "local.png");
        xdo("key", "Return");
        assertEquals(0, trap.awaitExit());
        waitUntil("the browser", () -> Desk.browsedCount() > opened, 30000);
        assertEquals(new Dimension(64, 48), sizeOf(fetchUpload(Desk.browsed().get(opened))));
    }

    @Test
    void screenUploadsTheWholeScreenAndCopiesTheLink() throws Exception {
        assertThrows(SecurityException.class, () -> Application.main(new String[] {"screen"}));
        assertEquals(0, trap.awaitExit());
        assertEquals(SCREEN, sizeOf(fetchUpload(clipboard())));
        assertTrue(printed().contains("info:Скриншот успешно отправлен на сервер, ссылка скопирована в буфер обмена"));
    }

    @Test
    void anUploadWithTheHostDownShowsTheError() throws Exception {
        host.destroy();
        host.waitFor();
        try {
            service(select(), SEND);
            waitUntil("the error dialog", () -> errorDialog() != null, 30000);
            JOptionPane pane = (JOptionPane) errorDialog().getContentPane().getComponent(0);
            assertTrue(pane.getMessage().toString().startsWith("Произошла ошибка при загрузке изображения."));
            SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
            assertEquals(0, trap.awaitExit());
        } finally {
            host = Desk.startImageHost();
        }
    }

    private static JDialog errorDialog() {
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isVisible() && "Ошибка".equals(((JDialog) w).getTitle()))
                .findFirst().orElse(null);
    }

    @Test
    void anUnknownCommandIsRefused() throws Exception {
        for (List<String> args : List.of(List.of("upload"), List.of("select", "part"))) {
            assertThrows(SecurityException.class, () -> Application.main(args.toArray(new String[0])));
            assertEquals(1, trap.awaitExit());
            trap.reset();
        }
        assertEquals("unsupported command' upload'\nunsupported command' select part '\n",
                err.toString(StandardCharsets.UTF_8));
    }
}
