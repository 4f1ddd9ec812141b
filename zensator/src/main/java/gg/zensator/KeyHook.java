package gg.zensator;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;
import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;

public class KeyHook implements NativeKeyListener {
    boolean ctrlPressed = false;
    boolean prtscrPressed = false;
    boolean uPressed = false;
    boolean shiftPressed = false;
    boolean cPressed = false;
    boolean sPressed = false;
    boolean escPressed = false;

    Runnable onAction;

    private CallBackKeyHookListener listener;

    public KeyHook() {
        // If registration fails, the object is still created but gets no key events, and the tray
        // tells the user that the hotkeys don't work.
        try {
            GlobalScreen.registerNativeHook();
            GlobalScreen.addNativeKeyListener(this);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            Application.getInstance().icon.displayMessage("Горячие клавиши недоступны: " + e.getMessage());
        }
    }

    public void dispose() {
        try {
            GlobalScreen.unregisterNativeHook();
        } catch (NativeHookException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nativeKeyPressed(NativeKeyEvent nke) {
        int code = nke.getKeyCode();
        if (!ctrlPressed) {
            ctrlPressed = NativeKeyEvent.VC_CONTROL_L == code || NativeKeyEvent.VC_CONTROL_R == code;
        }
        if (!prtscrPressed) {
            prtscrPressed = NativeKeyEvent.VC_PRINTSCREEN == code;
        }
        if (!uPressed) {
            uPressed = NativeKeyEvent.VC_U == code;
        }
        if (!cPressed) {
            cPressed = NativeKeyEvent.VC_C == code;
        }
        if (!sPressed) {
            sPressed = NativeKeyEvent.VC_S == code;
        }
        if (!shiftPressed) {
            shiftPressed = NativeKeyEvent.VC_SHIFT_L == code || NativeKeyEvent.VC_SHIFT_R == code;
        }
        if (!escPressed) {
            escPressed = NativeKeyEvent.VC_ESCAPE == code;
        }
        // Esc comes before every combination, so while it is held no hotkey fires.
        if (escPressed) {
            Application.getInstance().destroyDependedProcess();
            return;
        }
        // Ctrl+Shift+PrtSc also contains Ctrl+PrtSc, so it must be tested first or the selection
        // action would run instead.
        if (shiftPressed && ctrlPressed && prtscrPressed) {
            listener.loadScreenToServer();
            return;
        }
        if (ctrlPressed && prtscrPressed) {
            listener.selectScreen();
            return;
        }
        // Shift with C, S or U is recognised but returns without calling the listener.
        if (shiftPressed) {
            if (prtscrPressed) {
                listener.fullScreen();
                return;
            } else if (cPressed) {
                return;
            } else if (sPressed) {
                return;
            } else if (uPressed) {
                return;
            }
        }
    }

    @Override
    public void nativeKeyReleased(NativeKeyEvent nke) {
        int code = nke.getKeyCode();
        if (NativeKeyEvent.VC_CONTROL_L == code || NativeKeyEvent.VC_CONTROL_R == code) {
            ctrlPressed = false;
        }
        if (NativeKeyEvent.VC_PRINTSCREEN == code) {
            prtscrPressed = false;
        }
        if (NativeKeyEvent.VC_U == code) {
            uPressed = false;
        }
        if (NativeKeyEvent.VC_SHIFT_R == code || NativeKeyEvent.VC_SHIFT_L == code) {
            shiftPressed = false;
        }
        if (NativeKeyEvent.VC_S == code) {
            sPressed = false;
        }
        if (NativeKeyEvent.VC_C == code) {
            cPressed = false;
        }
        if (NativeKeyEvent.VC_ESCAPE == code) {
            escPressed = false;
        }
    }

    @Override
    public void nativeKeyTyped(NativeKeyEvent nke) {
    }

    private void action() {
        if (onAction != null) {
            onAction.run();
        }
    }

    /**
     * The listener is called on every matching key press, so it has to be set before such a press
     * arrives.
     */
    public void setListener(CallBackKeyHookListener listener) {
        this.listener = listener;
    }

    interface CallBackKeyHookListener {
        void fullScreen();
        void selectScreen();
        void sendToServer();
        void copyUrlInBuffer();
        void selectImage();
        void loadScreenToServer();
    }
}
