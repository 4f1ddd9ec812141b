package gg.draretix;

import static gg.draretix.Desk.waitUntil;
import static gg.draretix.Desk.xdo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Robot;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * draretix as a user runs it: its own process, the mouse and keys from xdotool, the screen read
 * back.
 */
class DraretixProcessTest {
    private static final Color GREY = new Color(0x80, 0x80, 0x80), DIM = new Color(0x40, 0x40, 0x40);

    private static Color pixel(int x, int y) throws Exception {
        return new Robot().getPixelColor(x, y);
    }

    private static boolean near(Color expected, Color actual) {
        return Math.abs(expected.getRed() - actual.getRed()) < 24 && Math.abs(expected.getGreen() - actual.getGreen()) < 24
                && Math.abs(expected.getBlue() - actual.getBlue()) < 24;
    }

    @Test
    void selectThenDrawUndoAndEsc() throws Exception {
        new ProcessBuilder("xsetroot", "-solid", "#808080").start().waitFor();
        Process draretix = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "gg.draretix.Application", "select")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(draretix.getInputStream()));
        assertEquals("started", output.readLine());
        new Thread(() -> output.lines().forEach(System.out::println)).start();
        Thread.sleep(4000);
        assertTrue(near(DIM, pixel(350, 300)), "the captured screen, dimmed: " + pixel(350, 300));
        xdo("mousemove", "200", "150", "mousedown", "1", "mousemove", "350", "275", "sleep", "0.2",
                "mousemove", "500", "400", "sleep", "0.2", "mouseup", "1");
        waitUntil("the frame", () -> {
            try {
                return near(GREY, pixel(350, 300)) && near(DIM, pixel(100, 100));
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        xdo("mousemove", "525", "133", "click", "1", "sleep", "0.3", "click", "--repeat", "4", "5",
                "sleep", "0.3", "mousemove", "250", "200", "mousedown", "1", "mousemove", "300", "250",
                "sleep", "0.2", "mousemove", "400", "350", "sleep", "0.2", "mouseup", "1", "sleep", "0.5");
        Color brown = new Color(0xa5, 0x2a, 0x2a);
        assertTrue(near(brown, pixel(247, 275)) && near(brown, pixel(252, 275)), "a 7 px wide rectangle");
        assertTrue(near(GREY, pixel(325, 275)), "an outline");
        xdo("key", "ctrl+z", "sleep", "0.5");
        assertTrue(near(GREY, pixel(250, 275)), "undone");
        xdo("key", "Escape");
        assertEquals(0, draretix.waitFor());
    }
}
