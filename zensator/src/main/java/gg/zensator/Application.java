package gg.zensator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tray program. It runs draretix as a separate process, the depended process, one at a time,
 * and shows its "info:" lines as tray messages.
 */
public class Application implements KeyHook.CallBackKeyHookListener {
    private static final Application instance = new Application();
    private static final String INFO = "info:";
    Icon icon;
    private Process dependedProcess;

    private Application() {
    }

    public static Application getInstance() {
        return instance;
    }

    public static void main(String[] args) {
        instance.icon = new Icon();
        KeyHook keyHook = new KeyHook();
        keyHook.setListener(instance);
    }

    public void createSnapshot(boolean full) {
        if (full) {
            startDependedProcess("select", "full");
        } else {
            startDependedProcess("select");
        }
    }

    public void sendLocalFile() {
        startDependedProcess("local");
    }

    @Override
    public void fullScreen() {
        createSnapshot(true);
    }

    @Override
    public void selectScreen() {
        createSnapshot(false);
    }

    @Override
    public void sendToServer() {
        loadScreenToServer();
    }

    @Override
    public void copyUrlInBuffer() {
        startDependedProcess("copy");
    }

    @Override
    public void selectImage() {
        sendLocalFile();
    }

    @Override
    public void loadScreenToServer() {
        startDependedProcess("screen");
    }

    public synchronized void destroyDependedProcess() {
        if (dependedProcess != null) {
            dependedProcess.destroy();
        }
    }

    private synchronized void startDependedProcess(String... command) {
        if (dependedProcess != null) return;
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                "gg.draretix.Application"));
        cmd.addAll(Arrays.asList(command));
        try {
            dependedProcess = new ProcessBuilder(cmd)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        icon.setEnabled(false);
        Process process = dependedProcess;
        new Thread(() -> watch(process)).start();
    }

    /**
     * Reads the depended process's output until it ends, then enables the icon again.
     */
    private void watch(Process process) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(INFO)) {
                    icon.displayMessage(line.substring(INFO.length()));
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            dependedProcess = null;
        }
        icon.setEnabled(true);
    }
}
