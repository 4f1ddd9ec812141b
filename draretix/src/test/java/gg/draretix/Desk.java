package gg.draretix;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Helpers for the tests, which run on an X display (Xvfb): the JavaFX thread, xdotool, mouse
 * drags on the AWT container that the layers listen to, the stand-in image host and a trap for
 * System.exit.
 */
public final class Desk {
    public static final int HOST_PORT = 18080;
    public static final Path ROOT = Path.of(System.getProperty("basedir")).toAbsolutePath().getParent();

    private Desk() {
    }

    public static void startFx() {
        new JFXPanel();
        Platform.setImplicitExit(false);
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Runs the task on the JavaFX thread after everything already posted there. */
    public static void onFx(Runnable task) throws Exception {
        onFx(() -> {
            task.run();
            return null;
        });
    }

    public static void waitUntil(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Runs xdotool with the arguments and gives what it printed. */
    public static String xdo(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String printed = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return printed;
    }

    /** A press at (x1, y1), drags to the midpoint and to (x2, y2), and the release there. */
    public static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
        onFx(() -> { });
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
        // the release posts its commit, and the commit posts the showing of the bars
        onFx(() -> { });
        onFx(() -> { });
    }

    /**
     * The drags of each stroke {x1, y1, x2, y2}, all given before the JavaFX thread runs what they
     * post, as a hand faster than the screen gives them.
     */
    public static void fastDrags(Component c, int[]... strokes) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (int[] s : strokes) {
            mouse(c, MouseEvent.MOUSE_PRESSED, s[0], s[1]);
            mouse(c, MouseEvent.MOUSE_DRAGGED, (s[0] + s[2]) / 2, (s[1] + s[3]) / 2);
            mouse(c, MouseEvent.MOUSE_DRAGGED, s[2], s[3]);
            mouse(c, MouseEvent.MOUSE_RELEASED, s[2], s[3]);
        }
        held.countDown();
        onFx(() -> { });
    }

    public static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    /** Starts stubs/ImageHost.java on HOST_PORT, the address that LOAD_URL names in the tests. */
    public static Process startImageHost() throws Exception {
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", ROOT.resolve("draretix/target/classes").toString(),
                ROOT.resolve("stubs/ImageHost.java").toString(), String.valueOf(HOST_PORT))
                .inheritIO().start();
        waitUntil("the image host", () -> {
            try (Socket s = new Socket("127.0.0.1", HOST_PORT)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 60000);
        return host;
    }

    /** The addresses that the tests' browser was asked to open (see xdg/applications). */
    public static List<String> browsed() throws IOException {
        Path file = Path.of(System.getenv("BROWSED"));
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    /** How many addresses the tests' browser has opened so far. */
    public static int browsedCount() {
        try {
            return browsed().size();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Turns System.exit into a SecurityException and keeps the status asked for. */
    public static final class ExitTrap extends SecurityManager {
        private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        public static ExitTrap install() {
            ExitTrap trap = new ExitTrap();
            System.setSecurityManager(trap);
            return trap;
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            statuses.add(status);
            throw new SecurityException("exit " + status);
        }

        /** Forgets the statuses asked for so far: main asks again when its catch meets the first. */
        public void reset() {
            statuses.clear();
        }

        public int awaitExit() throws InterruptedException {
            Integer status = statuses.poll(60, TimeUnit.SECONDS);
            assertNotNull(status, "the program did not exit");
            return status;
        }

        public void remove() {
            System.setSecurityManager(null);
        }
    }
}
