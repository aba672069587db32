/*
 * Checks that a fresh start shows the splash state 4 and, after three timed splash screens, lands
 * on the main menu (state 1, menu state 0).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void threeSplashScreensGiveWayToTheMainMenu() {
        long start = System.currentTimeMillis();
        GameCanvas canvas = Emulator.start();
        assertEquals(4, canvas.state);
        Emulator.waitFor(() -> canvas.state != 4, 20000);
        // Each of the three splash screens stays 3 s.
        assertTrue(System.currentTimeMillis() - start >= 8500);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menuHandler.state);
    }
}
