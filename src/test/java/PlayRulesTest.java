/*
 * Checks the rules of play by calling game methods directly on the canvas of a new level-5 game on
 * easy: level loading, hits, damage, respawns, pickups, weapon switching and fire modes. Positions
 * are set through Emulator.moveHero and results are read from hero, map and canvas fields after a
 * few frames ran. High scores, name entry and text wrapping are tested on their own objects
 * without play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that play rests on: levels, pickups, damage, lives, weapons, hits, enemy fire, records. */
public class PlayRulesTest {

    @Test
    public void everyLevelLoadsWithItsSpawnExitAndEnemies() {
        GameCanvas c = Emulator.newGame(5, 0);
        // Each row, for levels 5 to 9, gives entity count, enemy count and the exit cell's column
        // and row.
        int[][] expected = {{10, 1, 20, 20}, {2, 1, 20, 20}, {2, 1, 20, 20}, {2, 1, 20, 20}, {7, 1, 11, 20}};
        for (int level = 5; level <= 9; level++) {
            c.startLevel(level, (byte) 0);
            int[] e = expected[level - 5];
            assertEquals(e[0], c.map.entityCount);
            assertEquals(e[1], c.map.enemyCount);
            assertEquals(e[2], c.map.portalCell[0]);
            assertEquals(e[3], c.map.portalCell[1]);
            assertEquals(48, c.sprites.player.worldX);
            // Every level has a wall at cell (0, 5), an open cell at (3, 3), and the hero starting
            // at x 48.
            assertTrue(c.map.isWall(0, 5));
            assertFalse(c.map.isWall(3, 3));
        }
        // The final level's three turrets and doors.
        assertEquals(15, c.map.entities[c.map.turretIndices[2]].type);
        assertTrue(c.map.isLedge(5, 16) && c.map.isLedge(11, 16) && c.map.isLedge(17, 16));
    }

    @Test
    public void diagonalKeysMoveOnBothAxesAndStarAndHashSteerSideways() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        Emulator.moveHero(100, 300);
        // Keypad 9 moves down and right at once and faces direction 3.
        Emulator.press(57);
        assertEquals(3, hero.direction);
        assertTrue(hero.worldX > 100 && hero.worldY > 300);
        Emulator.press(Emulator.DOWN);
        int x = hero.worldX;
        // Star faces direction 4 and moves left; hash then moves right.
        Emulator.press(42);
        assertEquals(4, hero.direction);
        assertTrue(hero.worldX < x);
        x = hero.worldX;
        Emulator.press(35);
        assertTrue(hero.worldX > x);
    }

    @Test
    public void pickupsApplyTheirItems() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        Enemy tank = PlayTest.entity(c, 11);
        // A 100-point hit destroys the tank first, so the key it holds is revealed for the last
        // pickup.
        c.map.hitTarget(tank.posX + 1, tank.posY + 1, (byte) 100);
        int score = hero.score;
        hero.energy = 30;
        // Food here raises energy from 30 to 38 and adds 7 to the score.
        Emulator.moveHero(58, 218);
        assertEquals(38, hero.energy);
        assertEquals(score + 7, hero.score);
        Emulator.moveHero(122, 218);
        assertEquals(1, hero.weaponLevel);
        Emulator.moveHero(186, 218);
        assertEquals(25, hero.shield);
        // A shield of 25 draws a bar 37 pixels wide.
        assertEquals(37, c.shieldBarWidth);
        hero.ammo[0] = 25;
        // Ammo 25 ends at 30 after this pickup, with bar level 12.
        Emulator.moveHero(122, 138);
        assertEquals(30, hero.ammo[0]);
        assertEquals(12, c.barLevels[0]);
        Emulator.moveHero(314, 218);
        assertTrue(hero.keys[0]);
        // The key pickup and the one before it add 8 points in all.
        assertEquals(score + 7 + 2 * 4, hero.score);
    }

    @Test
    public void shieldQuartersDamageAndNothingHurtsTheInvulnerableOrTheDead() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        hero.shield = 25;
        // Worked case: 20 damage with shield 25 takes 5 from the shield and 5 from energy, 38 down
        // to 33.
        hero.drain(20);
        assertEquals(20, hero.shield);
        assertEquals(33, hero.energy);
        // A respawn time of now keeps invulnerability in force; 8 damage then takes 2 off the
        // shield and none off energy.
        hero.respawnTime = System.currentTimeMillis();
        hero.invulnerable = true;
        hero.drain(8);
        assertEquals(18, hero.shield);
        assertEquals(33, hero.energy);
        hero.invulnerable = false;
        hero.shield = 0;
        hero.drain(999);
        assertEquals(2, hero.state);
        assertTrue(hero.dead);
        long death = hero.deathTime;
        // Further damage on a dead hero keeps his death time and energy 0.
        hero.drain(10);
        assertEquals(death, hero.deathTime);
        assertEquals(0, hero.energy);
    }

    @Test
    public void eachRespawnCostsALifeUntilNoneIsLeft() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        // Paused, so no frame turns the hero before his sprite row is read.
        MenuTest.pause(c);
        // The respawned hero's sprite row must follow the direction he faced.
        hero.direction = 1;
        assertTrue(hero.respawn(true));
        assertEquals(1, hero.frameDir);
        // From four lives, the first respawn leaves 3 and these leave 2, 1 and 0; the fifth call
        // fails and goes to -1.
        for (int i = 2; i >= 0; i--) {
            assertTrue(hero.respawn(true));
            assertEquals(i, hero.lives);
        }
        assertFalse(hero.respawn(true));
        assertEquals(-1, hero.lives);
    }

    @Test
    public void anEmptyWeaponSwitchesToTheNextLoadedOne() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        c.fireMode = 1;
        hero.ammo[0] = 0;
        hero.ammo[2] = 3;
        // Firing with weapon 0 empty switches to weapon 2, the next loaded one.
        Emulator.press(Emulator.FIRE);
        assertEquals(2, hero.weapon);
        for (int i = 0; i < 4; i++) {
            // Four spends from at most three rounds leave 0, so the count stops at zero.
            hero.spendSlot();
        }
        assertEquals(0, hero.ammo[2]);
    }

    @Test
    public void burstAndToggleFireModes() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        c.fireMode = 0;
        // In fireMode 0 one press fires a burst of more than one round, which then stops by
        // itself.
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1500);
        int afterBurst = hero.ammo[0];
        assertTrue(afterBurst < 29);
        Emulator.sleep(600);
        assertEquals(afterBurst, hero.ammo[0]);
        c.fireMode = 2;
        // In fireMode 2 one press starts firing that goes on, and a second press stops it.
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1200);
        assertTrue(hero.ammo[0] < afterBurst - 1);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(600);
        int stopped = hero.ammo[0];
        Emulator.sleep(600);
        assertEquals(stopped, hero.ammo[0]);
    }

    @Test
    public void hitsDamageTanksAndSpawnersAndKillsScore() {
        GameCanvas c = Emulator.newGame(5, 0);
        Hero hero = c.sprites.player;
        Enemy tank = PlayTest.entity(c, 11);
        int score = hero.score;
        // A hit 50 pixels left of the tank misses; on it, 8 damage leaves 22 and 30 more destroys
        // it for 100 points.
        assertFalse(c.map.hitTarget(tank.posX - 50, tank.posY, (byte) 8));
        assertTrue(c.map.hitTarget(tank.posX + 1, tank.posY + 1, (byte) 8));
        assertEquals(22, tank.health);
        assertTrue(c.map.hitTarget(tank.posX + 1, tank.posY + 1, (byte) 30));
        assertEquals(0, tank.health);
        assertEquals(score + 100, hero.score);
        // The spawner's 2x2 footprint starts at cell (16, 3); it has 70 hit points on easy.
        assertTrue(c.map.damageSpawner(17, 4, (byte) 50));
        assertTrue(c.map.damageSpawner(16, 4, (byte) 50));
        assertEquals(score + 160, hero.score);
        Emulator.sleep(300);
        assertFalse(c.map.damageSpawner(16, 4, (byte) 50));
    }

    static boolean bulletOf(GameCanvas c, IntPredicate variant) {
        // Returns true at the first bullet whose variant passes the test.
        for (Object m : c.sprites.bullets.toArray()) {
            if (variant.test(((Missile) m).variant)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void spawnersAndTanksShootAtTheHeroInRange() {
        GameCanvas c = Emulator.newGame(5, 0);
        Emulator.moveHero(232, 104);
        // Variant 1 bullets show up once the hero stands near the spawner, variant 2 once he is
        // near the tank.
        Emulator.waitFor(() -> bulletOf(c, v -> v == 1), 2000);
        Enemy tank = PlayTest.entity(c, 11);
        // A tank acts only while on screen, so the camera follows the hero to it.
        Emulator.moveHero(tank.posX - 40, tank.posY + 20);
        c.map.centerCameraOn(tank.posX, tank.posY);
        Emulator.waitFor(() -> bulletOf(c, v -> v == 2), 2000);
    }

    @Test
    public void highScoresRankTiesAboveAndInsertShiftsDown() {
        HighScores scores = Emulator.menu().highscores;
        scores.resetRecords();
        // A score equal to the top entry ranks above it, at 0; 2047 falls below the table and gets
        // -1.
        assertEquals(0, scores.findRank(9216));
        assertEquals(5, scores.findRank(5000));
        assertEquals(-1, scores.findRank(2047));
        String sixth = HighScores.names[5];
        // Inserting at rank 5 moves each lower entry down one place.
        scores.insertScore(5, "Ada", 5000, (byte) 3);
        assertEquals("Ada", HighScores.names[5]);
        assertEquals(sixth, HighScores.names[6]);
        assertEquals(4096, HighScores.scores[6]);
        assertEquals("KVR", HighScores.names[7]);
    }

    @Test
    public void nameEntryMultiTapCaseClearAndCursor() {
        TextEntry entry = new TextEntry("ab");
        // Three taps of key 2 give its third letter, c; star switches case, so key 4 then gives G,
        // and -8 deletes the last letter.
        entry.handleKey(Canvas.KEY_NUM2);
        entry.handleKey(Canvas.KEY_NUM2);
        entry.handleKey(Canvas.KEY_NUM2);
        assertEquals("abc", entry.getText());
        entry.handleKey(Canvas.KEY_STAR);
        entry.handleKey(Canvas.KEY_NUM4);
        assertEquals("abcG", entry.getText());
        entry.handleKey(-8);
        assertEquals("abc", entry.getText());
        // After moving left the new letter goes in before the c.
        entry.moveLeft();
        entry.handleKey(Canvas.KEY_NUM5);
        assertEquals("abjc", entry.getText());
        assertEquals("_", new TextEntry(null).getText());
        // At the length limit a new key starts its own letters over the last one.
        TextEntry full = new TextEntry("Player");
        full.setMaxLength(6);
        for (int i = 0; i < 4; i++) {
            full.handleKey(Canvas.KEY_NUM7);
        }
        assertEquals("Playes", full.getText());
        full.handleKey(Canvas.KEY_NUM2);
        assertEquals("Playea", full.getText());
    }

    @Test(timeout = 30000)
    public void messagesWrapAtTheLastSpaceOfEachLine() {
        String text = "aa bb " + "x".repeat(60) + " cc";
        String[] lines = GameCanvas.wrapText(text, 100, Emulator.menu().largeFont);
        assertEquals("aa bb", lines[0]);
        assertTrue(lines.length > 2);
        // Joined lines must give the text back unchanged, so no character is lost or added.
        assertEquals(text, String.join("", lines));
    }
}
