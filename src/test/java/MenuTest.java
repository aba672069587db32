/*
 * Drives the single shared game canvas through Emulator key presses and checks menu and play
 * states, cursor positions and bytes of the saved record. Each test first returns to the main menu
 * or starts a new game, because the canvas outlives every test. Flags such as gameSaved or
 * fireMode are set directly before the menu is shown, so the shown menu reads them. Tests that end
 * the MIDlet call Emulator.restart, which builds a new canvas on the same record store, so the
 * values checked afterwards can only come from the record written on exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 2 and 9 to 17: menus, pause menu, mini map, continue, settings, records, host pause, sound. */
public class MenuTest {

    /**
     * The left soft key during play opens the pause menu; other tests, PlayRulesTest among them,
     * call this to stop frames from running.
     */
    static void pause(GameCanvas c) {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> c.state == 1 && c.menuHandler.state == 4, 2000);
    }

    @Test
    public void mainMenuWrapsAndShowsContinueOnlyForASavedGame() {
        GameCanvas c = Emulator.menu();
        // With no saved game the menu opens on entry 1, and UP from 1 wraps to 5, so the continue
        // entry 0 can't be reached.
        c.gameSaved = false;
        Emulator.toMainMenu();
        assertEquals(1, c.menuHandler.cursor);
        Emulator.press(Emulator.UP);
        assertEquals(5, c.menuHandler.cursor);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, c.menuHandler.cursor);
        c.gameSaved = true;
        Emulator.toMainMenu();
        assertEquals(0, c.menuHandler.cursor);
        Emulator.press(Emulator.UP);
        assertEquals(5, c.menuHandler.cursor);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, c.menuHandler.cursor);
    }

    @Test
    public void exitFromTheKeyOrTheEntrySavesTheRecordsAndEndsTheMidlet() throws Exception {
        GameCanvas c = Emulator.toMainMenu();
        c.soundEnabled = false;
        c.fireMode = 2;
        c.savedLevel = 7;
        // The right soft key on the main menu exits at once, which clears the MIDlet instance.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull(Midlet2010090917553893.instance);
        c = Emulator.restart();
        assertFalse(c.soundEnabled);
        assertEquals(2, c.fireMode);
        assertEquals(7, c.savedLevel);
        c.savedLevel = 8;
        Emulator.toMainMenu();
        // Entry 5 of the main menu exits too and must write the same record as the key.
        Emulator.choose(5);
        assertNull(Midlet2010090917553893.instance);
        assertEquals(8, Emulator.restart().savedLevel);
    }

    @Test
    public void pauseMenuResumesOpensSettingsRefusesTheMapAndSavesForTheMainMenu() throws Exception {
        GameCanvas c = Emulator.newGame(5, 0);
        pause(c);
        // In the pause menu the right soft key resumes play (state 0).
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, c.state);
        pause(c);
        // Entry 3 is the map; without a picked-up map the pause menu stays open (state 4).
        Emulator.choose(3);
        assertEquals(4, c.menuHandler.state);
        // Entry 2 opens settings (state 3), and entry 3 there leads back to the pause menu.
        Emulator.choose(2);
        assertEquals(3, c.menuHandler.state);
        Emulator.choose(3);
        assertEquals(4, c.menuHandler.state);
        // Entry 1 saves and leaves for the main menu, whose cursor then starts on continue because
        // a saved game now exists.
        Emulator.choose(1);
        assertEquals(0, c.menuHandler.state);
        assertEquals(0, c.menuHandler.cursor);
        // Byte 7 of record 1 is 1 once a game is saved.
        assertEquals(1, Emulator.record()[7]);
    }

    @Test
    public void miniMapOpensFromTheMapItemAndThePauseMenuAndTogglesItsLegend() {
        GameCanvas c = Emulator.newGame(5, 0);
        // Walking onto this pixel of level 5 picks up the map, which sets hasMap and opens the
        // mini map (state 11).
        Emulator.moveHero(58, 138);
        Emulator.waitFor(() -> c.state == 11, 2000);
        assertTrue(c.hasMap);
        boolean layout = c.altLayout;
        // FIRE on the mini map flips altLayout, the legend toggle.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> c.state == 11 && c.altLayout != layout, 2000);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, c.state);
        pause(c);
        // Once the map is owned, pause entry 3 opens it instead of refusing.
        Emulator.choose(3);
        Emulator.waitFor(() -> c.state == 11, 2000);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, c.state);
    }

    @Test
    public void continueBringsBackTheSavedMapAndHeroAlsoAfterARestart() throws Exception {
        GameCanvas c = Emulator.newGame(5, 0);
        // This pixel holds the ammo of weapon 1, so the ammo count of 30 checked later proves the
        // save kept it.
        Emulator.moveHero(186, 138);
        Emulator.moveHero(100, 300);
        int score = c.sprites.player.score;
        pause(c);
        // Save to the main menu, then continue from entry 0.
        Emulator.choose(1);
        Emulator.choose(0);
        Emulator.waitFor(() -> c.state == 0, 3000);
        assertEquals(100, c.sprites.player.worldX);
        assertEquals(300, c.sprites.player.worldY);
        assertEquals(30, c.sprites.player.ammo[1]);
        assertEquals(score, c.sprites.player.score);
        assertTrue(PlayTest.entity(c, 2).attacked);
        pause(c);
        // Pause entry 0 ends the MIDlet, so the restart below must read the saved game from the
        // record store alone.
        Emulator.choose(0);
        assertNull(Midlet2010090917553893.instance);
        GameCanvas again = Emulator.restart();
        assertEquals(0, again.menuHandler.cursor);
        Emulator.choose(0);
        Emulator.waitFor(() -> again.state == 0, 3000);
        assertEquals(5, again.level);
        assertEquals(300, again.sprites.player.worldY);
        assertEquals(30, again.sprites.player.ammo[1]);
    }

    @Test
    public void aGameSavedWhileTheHeroLiesDeadContinuesWithHimDeadUntilAKeyRespawnsHim() {
        GameCanvas c = Emulator.newGame(5, 0);
        // A drain far above full energy leaves the hero dead before the save.
        c.sprites.player.drain(999);
        pause(c);
        Emulator.choose(1);
        Emulator.choose(0);
        Emulator.waitFor(() -> c.state == 0, 3000);
        Hero hero = c.sprites.player;
        assertTrue(hero.dead);
        PlayTest.respawnAfterASecond(hero);
    }

    /** The text id that a menu entry shows. */
    static int label(GameCanvas c, int menuState, int entry) throws Exception {
        // The private optionTable is indexed by menu state, then entry, and holds the text id each
        // entry shows.
        Field table = MenuScreen.class.getDeclaredField("optionTable");
        table.setAccessible(true);
        return ((byte[][]) table.get(c.menuHandler))[menuState][entry];
    }

    @Test
    public void bulletModeAndLevelSelectLabelsShowTheValuesInForce() throws Exception {
        GameCanvas c = Emulator.menu();
        c.fireMode = 2;
        c.menuHandler.releaseImages();
        Emulator.toMainMenu();
        Emulator.choose(2);
        // Settings entry 2 shows text id 55 while fireMode is 2.
        assertEquals(55, label(c, 3, 2));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.choose(1);
        assertEquals(48, label(c, 1, 0));
        // A level browsed to the right and then abandoned with the right soft key must not change
        // the label shown on reopening.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.choose(1);
        assertEquals(48, label(c, 1, 0));
    }

    @Test
    public void restartConfirmAfterAFinishedGameGoesBackToTheMainMenu() {
        GameCanvas c = Emulator.newGame(5, 0);
        PlayTest.gameOver(c);
        Emulator.waitFor(() -> c.state == 1, 2000);
        // After a low-score game over the main menu is up; settings entry 0 opens the confirmation
        // and its entry 1 declines, back to the main menu.
        Emulator.choose(2);
        Emulator.choose(0);
        Emulator.choose(1);
        assertEquals(0, c.menuHandler.state);
    }

    @Test
    public void settingsToggleSoundCycleBulletModeAndRestartLocksTheLevels() throws Exception {
        GameCanvas c = Emulator.menu();
        c.map.ready = false;
        c.soundEnabled = true;
        c.fireMode = 0;
        c.savedLevel = 7;
        Emulator.toMainMenu();
        Emulator.choose(2);
        assertEquals(3, c.menuHandler.state);
        // Entry 2 cycles fireMode 0, 1, 2 and back to 0, so three choices return it to 0.
        Emulator.choose(2);
        assertEquals(1, c.fireMode);
        Emulator.choose(2);
        Emulator.choose(2);
        assertEquals(0, c.fireMode);
        Emulator.choose(1);
        assertFalse(c.soundEnabled);
        // Entry 0 asks for confirmation (state 6); declining with entry 1 keeps savedLevel at 7.
        Emulator.choose(0);
        assertEquals(6, c.menuHandler.state);
        Emulator.choose(1);
        assertEquals(0, c.menuHandler.state);
        assertEquals(7, c.savedLevel);
        Emulator.choose(2);
        // Confirming with entry 0 locks progress back to level 5, which byte 4 of the record
        // stores.
        Emulator.choose(0);
        Emulator.choose(0);
        assertEquals(5, c.savedLevel);
        assertEquals(5, Emulator.record()[4]);
        assertEquals(0, c.menuHandler.state);
        Emulator.choose(2);
        // Settings entry 3 returns to the main menu with the cursor on settings, entry 2.
        Emulator.choose(3);
        assertEquals(0, c.menuHandler.state);
        assertEquals(2, c.menuHandler.cursor);
    }

    @Test
    public void highScoreTableAndHelpGoBack() {
        GameCanvas c = Emulator.toMainMenu();
        Emulator.choose(3);
        assertEquals(8, c.menuHandler.state);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(0, c.menuHandler.state);
        Emulator.choose(4);
        assertEquals(7, c.menuHandler.state);
        // The 25 help lines scroll until the last one shows, without wrapping.
        int last = Math.max(0, 25 - GameCanvas.screenHeight / c.menuHandler.lineHeight);
        for (int i = 0; i <= last; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(last, c.menuHandler.cursor);
        Emulator.press(Emulator.UP);
        assertEquals(Math.max(0, last - 1), c.menuHandler.cursor);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, c.menuHandler.state);
        // Leaving help puts the cursor back on its entry, 4.
        assertEquals(4, c.menuHandler.cursor);
    }

    @Test
    public void aMissingOrBrokenRecordFallsBackToTheDefaultsAndIsWrittenAgain() throws Exception {
        Emulator.menu();
        // Deleting the store makes the HighScores constructor fall back to defaults and write a
        // new record longer than 8 bytes.
        RecordStore.deleteRecordStore("commandoswarrior");
        HighScores records = new HighScores();
        assertEquals(5, records.savedLevel);
        assertEquals(9216, HighScores.scores[0]);
        assertTrue(Emulator.record().length > 8);
        RecordStore store = RecordStore.openRecordStore("commandoswarrior", false);
        // A two-byte record is too short to read, so it counts as broken; scores[0] is spoiled
        // first so the check shows defaults were reloaded.
        store.setRecord(1, new byte[] {1, 0}, 0, 2);
        store.closeRecordStore();
        HighScores.scores[0] = 1;
        records = new HighScores();
        assertEquals(5, records.savedLevel);
        assertEquals(9216, HighScores.scores[0]);
        assertTrue(Emulator.record().length > 8);
    }

    @Test
    public void hostPauseSavesTheGameAndResumesOnThePauseMenuOfTheSameCanvas() throws Exception {
        GameCanvas c = Emulator.newGame(5, 0);
        // Cleared so that the record byte checked below can only come from pauseApp saving the
        // game.
        c.highscores.gameSaved = false;
        MIDletAccess access = MIDletBridge.getMIDletAccess(Midlet2010090917553893.instance);
        access.pauseApp();
        assertEquals(1, Emulator.record()[7]);
        access.startApp();
        // Resuming must show the same canvas object, now on the pause menu.
        assertSame(c, Display.getDisplay(Midlet2010090917553893.instance).getCurrent());
        Emulator.waitFor(() -> c.state == 1 && c.menuHandler.state == 4, 2000);
    }

    @Test
    public void soundGoesThroughOnePlayerAndIsSilentWhenOff() {
        GameCanvas c = Emulator.toMainMenu();
        c.controller.stop();
        c.soundEnabled = false;
        // With sound off a key press starts no clip, so no index is playing.
        Emulator.press(Emulator.DOWN);
        assertEquals(-1, c.controller.getPlayingIndex());
        c.soundEnabled = true;
        c.controller.play(6);
        assertEquals(6, c.controller.getPlayingIndex());
        // A key press while clip 6 plays leaves the menu running.
        Emulator.press(Emulator.DOWN);
        assertEquals(1, c.state);
    }
}
