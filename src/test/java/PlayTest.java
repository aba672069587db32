import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3 to 8: new game, play, death and respawn, level end, the final level, game over. */
public class PlayTest {

    @Test
    public void newGameGoesThroughLevelSelectAndDifficultyToTheBriefing() {
        GameCanvas c = Emulator.toMainMenu();
        c.savedLevel = 5;
        Emulator.choose(1);
        assertEquals(1, c.menuHandler.state);
        // Level 6 (shown as 2) is above the saved progress: refused.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, c.menuHandler.state);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(5, c.menuHandler.state);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> c.state == 0, 3000);
        assertEquals(5, c.level);
        assertEquals(1, c.difficulty);
        assertEquals(24, c.map.mapCols);
        assertEquals(1, c.map.enemyCount);
        Emulator.waitFor(() -> c.state == 6, 4000);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, c.state);
    }

    static Enemy entity(GameCanvas c, int type) {
        for (Enemy e : c.map.entities) {
            if (e.type == type) {
                return e;
            }
        }
        throw new AssertionError("no entity of type " + type);
    }

    @Test
    public void playMovesPicksUpSwitchesWeaponAndFiresAtATank() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        int x = hero.worldX;
        Emulator.press(Emulator.RIGHT);
        assertTrue(hero.worldX > x);
        assertEquals(2, hero.direction);
        // The ammo of weapon 1 lies at (176, 128); key 0 then switches to it.
        Emulator.moveHero(186, 138);
        assertEquals(30, hero.ammo[1]);
        Emulator.press(48);
        assertEquals(1, hero.weapon);
        // From the tank's row, facing it, one shot hits.
        Enemy tank = entity(c, 11);
        int health = tank.health;
        int score = hero.score;
        Emulator.moveHero(tank.posX - 30, tank.posY + 20);
        hero.direction = 2;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> tank.health < health, 2000);
        assertEquals(29, hero.ammo[1]);
        assertEquals(score + 3, hero.score);
    }

    @Test
    public void deathAndRespawnCostALife() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        hero.drain(999);
        assertTrue(hero.dead);
        assertEquals(0, hero.energy);
        Emulator.press(49);
        assertTrue(hero.dead);
        respawnAfterASecond(hero);
    }

    /** A key, a second after death, respawns the hero with full energy at the cost of a life. */
    static void respawnAfterASecond(Hero hero) {
        Emulator.sleep(1200);
        Emulator.press(49);
        assertFalse(hero.dead);
        assertEquals(3, hero.lives);
        assertEquals(38, hero.energy);
    }

    @Test
    public void destroyingTheTankRevealsTheKeyThatOpensTheExitToTheNextLevel() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        // The exit cell (20, 20) without a key only tells that a key is needed.
        Emulator.moveHero(328, 328);
        Emulator.waitFor(() -> c.state == 6, 1000);
        assertFalse(c.needsReminder);
        Emulator.press(Emulator.FIRE);
        Emulator.moveHero(48, 300);
        Enemy key = entity(c, 7);
        assertTrue(key.attacked);
        Enemy tank = entity(c, 11);
        assertTrue(c.map.hitTarget(tank.posX + 1, tank.posY + 1, (byte) 100));
        Emulator.waitFor(() -> c.scrolling, 1000);
        assertFalse(key.attacked);
        Emulator.waitFor(() -> !c.scrolling, 3000);
        Emulator.moveHero(key.posX + 10, key.posY + 10);
        assertTrue(hero.keys[0]);
        Emulator.moveHero(328, 328);
        Emulator.waitFor(() -> c.level == 6 && c.state == 0, 3000);
        assertEquals(6, c.savedLevel);
        assertEquals(1, c.map.enemyCount);
        // The level select now takes level 6 (shown as 2).
        Emulator.toMainMenu();
        Emulator.choose(1);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(5, c.menuHandler.state);
    }

    @Test
    public void finalLevelTurretsDoorsButtonAndCountdownToVictory() {
        Emulator.menu().savedLevel = 9;
        GameCanvas c = Emulator.newGame(9, 0);
        assertEquals(9, c.level);
        // The button opens one door with a camera pan.
        Enemy button = entity(c, 17);
        Emulator.moveHero(button.posX + 8, button.posY + 8);
        assertTrue(c.bonusActive);
        Emulator.waitFor(() -> !c.bonusActive, 4000);
        Emulator.moveHero(48, 200);
        for (Enemy e : c.map.entities) {
            while (e.type == 15 && e.health > 0) {
                assertTrue(c.map.damageEntityAt(e.posX + 1, e.posY, (byte) 120, (byte) 0));
            }
        }
        Emulator.waitFor(() -> c.bonusTriggered, 2000);
        Emulator.waitFor(() -> !c.bonusActive, 4000);
        // The exit cell (11, 20) starts the countdown; victory comes after 4 s.
        Emulator.moveHero(184, 328);
        assertTrue(c.timerStarted);
        Emulator.waitFor(() -> c.state == 6, 6000);
        assertEquals(0, c.sprites.player.lives);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> c.gameOver, 2000);
    }

    /** The last life lost: the game-over message, closed by a key. */
    static void gameOver(GameCanvas c) {
        c.sprites.player.lives = 0;
        c.sprites.player.drain(999);
        Emulator.waitFor(() -> c.state == 6, 2000);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void gameOverWithAPlacingScoreOpensNameEntryAndTheTable() {
        GameCanvas c = Emulator.newGame(5, 0);
        c.sprites.player.score = 10000;
        gameOver(c);
        Emulator.waitFor(() -> c.state == 12, 2000);
        Emulator.press(50);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(1, c.state);
        assertEquals(8, c.menuHandler.state);
        // At the six-letter limit the letter replaces the one under the cursor.
        assertEquals("Playea", HighScores.names[0]);
        assertEquals(10000, HighScores.scores[0]);
    }

    @Test
    public void gameOverWithALowScoreGoesBackToTheMainMenu() {
        GameCanvas c = Emulator.newGame(5, 0);
        gameOver(c);
        Emulator.waitFor(() -> c.state == 1, 2000);
        assertEquals(0, c.menuHandler.state);
    }
}
