import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, and drives its
 * canvas with key codes as MicroEmulator sends them.
 */
class Emulator {
    static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet2010090917553893"});
            waitFor(() -> Midlet2010090917553893.instance != null && Midlet2010090917553893.instance.canvas != null, 10000);
            canvas = Midlet2010090917553893.instance.canvas;
        }
        return canvas;
    }

    /** Starts the MIDlet again, as the host does, on the same record store. */
    static GameCanvas restart() throws Exception {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        Midlet2010090917553893 midlet = new Midlet2010090917553893();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        canvas = midlet.canvas;
        return menu();
    }

    /** Record 1 of the game's store: settings, progress, high scores and the saved game. */
    static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("commandoswarrior", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Starts the MIDlet and waits until its splash screens have given way to the main menu. */
    static GameCanvas menu() {
        start();
        waitFor(() -> canvas.menuHandler != null, 20000);
        return canvas;
    }

    /** Back to the main menu the way the game returns there after a game, then waits for it. */
    static GameCanvas toMainMenu() {
        menu();
        canvas.resetInputFlags();
        canvas.showMenu();
        return canvas;
    }

    /** Main menu, new game, level select (5..9) and difficulty (0..2); returns once play runs. */
    static GameCanvas newGame(int level, int difficulty) {
        toMainMenu();
        choose(1);
        press(UP);
        for (int i = 5; i < level; i++) {
            press(RIGHT);
        }
        press(DOWN);
        press(FIRE);
        for (int i = 0; i < difficulty; i++) {
            press(RIGHT);
        }
        press(FIRE);
        waitFor(() -> canvas.state == 6, 5000);
        press(FIRE);
        waitFor(() -> canvas.state == 0, 2000);
        return canvas;
    }

    /** Moves the menu cursor to an entry and chooses it. */
    static void choose(int entry) {
        while (canvas.menuHandler.cursor != entry) {
            press(entry < canvas.menuHandler.cursor ? UP : DOWN);
        }
        press(FIRE);
    }

    /** Puts the hero's feet on a world pixel and lets a few frames run there. */
    static void moveHero(int x, int y) {
        canvas.sprites.player.worldX = x;
        canvas.sprites.player.worldY = y;
        sleep(300);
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
        // A message box sleeps 200 ms each frame, so a shorter press can fall between two frames.
        sleep(300);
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
