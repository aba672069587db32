import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, and drives its
 * canvas with key codes as MicroEmulator sends them.
 */
class Emulator {
    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet2010090917553893"});
            waitFor(() -> Midlet2010090917553893.instance != null && Midlet2010090917553893.instance.canvas != null, 10000);
            canvas = Midlet2010090917553893.instance.canvas;
        }
        return canvas;
    }

    /** Starts the MIDlet and waits for the main menu. */
    static GameCanvas menu() {
        start();
        waitFor(() -> canvas.state == 1 && canvas.menuHandler.state == 0, 20000);
        return canvas;
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            sleep(20);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        sleep(150);
        canvas.keyReleased(key);
        sleep(100);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
