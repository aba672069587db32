/*
 * Runs the game's single screen: paint both advances the game and draws it, choosing its work from
 * the integer state field (0 gameplay, 1 menu, 2 message screen, 4 splash sequence, 6 message box,
 * 7 next level, 8 back to menu, 10 and 11 mini map, 12 name entry). keyPressed and keyReleased
 * turn raw key codes into digit codes and set boolean flags through setKeyState. updateGame and
 * the state handlers read those flags on a later paint. In gameplay, paint runs updateGame for
 * input, firing and camera panning, steps the player and map, then runs updateTimers for level
 * goals, death and game over, and finally draws the tiles, the y-sorted sprites, the bullets and
 * the HUD. startLevel and the next-level branch of state 7 reset the same per-level flags, so a
 * new per-level flag must be reset in both places.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

public class GameCanvas extends Canvas implements GameConstants {

    /**
     * Set to 320 by the constructor and copied into the sprite manager by startLevel. The mini map
     * and the scroll margins divide or offset from it.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Points at the most recently constructed canvas, which the constructor assigns.
     */
    public static GameCanvas instance;
    /**
     * Plays the sound for the index of the weapon being fired, and is stopped by hideNotify and by
     * the pause path in updateGame.
     */
    public SoundPlayer controller = new SoundPlayer(this);
    public boolean autoRepeat = false;
    public int languageIndex = 0;
    /**
     * Starts at -100, outside the range of states, so the first paint prints the state. After that
     * a line is printed only when state changes.
     */
    int lastLoggedMode = -100;
    public AnimatedSprite tileSheetSprite;
    public Image tileSheetImage;
    private Image splashImage;
    /**
     * Time of the last loadSplash call. State 4 moves to the next splash once 3000 ms have passed
     * since then.
     */
    private long splashStart;
    /**
     * Counts loadSplash calls and picks the next step of the splash sequence in state 4.
     */
    private byte splashCount = 0;
    /**
     * Wrapped lines of the current message box, filled by showMessage and drawn by state 6.
     */
    private String[] lines;
    public GameStrings strings = new GameStrings();

    /**
     * Row spacing of the message box, taken from largeFont in the constructor.
     */
    public int lineHeight;
    public long timerStart = 0L;
    /**
     * Chooses the mini map layout. State 11 toggles it, and state 10 reserves room for four lines
     * of text when it is true.
     */
    public boolean altLayout = false;
    /**
     * Lets the reminder shown on reaching the portal without a key appear only once per level.
     * Level starts set it back to true.
     */
    public boolean needsReminder = true;
    public boolean hasMap = false;
    /**
     * While true, updateTimers keeps the camera on the focus point for 3000 ms from bonusStart,
     * and paint skips both updateGame and the player update.
     */
    public boolean bonusActive = false;
    public long bonusStart = 0L;
    /**
     * While true, updateTimers follows the active point for 1500 ms from scrollStart and then
     * re-centres on the player, and paint skips updateGame.
     */
    public boolean scrolling = false;
    public long scrollStart = 0L;

    /**
     * Selects the branch of paint, so every screen change is a write to this field.
     */
    public int state;

    public boolean gameOver = false;
    public int level;
    /**
     * Level numbers start at 5, so the on-screen number is level + 1 - 5. For example, level 5 is
     * shown as 1 and level 6 as 2.
     */
    public int savedLevel = 5;
    public String message;
    public boolean gameSaved = false;
    /**
     * Makes states 7 and 8 work in two passes: the first paint draws the message screen and sets
     * this, and the next paint does the loading.
     */
    public boolean introShown;

    public byte difficulty;

    public boolean soundEnabled = true;

    public TileMap map;
    public SpriteManager sprites;
    public MenuScreen menuHandler;
    public Graphics graphics;

    //Fire requested by the fire key
    public boolean fireRequested;

    public HighScores highscores;

    /**
     * Built in state 10 and dropped when state 11 returns to gameplay.
     */
    public MapPanel mapPanel = null;

    /**
     * Set when the player first reaches the portal on level 9 or above. While true, updateGame is
     * skipped, bursts are drawn, and the 4000 ms portal countdown runs.
     */
    public boolean timerStarted = false;
    /**
     * Keeps completeLevel to one call per level.
     */
    public boolean keyRevealed = false;
    /**
     * Keeps the level-9 bonus from triggering more than once per level.
     */
    public boolean bonusTriggered = false;

    /**
     * Time of the last allowed shot. It is updated even when the weapon turns out to have no ammo.
     */
    public long lastFireTime = 0L;
    /**
     * Selects the firing behaviour: 0 a burst of 11 updates, 1 one shot per press, 2 a toggle that
     * keeps firing. Any other value never fires.
     */
    public byte fireMode = 0;
    /**
     * Counts the updates of a burst in fire mode 0, and is reset by each fire press.
     */
    public byte fireCounter = 0;
    /**
     * When introPending is true, updateTimers shows the level intro message once the current time
     * reaches this value.
     */
    public long introEndTime = 0L;
    public boolean introPending = true;

    //States for key presses
    public boolean keyUp = false;
    public boolean keyDown = false;
    public boolean keyLeft = false;
    public boolean keyRight = false;
    public boolean keyFire = false;
    public boolean keyRightSoft = false;
    public boolean keyStar = false;
    public boolean keyHash = false;
    public boolean stopFire = false;
    public boolean key0 = false;
    public boolean keyLeftSoft = false;
    /**
     * The normalised code of the most recent press. Releases reset it to 0, and both the message
     * box and the respawn wait consume it as "any key pressed".
     */
    public int key;
    public int lastKey;

    public Image backgroundImage;
    public Image topBarImage;
    public Image faceImage;
    public Image highlightImage;
    public Image[][] weaponIcons;
    public int topBarX;
    public int topBarY;
    public int backgroundX;
    public int backgroundY;
    public int[] iconX;
    public int[] iconY;
    public Font largeFont;

    /**
     * Cached height in pixels of the energy bar, 0..34 for energy 0..38, set by updateEnergyBar.
     */
    public byte barHeight;
    /**
     * Cached width in pixels of the shield bar, set by setShieldBar. drawHud draws it only when it
     * is positive.
     */
    public byte shieldBarWidth;
    /**
     * Per-weapon ammo bar heights, 0..12 pixels each, set by updateBarLevels.
     */
    public byte[] barLevels = new byte[4];

    /**
     * The logical screen size is hard-coded to 240x320 rather than queried, and every layout in
     * this class is computed from these two fields.
     */
    public GameCanvas() {
        weaponIcons = new Image[4][2];
        topBarX = 0;
        topBarY = 0;
        backgroundX = 0;
        backgroundY = 0;
        iconX = new int[4];
        iconY = new int[4];
        instance = this;
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = largeFont.getHeight();
    }

    /**
     * Clears every key flag, the pending fire request and the burst counter, so that a press which
     * led to a state change cannot act again in the new state.
     */
    public void resetInputFlags() {
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyLeftSoft = false;
        keyRightSoft = false;
        keyStar = false;
        keyHash = false;
        keyFire = false;
        key0 = false;
        stopFire = false;
        key = 0;
        lastKey = 0;
        fireRequested = false;
        fireCounter = 0;
    }

    /**
     * Starts a level at the current difficulty.
     */
    public void startLevelDefault(int lvl) {
        startLevel(lvl, difficulty);
    }

    /**
     * Shows a message screen, loads the level and player, then switches to gameplay with the intro
     * message due 2000 ms later. The player must exist before the camera is centred and before
     * refreshState runs, because both read its position and stats.
     */
    public void startLevel(int lvl, byte lvlDifficulty) {
        level = lvl;
        difficulty = lvlDifficulty;
        // For example, lvl 7 gives text 81 followed by " 3".
        message = getText(81) + " " + (level + 1 - 5);
        // State 2 is painted at once by repaint and serviceRepaints, so the message screen is
        // visible during the slow load that follows.
        this.state = 2;
        repaint();
        serviceRepaints();
        // The menu images are freed before the level loads; showMenu rebuilds the menu when it
        // finds them gone.
        menuHandler.releaseImages();
        System.gc();
        // The sprite manager needs the screen size before createPlayer runs.
        sprites.screenWidth = screenWidth;
        sprites.screenHeight = screenHeight;
        map.loadLevel(lvl);
        sprites.createPlayer();
        map.centerCameraOn(sprites.player.worldX, sprites.player.worldY);
        refreshState();
        keyFire = false;
        keyLeftSoft = false;
        keyRightSoft = false;
        fireRequested = false;
        fireCounter = 0;
        timerStarted = false;
        needsReminder = true;
        hasMap = false;
        state = 0;
        // The intro message box appears 2000 ms after gameplay starts, through updateTimers.
        introEndTime = System.currentTimeMillis() + 2000L;
        introPending = true;
        gameOver = false;
        keyRevealed = false;
        bonusTriggered = false;
        GameCanvas.gcAndPause(150);
        // Only levels below 9 have an exit index to find. Level 9 instead uses the portal
        // countdown in updateTimers, and drawHud shows no target counter there.
        if (level < 9) {
            map.findExitIndex();
        }
    }

    /**
     * Maps digit codes to direction flags: the four corner digits set two flags each for diagonal
     * moves, the digit 5 is fire and 0 is key0. The soft key codes set their own flags, and any
     * other code is ignored. Press and release both pass through here, so a release clears exactly
     * the flags its press set.
     */
    public void setKeyState(int key, boolean pressed) {
        switch(key) {
            case 49:
                keyUp = pressed;
                keyLeft = pressed;
                break;
            case 50:
                keyUp = pressed;
                break;
            case 51:
                keyUp = pressed;
                keyRight = pressed;
                break;
            case 52:
                keyLeft = pressed;
                break;
            case 53:
                keyFire = pressed;
                break;
            case 54:
                keyRight = pressed;
                break;
            case 55:
                keyDown = pressed;
                keyLeft = pressed;
                break;
            case 56:
                keyDown = pressed;
                break;
            case 57:
                keyDown = pressed;
                keyRight = pressed;
                break;
            case 48:
                key0 = pressed;
                break;
            case 35:
                keyHash = pressed;
                break;
            case 42:
                keyStar = pressed;
                break;
            case -7:
                keyRightSoft = pressed;
                break;
            case -6:
                keyLeftSoft = pressed;
                break;
        }
    }

    public void loadState(DataInputStream in) throws IOException {
        // This does nothing until both the map and the player exist. The map is read before the
        // player, the same order saveState writes them in.
        if (map != null && sprites.player != null) {
            map.readState(in);
            sprites.player.load(in);
        }
    }

    public void saveState(DataOutputStream out) throws IOException {
        // The write order, map then player, must match the read order in loadState.
        if (map != null && sprites.player != null) {
            map.writeState(out);
            sprites.player.save(out);
        }
    }

    /**
     * Draws the lives, score, weapon icons, energy and shield bars and the key icon.
     */
    public void drawHud(Graphics gfx) {
        // The clip is reset to the full screen because the HUD is drawn after the map and sprites.
        // The top bar and the bottom background are drawn first, and everything else is drawn over
        // them.
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.drawImage(backgroundImage, backgroundX, backgroundY, Graphics.LEFT | Graphics.TOP);
        gfx.drawImage(topBarImage, topBarX, topBarY, Graphics.LEFT | Graphics.TOP);
        String livesLabel = getText(90);
        String scoreLabel = getText(91);
        gfx.setColor(0xFFFFFF);
        byte livesCount = sprites.player.lives;
        gfx.drawString(livesLabel, 2, 10, Graphics.LEFT | Graphics.TOP);
        gfx.drawString("" + livesCount, 44, 10, Graphics.HCENTER | Graphics.TOP);
        gfx.drawString(scoreLabel, 60, 10, Graphics.LEFT | Graphics.TOP);
        gfx.drawString("" + sprites.player.score, 134, 10, Graphics.HCENTER | Graphics.TOP);
        // The selected weapon gets its highlight drawn beneath its icon. The lit icon is used
        // while i is below weaponLevel, so weaponLevel 2 lights icons 0 and 1.
        for (int i = 0; i < 4; i++) {
            int wpnX = iconX[i];
            int wpnY = iconY[i];
            boolean isSelected = i == sprites.player.weapon;
            if (isSelected) {
                gfx.drawImage(highlightImage, wpnX, wpnY, Graphics.LEFT | Graphics.TOP);
            }
            int lit = (sprites.player.weaponLevel - 1 >= i) ? 1 : 0;
            gfx.drawImage(weaponIcons[i][lit], wpnX, wpnY, Graphics.LEFT | Graphics.TOP);
            // The bottom of the green bar stays at wpnY + 14, and the bar grows upward. For
            // example, a level of 9 gives emptyHeight 3, so a 9 px bar starts at wpnY + 5.
            int emptyHeight = 12 - barLevels[i];
            gfx.setColor(0x00FF00);
            gfx.fillRect(wpnX + 32, wpnY + (emptyHeight + 2), 3, 12 - emptyHeight);
        }
        gfx.setColor(0xCC0000);
        // The red energy bar rises from backgroundY + 35, so barHeight 34 fills it to backgroundY
        // + 1. The face image is then drawn over it.
        gfx.fillRect(75, backgroundY + 1 + 34 - barHeight, 38, barHeight);
        gfx.drawImage(faceImage, 75, backgroundY + 1, Graphics.LEFT | Graphics.TOP);
        int bottomY = backgroundY + 20;
        gfx.setColor(0xFFFFFF);
        gfx.drawString(getText(100), 117, bottomY, Graphics.LEFT | Graphics.BASELINE);
        if (shieldBarWidth > 0) {
            gfx.setColor(0xAAAAAA);
            gfx.fillRect(117, backgroundY + 25, shieldBarWidth, 4);
        }
        // Below level 9, the finished target count and the enemy count are drawn on a
        // footer-coloured box at the right, just under the top bar. The text is white when every
        // target is finished and red otherwise.
        if (level < 9) {
            gfx.setColor(footerColor);
            gfx.fillRect(screenWidth - 30, topBarImage.getHeight(), 30, gfx.getFont().getHeight() + 2);
            int finished = map.countFinishedTargets();
            gfx.setColor(finished == map.enemyCount ? 0xFFFFFF : 0xFF0000);
            gfx.drawString(finished + "/" + map.enemyCount, screenWidth - 1, topBarImage.getHeight() + 1, Graphics.RIGHT | Graphics.TOP);
        }
        // Only the first key the player holds is drawn, as frame 7 + i of the item sprite, at x
        // 155.
        int keyX = 155;
        for (int i = 0; i < 3; i++) {
            if (sprites.player.keys[i]) {
                int keyIdx = 7 + i;
                map.itemSprite.setFrame(keyIdx, 0);
                map.itemSprite.setPosition(keyX, (backgroundY + 14) - 2);
                map.itemSprite.paint(gfx);
                break;
            }
        }
    }

    /**
     * Draws a shadowed text message
     */
    public void drawShadowText(Graphics gfx, String text, int x, int y, int anchor, int color) {
        // The text is drawn a second time, 1 px down and right in black, under the coloured copy
        // to give it a shadow.
        gfx.setColor(0x000000);
        gfx.drawString(text, x + 1, y + 1, anchor);
        gfx.setColor(color);
        gfx.drawString(text, x, y, anchor);
    }

    public void drawInOrder(Graphics gfx, byte[] ids, boolean showPlayer) {
        // Entries are decoded the same way buildDrawOrder encodes them, by low bit and then index >> 1.
        for (byte id : ids) {
            if ((id & 0x01) == 1) {
                sprites.player.render(gfx);
            } else {
                try{ map.entities[id >> 1].paint(gfx); } catch (Exception e) {}
            }
        }
    }

    /**
     * Reads the whole resource into memory in 256-byte chunks. Any exception while opening or
     * reading it returns null instead of throwing.
     */
    public byte[] readResource(String path) {
        byte[] result;
        try {
            InputStream in = MIDletBridge.getResourceAsStream(new Object().getClass(), path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(4 * 256);
            byte[] temp = new byte[256];
            int bytesRead;
            while ((bytesRead = in.read(temp)) >= 0) {
                bos.write(temp, 0, bytesRead);
            }
            result = bos.toByteArray();
            bos.close();
            in.close();
            System.gc();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    //Orders the hero and the active entities by their y position for drawing
    public byte[] buildDrawOrder(boolean debug) {
        // The player is encoded as (0 << 1) + 1 = 1, and entity index k as 2k, so the low bit
        // marks the player and drawInOrder can split them apart again.
        byte[] hero = {0};
        byte[] entities = map.getActiveIndices();
        byte[] ordered = new byte[hero.length + entities.length];
        for (int i = 0; i < hero.length; i++) {
            ordered[i] = (byte) ((hero[i] << 1) + 1);
        }
        for (int i = 0; i < entities.length; i++) {
            ordered[hero.length + i] = (byte) (entities[i] << 1);
        }
        // A selection sort by ascending key, so entries higher on the screen are drawn first and
        // lower ones are painted over them. Using <= means that among equal keys the last one is
        // chosen. An entity's key is posY + 4. For a type-11 entity with zero health it is posY -
        // 4, so it sorts earlier and is drawn beneath. For example, an entity at posY 100 has key
        // 104 and a player at worldY 120 has key 102, so the player is drawn first.
        for (int i = 0; i < ordered.length; i++) {
            int base = 4;
            Enemy e = map.entities[ordered[i] >> 1];
            if (e.type == 11 && e.health == 0) {
                base = -4;
            }
            int priority = (ordered[i] & 0x01) == 1 ? (sprites.player.worldY - 18) : e.posY + base;
            int swapIdx = -1;
            for (int j = i + 1; j < ordered.length; j++) {
                e = map.entities[ordered[j] >> 1];
                base = 4;
                if (e.type == 11 && e.health == 0) {
                    base = -4;
                }
                // While the player is dead its key is worldY itself rather than worldY - 18, so it
                // sorts later than it does while alive.
                int cmp = (ordered[j] & 0x01) == 1 ? (sprites.player.worldY - (sprites.player.dead ? 0 : 18)) : e.posY + base;
                if (cmp <= priority) {
                    priority = cmp;
                    swapIdx = j;
                }
            }
            if (swapIdx != -1) {
                byte tmp = ordered[i];
                ordered[i] = ordered[swapIdx];
                ordered[swapIdx] = tmp;
            }
        }
        return ordered;
    }

    public void toggleSound() {
        soundEnabled = !soundEnabled;
    }

    /**
     * The tile sheet is cut into 16x16 frames. If loading fails, both fields keep their old
     * values.
     */
    public void loadTileSheet() {
        try {
            Image img = Midlet2010090917553893.instance.loadImage(4);
            this.tileSheetSprite = new AnimatedSprite(img, 16, 16);
            this.tileSheetImage = img;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * The time and the count advance even when the image fails to load, so the splash sequence
     * still moves on.
     */
    public void loadSplash(int index) {
        try {
            splashImage = Midlet2010090917553893.instance.loadImage(index);
        } catch (Exception e) {

        }
        splashStart = System.currentTimeMillis();
        splashCount++;
    }

    public void updateEnergyBar() {
        // Scales energy to the 34 px bar: energy 38 gives 34, and energy 19 gives 17.
        barHeight = (byte) ((sprites.player.energy * 34) / 38);
    }

    public static final int footerColor = 0x362F2D;

    /**
     * Runs only from the gameplay branch of paint, and only when no portal timer, bonus or scroll
     * is running. It handles camera panning, firing and the pause key in that order.
     */
    public void updateGame() {
        if (sprites.player.energy > 0) {
            sprites.player.updateDirection();
        }
        // Star and hash pan the camera according to the player's direction value. Otherwise the
        // camera follows the movement flags, with left winning over right and up winning over
        // down.
        if (keyStar) {
            switch(sprites.player.direction) {
                case 0:
                    scrollLeft();
                    break;
                case 1:
                    scrollLeft();
                    scrollUp();
                    break;
                case 2:
                    scrollUp();
                    break;
                case 3:
                    scrollLeft();
                    scrollDown();
                    break;
                case 4:
                    scrollLeft();
                    break;
                case 5:
                    scrollLeft();
                    scrollUp();
                    break;
                case 6:
                    scrollDown();
                    break;
                case 7:
                    scrollDown();
                    scrollLeft();
                    break;
            }
        } else if (keyHash) {
            switch(sprites.player.direction) {
                case 0:
                    scrollRight();
                    break;
                case 1:
                    scrollRight();
                    scrollDown();
                    break;
                case 2:
                    scrollDown();
                    break;
                case 3:
                    scrollRight();
                    scrollUp();
                    break;
                case 4:
                    scrollRight();
                    break;
                case 5:
                    scrollRight();
                    scrollDown();
                    break;
                case 6:
                    scrollUp();
                    break;
                case 7:
                    scrollUp();
                    scrollRight();
                    break;
            }
        } else {
            if (keyLeft) {
                scrollLeft();
            } else if (keyRight) {
                scrollRight();
            }
            if (keyUp) {
                scrollUp();
            } else if (keyDown) {
                scrollDown();
            }
        }
        if (sprites.player.energy > 0) {
            boolean firing;
            // Mode 1 fires once per press because the request is cleared after it is read. Mode 0
            // fires on 11 updates in a row after a press: the counter goes from 0 to 10, and the
            // 11th update clears the request. Mode 2 fires every update while the toggle is on.
            // Each shot is still limited by the fire delay below.
            switch(fireMode) {
                case 1:
                    firing = fireRequested;
                    fireRequested = false;
                    break;
                case 0:
                    if (fireRequested) {
                        if (fireCounter < 10) {
                            fireCounter++;
                            firing = true;
                        } else {
                            fireRequested = false;
                            fireCounter = 0;
                            firing = true;
                        }
                    } else {
                        firing = false;
                    }
                    break;
                case 2:
                    firing = fireRequested;
                    break;
                default:
                    firing = false;
                    break;
            }
            byte currentWeapon = sprites.player.weapon;
            if (firing) {
                long currentTime = System.currentTimeMillis();
                // The delay is per weapon, except that weapon 2 at weaponLevel 3 or more waits 300
                // ms.
                long fireDelay = GameData.fireDelays[currentWeapon];
                if (currentWeapon == 2 && sprites.player.weaponLevel >= 3) {
                    fireDelay = 300L;
                }
                if (currentTime - lastFireTime >= fireDelay) {
                    lastFireTime = currentTime;
                    if (sprites.player.ammo[currentWeapon] > 0) {
                        sprites.player.firing = true;
                        byte currentDirection = sprites.player.direction;
                        int bulletX = sprites.player.worldX;
                        int bulletY = sprites.player.worldY;
                        // Upgraded weapons other than 2 fire several bullets. Weapons 0 and 1 add
                        // a second bullet offset by 3 px on both axes; weapon 1 needs weaponLevel
                        // 2 for it, weapon 0 only needs level 1. Weapon 3 adds the two
                        // neighbouring directions at level 4.
                        if (sprites.player.weaponLevel > 0 && currentWeapon != 2) {
                            switch(currentWeapon) {
                                case 0:
                                case 1:
                                    sprites.addBullet((byte) 0, currentDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                                    if (currentWeapon == 1 && sprites.player.weaponLevel < 2) {
                                        break;
                                    }
                                    bulletX += 3;
                                    bulletY += 3;
                                    sprites.addBullet((byte) 0, currentDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                                    break;
                                case 3:
                                    // Directions wrap within 0..7: direction 0 gives neighbours 7
                                    // and 1, and direction 7 gives 6 and 0.
                                    byte leftDirection = (byte) (currentDirection - 1);
                                    byte rightDirection = (byte) ((currentDirection + 1) % 8);
                                    if (leftDirection < 0) {
                                        leftDirection = 7;
                                    }
                                    sprites.addBullet((byte) 0, currentDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                                    if (sprites.player.weaponLevel == 4) {
                                        sprites.addBullet((byte) 0, leftDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                                        sprites.addBullet((byte) 0, rightDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // At weaponLevel 0, or for weapon 2, a single bullet is fired.
                            sprites.addBullet((byte) 0, currentDirection, bulletX, bulletY, currentWeapon, (byte) 0);
                        }
                        sprites.player.spendSlot();
                        // The weapon sound is started only if that index is not already playing,
                        // so rapid fire does not restart it every shot.
                        if (controller.getPlayingIndex() != currentWeapon) {
                            controller.play(currentWeapon);
                        }
                    } else {
                        // With no ammo the request is dropped and nextSlot is called instead of
                        // firing.
                        fireRequested = false;
                        sprites.player.nextSlot();
                    }
                }
            }
            // Stop-fire and the 0 key cancel firing and call nextSlot. Both flags are consumed
            // here so they act once.
            if (stopFire || key0) {
                fireRequested = false;
                sprites.player.nextSlot();
                key0 = false;
                stopFire = false;
            }
        }
        // The left soft key, which hideNotify also sets, pauses the game. The empty message screen
        // is painted first, then the menu opens at cursor 3 in menu state 4. keyPressed treats
        // this key like fire, so the fire request it made is cleared here.
        if (keyLeftSoft) {
            controller.stop();
            message = "";
            this.state = 2;
            repaint();
            serviceRepaints();
            fireRequested = false;
            showMenu();
            menuHandler.cursor = 3;
            menuHandler.state = 4;
        }
    }

    /**
     * The bottom background is aligned to the screen bottom. backgroundY must be set before the
     * loop, because each weapon icon is placed at the background origin plus its offset from
     * GameData. An exception stops the remaining loads without reporting.
     */
    public void loadAssets() {
        try {
            backgroundImage = Midlet2010090917553893.instance.loadImage(24);
            topBarImage = Midlet2010090917553893.instance.loadImage(25);
            faceImage = Midlet2010090917553893.instance.loadImage(5);
            backgroundY = screenHeight - backgroundImage.getHeight();

            for (int i = 0; i < 4; i++) {
                weaponIcons[i][0] = Midlet2010090917553893.instance.loadImage(i + 26);
                weaponIcons[i][1] = Midlet2010090917553893.instance.loadImage(i + 31);
                iconX[i] = backgroundX + GameData.weaponOffsets[i][0];
                iconY[i] = backgroundY + GameData.weaponOffsets[i][1];
            }
            highlightImage = Midlet2010090917553893.instance.loadImage(35);
        } catch (Exception e) {
        }
        System.gc();
    }

    @Override
    protected void hideNotify() {
        // Losing visibility stops sound and sets keyLeftSoft, so the next gameplay update opens the
        // pause menu.
        controller.stop();
        // Setting the flag alone does nothing outside gameplay, because only updateGame reads it.
        keyLeftSoft = true;
    }

    /**
     * Refreshes the cached HUD bar values.
     */
    public void refreshState() {
        // Recomputes the three cached HUD values from the player, so it must run after any change
        // to energy, ammo or shield.
        updateEnergyBar();
        updateBarLevels();
        setShieldBar(sprites.player.shield);
    }

    public void setShieldBar(int shield) {
        // A shield of 25 gives a 37 px bar. Shields above 86 overflow the byte cast and turn
        // negative, and drawHud then skips the bar.
        shieldBarWidth = (byte) ((shield * 37) / 25);
    }

    public void showMessage(String msg) {
        // Lines are wrapped to the screen width less a 16 px margin. key is cleared so the press
        // that is active now does not close the box at once; state 6 closes on the next press.
        lines = wrapText(msg, screenWidth - 16, largeFont);
        key = 0;
        this.state = 6;
    }

    static void gcAndPause(int ms) {
        // Asks for garbage collection twice, then blocks the calling thread for the given number
        // of milliseconds.
        System.gc();
        Runtime.getRuntime().gc();
        GameCanvas.sleep(ms);
    }

    public void drawMessageScreen(Graphics gfx) {
        // Clears the screen to black and draws text 36 followed by message, centred one pixel
        // above the bottom line of text.
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        drawShadowText(gfx, getText(36) + " " + message, screenWidth >> 1, screenHeight - largeFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
    }

    public String getText(int id) {
        // Looks up text by id in the current language.
        return GameStrings.getString(languageIndex, id);
    }

    public void updateTimers() {
        // On level 9, once all three spawned flags are set, the three buttons are activated.
        // Because && stops at the first false, a later button is tried only if the earlier ones
        // returned true. A full success starts a 3000 ms bonus camera focus that happens only
        // once.
        if (level == 9 && !bonusTriggered) {
            boolean allCollected = map.spawnedFlags[0] && map.spawnedFlags[1] && map.spawnedFlags[2];
            if (allCollected) {
                if (map.activateButton((byte) 18) && map.activateButton((byte) 16) && map.activateButton((byte) 17)) {
                    bonusActive = true;
                    bonusStart = System.currentTimeMillis();
                    bonusTriggered = true;
                } else {
                    bonusActive = false;
                }
            }
        }
        // A running scroll follows the active point; after 1500 ms the camera returns to the
        // player.
        if (scrolling) {
            long now = System.currentTimeMillis();
            if (now - scrollStart > 1500) {
                scrolling = false;
                map.centerCameraOn(sprites.player.worldX, sprites.player.worldY);
            } else {
                map.centerOnActive();
            }
        }
        // keyRevealed makes completeLevel run only once per level. startLevel and the next-level
        // state reset it.
        if (level < 9 && map.countFinishedTargets() == map.enemyCount && !keyRevealed) {
            keyRevealed = true;
            map.completeLevel();
        }
        if (bonusActive) {
            long now = System.currentTimeMillis();
            if (now - bonusStart > 3000) {
                bonusActive = false;
                map.centerCameraOn(sprites.player.worldX, sprites.player.worldY);
            } else {
                map.centerOnFocus();
            }
        }
        // The intro message appears once, when the time set at level start has passed.
        if (introPending && System.currentTimeMillis() - introEndTime >= 0) {
            showMessage(getText(level + 61));
            introPending = false;
        }
        // A dead player with lives left respawns on the first key press that comes at least 1000
        // ms after death.
        if (sprites.player.dead && sprites.player.lives > 0 && System.currentTimeMillis() - sprites.player.deathTime > 1000) {
            if (key != 0) {
                key = 0;
                sprites.player.respawn(true);
            }
        }
        int hx = sprites.player.tileCol;
        int hy = sprites.player.tileRow;
        int ex = map.portalCell[0];
        int ey = map.portalCell[1];
        // Reaching the portal tile needs any key below level 9. Below 9 it moves to state 7 for
        // the next level; for example, level 5 becomes 6 and the message shows 2. On level 9 the
        // first arrival starts the timer and the bursts, and 4000 ms later the player loses all
        // lives and energy, so no respawn follows.
        if (hx == ex && hy == ey) {
            if (sprites.player.keys[0] || sprites.player.keys[1] || sprites.player.keys[2] || level >= 9) {
                if (level < 9) {
                    this.state = 7;
                    introShown = false;
                    level++;
                    savedLevel = level;
                    message = getText(81) + " " + (level + 1 - 5);
                } else {
                    long now = System.currentTimeMillis();
                    if (!timerStarted) {
                        timerStarted = true;
                        timerStart = now;
                        map.createBursts();
                    } else if (now - timerStart >= 4000) {
                        if (sprites.player.energy > 0) {
                            showMessage(getText(71));
                        }
                        sprites.player.lives = 0;
                        sprites.player.drain(999);
                    }
                }
            } else if (needsReminder) {
                showMessage(getText(97));
                needsReminder = false;
            }
        }
        // Game over saves the records. A score that ranks goes to name entry in state 12;
        // otherwise a blank message screen is painted and the menu opens.
        if (gameOver) {
            gameSaved = false;
            map.ready = false;
            highscores.loadFromGame();
            highscores.saveRecords();
            boolean qualifies = highscores.findRank(sprites.player.score) != -1;
            if (qualifies) {
                state = 12;
            } else {
                message = " ";
                this.state = 2;
                repaint();
                serviceRepaints();
                showMenu();
            }
        } else if (sprites.player.state == 2 && sprites.player.deathFrame == 1 && sprites.player.lives == 0) {
            showMessage(getText(59));
            gameOver = true;
            sprites.player.dead = true;
        }
    }

    @Override
    public void keyPressed(int rawKey) {
        // In name entry every raw key goes to the high score table. Otherwise the soft keys pass
        // unchanged, the game actions UP, LEFT, RIGHT, DOWN and FIRE become the codes of the
        // digits 2, 4, 6, 8 and 5, and any other key keeps its raw code, so digit keys and arrow
        // keys set the same flags.
        try{
            if (state == 12) {
                highscores.handleInput(rawKey);
            } else {
                int action;
                if (rawKey == -6 || rawKey == -7) {
                    action = rawKey;
                } else {
                    switch(getGameAction(rawKey)) {
                        case 2:
                            action = 52;
                            break;
                        case 5:
                            action = 54;
                            break;
                        case 1:
                            action = 50;
                            break;
                        case 6:
                            action = 56;
                            break;
                        case 8:
                            action = 53;
                            break;
                        default:
                            action = rawKey;
                            break;
                    }
                }
                key = action;
                lastKey = action;
                setKeyState(action, true);
                // The menu receives both the normalised code and the raw one.
                if (state == 1) {
                    menuHandler.handleKey(action, rawKey);
                } else if (keyFire || keyLeftSoft) {
                    switch(fireMode) {
                        case 0:
                            fireRequested = true;
                            fireCounter = 0;
                            break;
                        case 1:
                            fireRequested = true;
                            break;
                        case 2:
                            fireRequested = !fireRequested;
                            break;
                        default:
                    }
                }
            }
        }catch(Exception e){}
    }

    @Override
    public void keyReleased(int rawKey) {
        // Releases use the same mapping as presses, so they clear the same flags. key is zeroed on
        // every release.
        try{
            key = 0;
            if (rawKey != -6 && rawKey != -7) {
                switch(getGameAction(rawKey)) {
                    case 2:
                        rawKey = 52;
                        break;
                    case 5:
                        rawKey = 54;
                        break;
                    case 1:
                        rawKey = 50;
                        break;
                    case 6:
                        rawKey = 56;
                        break;
                    case 8:
                        rawKey = 53;
                        break;
                    default:
                        break;
                }
            }
            setKeyState(rawKey, false);
        }catch(Exception e){}
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void showMenu() {
        // The menu is rebuilt when its images are gone, as happens after startLevel calls
        // releaseImages.
        if (menuHandler == null || menuHandler.bgImage == null || menuHandler.logoImage == null) {
            // The menu reopens at cursor 0 when a game has been saved and at cursor 1 otherwise.
            menuHandler = new MenuScreen();
        }
        menuHandler.state = 0;
        int option = gameSaved ? 0 : 1;
        menuHandler.cursor = option;
        this.state = 1;
    }

    @Override
    protected void paint(Graphics gfx) {
        // The clip and font are reset on every paint, because the HUD and other code may have
        // changed them.
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setFont(largeFont);
        try {
            if (lastLoggedMode != state) {
                lastLoggedMode = state;
                System.out.println("Mode == " + state);
            }
            switch(state) {
                case 0: //gameplay
                    try {
                        // Input and camera panning are skipped while the portal timer, the bonus
                        // focus or a scroll runs, so they cannot fight the camera. Only the bonus
                        // also freezes the player.
                        if (!timerStarted && !bonusActive && !scrolling) {
                            updateGame();
                        }
                        if (!bonusActive) {
                            sprites.player.update();
                        }
                        map.updateCamera();
                        map.updateLayers();
                        map.updateEntities(false);
                        // Touch checks and spawners run only while the player has energy.
                        if (sprites.player.energy > 0) {
                            int hx = sprites.player.tileCol;
                            int hy = sprites.player.tileRow;
                            map.checkTouchSprites(hx, hy);
                            map.updateSpawners();
                        }
                        updateTimers();
                    } catch (Exception e) {
                        System.out.println("001");
                        e.printStackTrace();
                    }
                    // Drawing order is tiles, then the y-sorted sprites, then bullets, overlays,
                    // bursts and the HUD. Each group has its own try block, so a failure in one
                    // group still lets the later groups draw.
                    try {
                        map.drawTileMap(gfx);
                        byte[] order = buildDrawOrder(false);
                        drawInOrder(gfx, order, false);
                    } catch (Exception e) {
                        System.out.println("0007");
                        System.out.println("error = " + e.toString());
                    }
                    try {
                        sprites.paintBullets(gfx);
                        map.drawOverlays(gfx);
                        if (timerStarted) {
                            map.drawBursts(gfx);
                        }
                    } catch (Exception e) {
                        System.out.println("003");
                        e.printStackTrace();
                    }
                    try {
                        drawHud(gfx);
                        if (sprites.player.dead) {
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            gfx.setColor(0xFFFF00);
                            gfx.drawString(getText(96), screenWidth - 4, topBarImage.getHeight() + 4 + gfx.getFont().getHeight(), Graphics.RIGHT | Graphics.TOP);
                        }
                    } catch (Exception e) {
                        System.out.println("002");
                        e.printStackTrace();
                    }
                    break;
                case 1: //menu
                    menuHandler.paint(gfx);
                    break;
                case 2: //message screen
                    drawMessageScreen(gfx);
                    break;
                case 4: //splash screens
                    // Each splash stays for at least 3000 ms. After the first splash the count is
                    // 1, so the second splash loads along with the map, the sprite manager and the
                    // HUD assets. A count of 2 loads the third splash, and any higher count opens
                    // the menu and loads sprites.
                    long elapsed = System.currentTimeMillis() - splashStart;
                    if (elapsed > 3000) {
                        switch(splashCount) {
                        case 1:
                            loadSplash(42);
                            map = new TileMap();
                            sprites = new SpriteManager();
                            loadAssets();
                            break;
                        case 2:
                            loadSplash(43);
                            break;
                        default:
                            splashImage = null;
                            showMenu();
                            sprites.loadSprites();
                            // Returning here skips drawing the splash on the frame that switches
                            // to the menu.
                            return;
                        }
                    }
                    if (splashImage != null) {
                        if (splashCount == 1) {
                            gfx.setColor(0xFFFFFF);
                            gfx.fillRect(0, 0, screenWidth, screenHeight);
                            gfx.setColor(0xFFFFFF);
                        } else {
                            gfx.setColor(0xFFFFFF);
                            gfx.fillRect(0, 0, screenWidth, screenHeight);
                            gfx.setColor(0x000000);
                        }
                        gfx.drawImage(splashImage, screenWidth >> 1, (screenHeight >> 1) - (splashImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                        gfx.drawString(getText(36), screenWidth >> 1, screenHeight - largeFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 6: { //message box, closed by any key
                    // Any press closes the box and returns to gameplay. The fire request is
                    // cleared so the press that closed it does not fire.
                    if (key != 0) {
                        key = 0;
                        fireRequested = false;
                        state = 0;
                    }
                    // The box is centred vertically. For example, 3 lines at lineHeight 14 give a
                    // box 48 px tall starting at y 136 on the 320 px screen.
                    int boxHeight = lines.length * lineHeight + 6;
                    int boxY = (screenHeight >> 1) - (boxHeight >> 1);
                    gfx.setColor(0xE55A29);
                    gfx.fillRect(2, boxY, screenWidth - 4, boxHeight);
                    for (int i = 0; i < lines.length; i++) {
                        drawShadowText(gfx, lines[i], screenWidth >> 1, boxY + 3 + lineHeight * i, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                    }
                    gfx.setColor(0x56789A);
                    gfx.drawRect(2, boxY, screenWidth - 5, boxHeight - 1);
                    // Every frame the box is shown also runs gcAndPause for 200 ms.
                    GameCanvas.gcAndPause(200);
                    break;
                }
                case 7: //next level
                    if (!introShown) {
                        drawMessageScreen(gfx);
                        introShown = true;
                    } else {
                        // The second pass of state 7 loads the level that updateTimers advanced
                        // to, resets the player, saves the records and resets the same per-level
                        // flags as startLevel. It does this without re-creating the player or
                        // re-centring the camera.
                        map.loadLevel(level);
                        sprites.player.reset();
                        sprites.player.mirrored = false;
                        sprites.player.invulnerable = true;
                        gameSaved = false;
                        highscores.loadFromGame();
                        highscores.saveRecords();
                        keyFire = false;
                        keyLeftSoft = false;
                        keyRightSoft = false;
                        fireRequested = false;
                        fireCounter = 0;
                        needsReminder = true;
                        hasMap = false;
                        GameCanvas.gcAndPause(100);
                        introEndTime = System.currentTimeMillis() + 2000;
                        introPending = true;
                        gameOver = false;
                        keyRevealed = false;
                        bonusTriggered = false;
                        map.findExitIndex();
                        state = 0;
                    }
                    break;
                case 8: //back to the menu after saving records
                    if (!introShown) {
                        drawMessageScreen(gfx);
                        introShown = true;
                    } else {
                        // The second pass saves the records and then opens the menu.
                        highscores.loadFromGame();
                        highscores.saveRecords();
                        showMenu();
                    }
                    break;
                case 10: { //mini map setup
                    // Cell sizes use integer division, so the map may not fill the screen. For
                    // example, 30 rows give 10 px rows on 320 px. With the alternate layout, six
                    // text lines are reserved: a 13 px font would give (320 - 78) / 30 = 8, so a
                    // 240 px map height.
                    int tileH = screenHeight / map.mapRows;
                    int tileW = screenWidth / map.mapCols;
                    int mapW = map.mapCols * tileW;
                    int mapH = tileH * map.mapRows;
                    int overlayH = altLayout ? (screenHeight - largeFont.getHeight() * 6) / map.mapRows * map.mapRows : mapH;
                    mapPanel = new MapPanel(map.walls, mapW, overlayH, sprites.player.worldX, sprites.player.worldY, altLayout);
                    if (altLayout) {
                        for (int i = 0; i < 4; i++) {
                            mapPanel.addLine(getText(i + 83));
                        }
                    }
                    // Flags are cleared so the fire press that led here does not toggle the layout
                    // again on the next frame.
                    resetInputFlags();
                    state = 11;
                    break;
                }
                case 11: //mini map
                    // The right soft key returns to gameplay and drops the panel.
                    if (!keyFire && !keyLeftSoft) {
                        if (keyRightSoft) {
                            resetInputFlags();
                            mapPanel = null;
                            state = 0;
                            break;
                        }
                    } else {
                        // Fire or the left soft key switches the layout and rebuilds the panel through
                        // state 10.
                        altLayout = !altLayout;
                        state = 10;
                    }
                    gfx.setColor(0x5C4300);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    mapPanel.paint(gfx);
                    mapPanel.drawUnits(gfx, map.entities);
                    mapPanel.drawExit(gfx, map.portalCell[0], map.portalCell[1]);
                    mapPanel.drawIconAt(gfx, sprites.player.worldX, sprites.player.worldY, 0);
                    break;
                case 12: //name entry
                    highscores.drawNameBox(gfx);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("Error in main loop - " + e.toString());
        }
    }

    public void updateBarLevels() {
        // Scales each weapon's ammo to a 12 px bar against its capacity in GameData. For example,
        // 6 rounds out of 24 give 3 px, and full ammo gives 12.
        for (int i = 0; i < 4; i++) {
            int ammoLevel = sprites.player.ammo[i];
            byte capacity = GameData.weaponStats[0][i];
            barLevels[i] = (byte) ((ammoLevel * 12) / capacity);
        }
    }

    /**
     * Splits text into lines that fit the given width, breaking at spaces where possible.
     */
    public static String[] wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        int length = text.length();
        String[] result;
        try {
            int lineStart = 0;
            int lineCount = 0;
            int lastSpace = -1;
            for (int i = 0; i < length; i++) {
                char ch = text.charAt(i);
                if (ch == 32) {
                    lastSpace = i;
                }
                // When a line grows past maxWidth it is cut at its last space. Without a space,
                // it is cut at the character that overflowed. The next line starts at the
                // cut, so a line cut at a space begins with that space.
                int segmentWidth = font.stringWidth(text.substring(lineStart, i));
                boolean overflow = segmentWidth > maxWidth;
                boolean endOfText = i == length - 1;
                if (overflow || endOfText) {
                    // Before the last character a line is cut at its last space. On the last
                    // character the rest of the text becomes the final line, even when it
                    // overflowed.
                    if (lastSpace >= 0 && lastSpace <= i && i < length - 1) {
                        i = lastSpace;
                    } else if (i == length - 1) {
                        i = length;
                    }
                    lines.addElement(text.substring(lineStart, i));
                    lineCount++;
                    lineStart = i;
                    lastSpace = -1;
                }
            }
            result = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                try {
                    result[i] = (String) lines.elementAt(i);
                } catch (Exception e) {
                    break;
                }
            }
        } catch (Exception e) {
            result = new String[0];
        }
        return result;
    }

    static void sleep(int ms) {
        try {
            // An interruption ends the pause early, and is otherwise ignored.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private void scrollLeft() {
        // Near the left edge, within 50 px, the camera moves by the player's last step. For
        // example, a step from prevX 100 to worldX 97 calls moveCameraRight(3).
        if (sprites.player.screenX <= 50) {
            map.moveCameraRight(sprites.player.prevX - sprites.player.worldX);
        }
    }

    private void scrollRight() {
        // The same as scrollLeft, for the 50 px margin at the right edge.
        if (sprites.player.screenX >= screenWidth - 50) {
            map.moveCameraLeft(sprites.player.worldX - sprites.player.prevX);
        }
    }

    private void scrollUp() {
        if (sprites.player.screenY <= 50) {
            map.moveCameraDown(sprites.player.prevY - sprites.player.worldY);
        }
    }

    private void scrollDown() {
        // The bottom margin is 30 px larger than the other three, so the camera pans 80 px above
        // the screen bottom.
        if (sprites.player.screenY >= screenHeight - 50 - 30) {
            map.moveCameraUp(sprites.player.worldY - sprites.player.prevY);
        }
    }

}
