/*
 * Keeps the player's position, facing, animation, inventory and life state, with positions in
 * world pixels and 16-pixel tiles. Each frame, update() works out the tile cell, refreshes the
 * neighbour-block flags, collects any entity underfoot, places the sprite and advances the
 * animation. updateDirection() reads the canvas key flags, sets the facing and moves worldX/worldY
 * only where those cached flags allow. render() draws the sprite, then the muzzle flash, the wall
 * tiles in front and the corner markers. drain() applies damage and switches to the dead state;
 * respawn() and reset() bring the Hero back. save() and load() write and read the same field
 * sequence.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// =========================================================================
// Hero — the player class.
//
// The player lives in world coordinates (worldX, worldY).
// Directions run 0..7; directions above 4 are drawn with the sprite of
// 8 - direction, mirrored.
// =========================================================================
class Hero {
    int prevX, prevY;          // position before the last move
    public int screenX;        // screen-pixel position of the Hero sprite
    private boolean occluded;  // true once a wall tile has been drawn over the Hero this frame
    /**
     * Always 0..4 while alive, because directions above 4 are folded to 8 - direction. While dead
     * it holds deathFrame instead.
     */
    byte frameDir;             // animation row used for the sprite lookup
    public int screenY;
    /**
     * Derived as worldY >> 4 and worldX >> 4, so worldX 37 gives column 2.
     */
    int tileRow, tileCol;      // current tile row and column
    private final SpriteManager game; // reference to the game engine
    int score;
    public long deathTime;     // timestamp of the death animation step
    boolean mirrored;          // true = sprite is mirrored for directions above 4
    public byte state;         // 0 = walking, 2 = dead, 3 = idle

    /**
     * drain, respawn and load keep this equal to state == 2.
     */
    public boolean dead;

    // ── Power-up inventory ─────────────────────
    public boolean firing;     // true if the muzzle sprite should be drawn this frame
    public int weaponLevel;    // raised by each armor pickup (0 = none, max 4)
    public int speedBoost;     // > 0 makes each step 1.5 times as long
    public long lastActionTime;
    public long lastEventTime;
    /**
     * Three key flags set by pickup ids 7–9; reset clears them but respawn does not.
     */
    public boolean[] keys;
    public long[] keyTimes;
    /**
     * Set to 25 by item 10 and lowered by drain.
     */
    public int shield;         // absorbs damage while above 0
    public long lastStepTime;  // timestamp of the last walking-frame change

    // ── Invincibility after respawn ────────────────────────────────────────
    public long respawnTime;   // timestamp when respawn invincibility started
    /**
     * Set by respawn and cleared by render after 3000 ms. While set, drain still lowers the shield
     * but not the energy.
     */
    public boolean invulnerable;
    public boolean blinkVisible; // flashing-blink toggle while invulnerable

    int worldX, worldY;        // world-pixel coordinates of the Hero's feet
    byte direction;
    byte lives;
    /**
     * 0 when death starts, then 1 after 200 ms, and it stays 1.
     */
    byte deathFrame;
    byte walkFrame;            // step 0–7 within the walking animation cycle
    /**
     * Recomputed by updateNeighbors on every update and read by updateDirection to cancel blocked
     * moves.
     */
    boolean blockedDown, blockedUp, blockedLeft, blockedRight; // neighbour-wall cache
    int energy;                // energy bar value (full at 38)
    byte weapon;               // selected weapon slot (0–3)
    /**
     * Rounds per weapon slot, each capped at GameData.weaponStats[0][slot].
     */
    public int[] ammo;

    /**
     * Starts idle (state 3) with 4 lives, a full energy bar of 38, no keys and only weapon
     * slot 0 filled.
     */
    public Hero(SpriteManager game, int worldX, int worldY, byte dir) {
        this.game = game;

        score        = 0;
        deathTime    = 0L;
        mirrored     = false;
        state        = 3;
        dead         = false;
        firing       = false;
        weaponLevel  = 0;
        speedBoost   = 0;
        lastActionTime = 0L;
        lastEventTime  = 0L;
        keys         = new boolean[3];
        keyTimes     = new long[3];
        shield       = 0;

        lastStepTime = 0L;
        respawnTime  = 0L;
        invulnerable = false;

        blinkVisible = false;

        this.worldX = worldX;
        this.worldY = worldY;
        direction = dir;
        lives = 4;

        // frameDir is not set here, so it stays 0 until updateDirection or respawn folds the
        // direction.
        mirrored = dir < 0 || dir > 4;

        deathFrame   = 0;
        walkFrame    = 0;
        blockedDown  = false;

        blockedUp    = false;
        blockedLeft  = false;
        blockedRight = false;
        energy       = 38;
        this.weapon = 0;
        ammo = new int[4];

        // Must run after ammo is allocated on the line above.
        resetInventory();

        // Initialise the keys
        for (int i = 0; i < 3; i++) { keys[i] = false; keyTimes[i] = 0L; }
        System.gc();          // hint to GC after all these allocations
    }

    /**
     * An itemId of -1 means nothing was found. Any other id adds 2 points and plays sound 5, even
     * ids the switch ignores, such as 11.
     */
    private void pickUp(int itemId, int itemData) {
        if (itemId != -1) {
            score += 2;
            SpriteManager.canvasOf(game).controller.play(5);
        }
        switch (itemId) {
            case 0:
                // The map item sets canvas state 10 and marks the map as owned.
                SpriteManager.canvasOf(game).state = 10;
                SpriteManager.canvasOf(game).hasMap      = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4: {
                // Ids 1–4 map to ammo slots 0–3. For example, id 3 adds weaponStats[1][2] to
                // ammo[2], clamped to weaponStats[0][2].
                int slot = itemId - 1;
                ammo[slot] += GameData.weaponStats[1][slot];
                byte max = GameData.weaponStats[0][slot];
                if (ammo[slot] >= max) ammo[slot] = max;
                SpriteManager.canvasOf(game).updateBarLevels();
                break;
            }
            case 5:
                // Restores half of the 38 maximum: energy 30 becomes 49, which is clamped to 38.
                // With the earlier 2, this pickup is worth 7 points.
                energy += 19;
                if (energy > 38) energy = 38;
                SpriteManager.canvasOf(game).updateEnergyBar();
                score += 5;
                break;
            case 6:
                if (weaponLevel < 4) weaponLevel++;
                break;
            case 7:
            case 8:
            case 9:
                // Ids 7, 8 and 9 set keys 0, 1 and 2.
                keys[itemId - 7] = true;
                break;
            case 10:
                shield = 25;
                SpriteManager.canvasOf(game).setShieldBar(shield);
                break;
            case 16:
            case 17:
            case 18:
                // Ids 16–18 go to the map's button handler. Success starts the bonus timer;
                // failure clears the bonus.
                if (GameCanvas.instance.map.activateButton((byte) itemId)) {
                    GameCanvas.instance.bonusActive = true;
                    GameCanvas.instance.bonusStart  = System.currentTimeMillis();
                } else {
                    GameCanvas.instance.bonusActive = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses one round of the selected slot, never going below 0, then refreshes the bars.
     */
    public void spendSlot() {
        ammo[weapon]--;
        if (ammo[weapon] <= 0) ammo[weapon] = 0;
        SpriteManager.canvasOf(game).updateBarLevels();
    }

    // Take damage; the shield absorbs part of it while it lasts.
    public void drain(int level) {
        if (dead) return;
        // No damage is taken while the canvas is in state 0 with the bonus active.
        if (GameCanvas.instance.state == 0 && GameCanvas.instance.bonusActive) return;
        if (shield > 0) {
            // The quartered value is used for both the shield and the energy. For example, level
            // 10 becomes 2, so shield 25 drops to 23 and energy drops by 2.
            level >>= 2;
            shield -= level;
            if (shield < 0) shield = 0;
            // Only the player's own shield is shown on the shield bar.
            if (equals(game.player)) SpriteManager.canvasOf(game).setShieldBar(shield);
        }
        if (!invulnerable) {
            energy -= level;
        }
        // Energy is clamped at 0. The state != 2 check makes the death setup run only once. Sound
        // 7 is not restarted if it is already playing.
        if (energy <= 0) {
            energy = 0;
            if (state != 2) {
                if (SpriteManager.canvasOf(game).controller.getPlayingIndex() != 7)
                    SpriteManager.canvasOf(game).controller.play(7);
                state      = 2;
                deathFrame = 0;
                deathTime  = System.currentTimeMillis();
                dead       = true;
            }
        }
    }

    /**
     * Reads fields in exactly the order save writes them, so any change must be made in both. Byte
     * fields come back sign-extended, so only values from -128 to 127 survive a round trip; energy
     * (at most 38) and shield (at most 25) fit.
     */
    public void load(DataInputStream stream) throws IOException {
        worldX = stream.readInt();
        worldY = stream.readInt();
        prevX = stream.readInt();
        prevY = stream.readInt();
        tileCol = stream.readInt();
        tileRow = stream.readInt();
        direction = stream.readByte();
        frameDir = stream.readByte();
        energy = stream.readByte();
        lives = stream.readByte();
        score = stream.readInt();
        this.weapon = stream.readByte();
        walkFrame = stream.readByte();
        state = stream.readByte();
        // dead is not stored and is rebuilt from state.
        dead = state == 2;
        weaponLevel = stream.readByte();
        speedBoost = stream.readByte();
        shield = stream.readByte();
        for (int i = 0; i < 4; i++) {
            ammo[i] = stream.readByte();
        }
        for (int i = 0; i < 3; i++) {
            keys[i] = stream.readBoolean();
            keyTimes[i] = stream.readLong();
        }
    }

    /**
     * keyTimes are stored as absolute millisecond timestamps. The other timers and the
     * invulnerable flag are not written; load sets dead again from state 2.
     */
    public void save(DataOutputStream stream) throws IOException {
        stream.writeInt(worldX);
        stream.writeInt(worldY);
        stream.writeInt(prevX);
        stream.writeInt(prevY);
        stream.writeInt(tileCol);
        stream.writeInt(tileRow);
        stream.writeByte(direction);
        stream.writeByte(frameDir);
        stream.writeByte(energy);
        stream.writeByte(lives);
        stream.writeInt(score);
        stream.writeByte(this.weapon);
        stream.writeByte(walkFrame);
        stream.writeByte(state);
        stream.writeByte(weaponLevel);
        stream.writeByte(speedBoost);
        stream.writeByte(shield);
        for (int i = 0; i < 4; i++) {
            stream.writeByte(ammo[i]);
        }
        for (int i = 0; i < 3; i++) {
            stream.writeBoolean(keys[i]);
            stream.writeLong(keyTimes[i]);
        }
    }

    // Draw green corner marks around the Hero while walls cover it.
    public void drawMarkers(Graphics g) {
        // occluded is set by drawColumn, which render calls just before this, so markers show only
        // when the Hero's own column was overdrawn.
        if (!occluded) return;
        // The box runs from screenX+2 to screenX+21 and from screenY to screenY+27. Each corner is
        // two 3-pixel lines.
        int x1 = screenX + 2;
        int x2 = screenX + 25 - 4;
        int y1 = screenY + TileMap.offsetY;
        int y2 = screenY + 30 - 3 + TileMap.offsetY;

        g.setColor(0x00FF00);
        g.drawLine(x1, y1, x1+2, y1); g.drawLine(x1, y1, x1, y1+2);
        g.drawLine(x2, y1, x2-2, y1); g.drawLine(x2, y1, x2, y1+2);
        g.drawLine(x1, y2, x1+2, y2); g.drawLine(x1, y2-2, x1, y2);
        g.drawLine(x2-2, y2, x2, y2); g.drawLine(x2, y2-2, x2, y2);
    }

    // Check whether a point falls within a rectangle.
    public boolean isInRect(int px, int py, int rx1, int ry1, int rx2, int ry2) {
        // Both edges are inclusive, so a point on the border counts as inside.
        return px >= rx1 && px <= rx2 && py >= ry1 && py <= ry2;
    }

    /**
     * With countEnergy true, a life is used first. Starting from 4, the first four calls leave 3,
     * 2, 1 and 0 and return true. The fifth leaves -1 and returns false without resetting
     * anything.
     */
    public boolean respawn(boolean countEnergy) {
        if (countEnergy) {
            lives--;
            if (lives < 0) return false;
        }
        deathFrame = 0;
        walkFrame  = 0;
        energy     = 38;
        state      = 3;
        dead       = false;
        mirrored   = direction < 0 || direction > 4;
        // Folds mirrored directions onto drawn ones; for example, direction 6 is drawn as frame
        // row 2, mirrored.
        frameDir   = (byte)(mirrored ? 8 - direction : direction);
        updateScreenPos();
        SpriteManager.worldOf(game).centerCameraOn(worldX, worldY);
        SpriteManager.canvasOf(game).updateEnergyBar();
        // Starts the 3-second invulnerability that render counts down and blinks.
        invulnerable = true;
        respawnTime = System.currentTimeMillis();
        return true;
    }

    public void updateScreenPos() {
        // A dead Hero is drawn with deadFigureSprite.
        AnimatedSprite sprite = !dead ? game.figureSprite : game.deadFigureSprite;
        // The position is world plus camera minus pan, shifted 12 pixels left and 26 pixels up, so
        // the sprite's box sits above and around the feet point.
        this.screenX = worldX + SpriteManager.worldOf(game).cameraX - SpriteManager.worldOf(game).panX - 12;
        this.screenY = worldY + SpriteManager.worldOf(game).cameraY - SpriteManager.worldOf(game).panY - 30 + 4;
        // TileMap.offsetY is added only to the sprite position, not to screenY, so the other
        // drawing code adds it itself.
        sprite.setPosition(screenX, screenY + TileMap.offsetY);
    }

    public void update() {
        // The tile cell must be set before updateNeighbors, which reads tileCol and tileRow.
        tileCol = worldX >> 4;
        tileRow = worldY >> 4;
        updateNeighbors();
        // findEntityAt returns the pair {id, data} that pickUp uses.
        int[] item = SpriteManager.worldOf(game).findEntityAt(worldX, worldY);
        pickUp(item[0], item[1]);
        updateScreenPos();
        updateAnimation();
    }

    /**
     * True if any part of a figure-sized box overlaps the screen. It uses figureSprite's size even
     * when the Hero is dead.
     */
    public boolean isVisible() {
        return screenX > -game.figureSprite.getFrameWidth() && screenX < game.screenWidth
                && screenY > -game.figureSprite.getFrameHeight() && screenY < game.screenHeight;
    }

    public void updateAnimation() {
        // While dead, frameDir is reused as the death-frame index, unmirrored, with column 0.
        if (state == 2) {
            if (deathFrame == 0) {
                long now = System.currentTimeMillis();
                if (now - deathTime >= 200L) {
                    deathTime = now; deathFrame = 1;
                }
            }
            frameDir = deathFrame;
            walkFrame = 0;
            mirrored = false;
        } else {
            boolean left  = SpriteManager.canvasOf(game).keyLeft;
            boolean right = SpriteManager.canvasOf(game).keyRight;
            boolean up    = SpriteManager.canvasOf(game).keyUp;
            boolean down  = SpriteManager.canvasOf(game).keyDown;
            boolean star  = SpriteManager.canvasOf(game).keyStar;
            boolean hash  = SpriteManager.canvasOf(game).keyHash;
            // Any of the six keys counts as walking. walkFrame advances at most once per 83 ms
            // (about 12 steps a second) and wraps from 7 to 0.
            if (left || right || up || down || hash || star) {
                state = 0;
                long now = System.currentTimeMillis();
                if (now - lastStepTime >= 83L) {
                    lastStepTime = now;
                    walkFrame = (byte)((walkFrame + 1) % 8);
                }
            } else {
                state = 3; walkFrame = 0;
            }
        }
    }

    public void drawMuzzle(Graphics g) {
        // firing is cleared after one draw, so the flash lasts one frame each time it is set.
        if (!firing) return;
        AnimatedSprite fire = game.muzzleSprite;
        int ax = screenX + GameData.spriteOffsets[direction][0];
        int ay = screenY + GameData.spriteOffsets[direction][1] + TileMap.offsetY;
        // direction % 2 picks the straight or diagonal frame, and the transform turns it to the
        // heading.
        fire.setFrame(direction % 2, 0);
        fire.setTransform(GameData.headingTransforms[direction]);
        fire.setPosition(ax, ay);
        fire.paint(g);
        firing = false;
    }

    // Cache which neighbouring tiles are walls or occupied.
    public void updateNeighbors() {
        // Left
        if (tileCol > 1) {
            // Left is blocked by a wall beside the Hero. It is also blocked by a wall beside and
            // below when the feet are in the lower half of the tile (worldY % 16 > 8). Columns 0
            // and 1 always count as blocked.
            blockedLeft = SpriteManager.worldOf(game).isWall(tileCol - 1, tileRow)
                    || (SpriteManager.worldOf(game).isWall(tileCol - 1, tileRow + 1) && worldY % 16 > 8)
                    || (SpriteManager.worldOf(game).isWall(tileCol - 1, tileRow) && worldX % 16 < 8);
            // Occupied tiles block as well as walls.
            if (!blockedLeft) blockedLeft = SpriteManager.worldOf(game).isOccupied(tileCol - 1, tileRow);
        } else blockedLeft = true;
        // Right
        if (tileCol < SpriteManager.worldOf(game).mapCols - 1) {
            blockedRight = SpriteManager.worldOf(game).isWall(tileCol + 1, tileRow)
                    || (SpriteManager.worldOf(game).isWall(tileCol + 1, tileRow + 1) && worldY % 16 > 8);
            if (!blockedRight) blockedRight = SpriteManager.worldOf(game).isOccupied(tileCol + 1, tileRow);
        } else blockedRight = true;
        // Up (north)
        if (tileRow > 1) {
            // Up checks the tile above, plus the tile up and to the left when the feet are in the
            // left half of the tile.
            blockedUp = SpriteManager.worldOf(game).isWall(tileCol, tileRow - 1)
                    || (SpriteManager.worldOf(game).isWall(tileCol - 1, tileRow - 1) && worldX % 16 < 8);
            // An open door blocks up and down moves, but the left and right checks ignore doors.
            if (!blockedUp) blockedUp = SpriteManager.worldOf(game).isOpenDoor(tileCol, tileRow - 1);
            if (!blockedUp) blockedUp = SpriteManager.worldOf(game).isOccupied(tileCol, tileRow - 1);
        } else blockedUp = true;
        // Down (south)
        if (tileRow < SpriteManager.worldOf(game).mapRows - 1) {
            blockedDown = SpriteManager.worldOf(game).isWall(tileCol, tileRow + 1)
                    || (SpriteManager.worldOf(game).isWall(tileCol - 1, tileRow + 1) && worldX % 16 < 8);
            if (!blockedDown) blockedDown = SpriteManager.worldOf(game).isOpenDoor(tileCol, tileRow + 1);
            if (!blockedDown) blockedDown = SpriteManager.worldOf(game).isOccupied(tileCol, tileRow + 1);
        } else blockedDown = true;
    }

    public void render(Graphics g) {
        AnimatedSprite sprite = !dead ? game.figureSprite : game.deadFigureSprite;
        if (mirrored) sprite.setTransform(2);
        else          sprite.setTransform(0);

        // Recomputed on every render so the sprite follows camera moves even when the Hero is
        // still.
        updateScreenPos();

        // Handle respawn invincibility blink
        if (invulnerable) {
            // Toggles on every render call, so an invulnerable Hero is drawn only every other
            // frame.
            blinkVisible = !blinkVisible;
            long now = System.currentTimeMillis();
            // When 3000 ms have passed since respawn, invulnerability ends.
            if (now - respawnTime >= 3000L) { // 3-second invincibility window
                respawnTime = now;
                invulnerable = false;
            }
        } else {
            blinkVisible = true;
        }

        // drawColumn must come before drawMarkers because it sets occluded.
        if (isVisible() && blinkVisible) {
            sprite.setFrame(frameDir, walkFrame);
            sprite.paint(g);
            drawMuzzle(g);
            drawColumn(g);
            drawMarkers(g);
        }
        g.setColor(0xFF0000);
    }

    public void updateDirection() {
        boolean left  = SpriteManager.canvasOf(game).keyLeft;
        boolean right = SpriteManager.canvasOf(game).keyRight;
        boolean up    = SpriteManager.canvasOf(game).keyUp;
        boolean down  = SpriteManager.canvasOf(game).keyDown;
        boolean star  = SpriteManager.canvasOf(game).keyStar;
        boolean hash  = SpriteManager.canvasOf(game).keyHash;

        // Map d-pad keys to a direction
        if (right)     this.direction = 2;       // east
        else if (left) this.direction = 6;       // west

        if (down)      this.direction = 4;       // south
        else if (up)   this.direction = 0;       // north

        if (right && up)        this.direction = 1; // NE
        else if (right && down) this.direction = 3; // SE
        else if (left && up)    this.direction = 7; // NW
        else if (left && down)  this.direction = 5; // SW

        // Sprites for directions above 4 are mirrored
        mirrored = this.direction < 0 || this.direction > 4;
        // Folds the facing for drawing; for example, 7 becomes frame row 1, mirrored.
        frameDir = this.direction;
        if (mirrored) frameDir = (byte)(8 - this.direction);

        // Records the position before this move.
        prevX = worldX;
        prevY = worldY;

        // The two extra keys remap the movement direction through a lookup table
        byte dir = this.direction;
        // Star alone steers through row 0 and hash alone through row 1; with both held, dir stays
        // the same. The key flags for dir are then added to those held, so the Hero moves along
        // dir while facing direction.
        if (star && !hash) dir = GameData.steerDirections[0][dir];
        else if (hash && !star) dir = GameData.steerDirections[1][dir];
        if (hash || star) {
            switch (dir) {
                case 0: up = true; break;
                case 1: up = true; right = true; break;
                case 2: right = true; break;
                case 3: right = true; down = true; break;
                case 4: down = true; break;
                case 5: down = true; left = true; break;
                case 6: left = true; break;
                case 7: up = true; left = true; break;
                default: break;
            }
        }

        if (!dead) {
            // An axis moves only if exactly one of its two opposing keys is held and that side is
            // not blocked.
            boolean moveX = (right && !blockedRight && !left) || (left && !blockedLeft && !right);
            boolean moveY = (up && !blockedUp && !down) || (down && !blockedDown && !up);

            // A speed boost makes each step 1.5 times as long; a step is capped at 15 px
            if (moveX) {
                // The boost doubles the step and subtracts a quarter of the doubled value. A step
                // of 4 becomes 8 - 2 = 6, and -4 becomes -8 + 2 = -6.
                int dx = GameData.directionVectors[dir][0];
                if (speedBoost > 0) {
                    dx <<= 1;
                    dx -= (dx >> 2);
                }
                worldX += dx >= 16 ? 15 : dx;
            }
            if (moveY) {
                int dy = GameData.directionVectors[dir][1];
                if (speedBoost > 0) {
                    dy <<= 1;
                    dy -= (dy >> 2);
                }
                worldY += dy >= 16 ? 15 : dy;
            }
        }
    }

    // Redraw the wall tiles that stand in front of the Hero.
    public void drawColumn(Graphics g) {
        occluded = false;
        boolean ledgeBelow = false;
        // Checks the Hero's column and one column on each side.
        int startCol = tileCol - 1;
        int endCol   = tileCol + 1;

        for (int col = startCol; col <= endCol; col++) {
            // Columns outside the map are skipped, and so is the last column.
            if (col < 0 || col >= SpriteManager.worldOf(game).mapCols - 1) continue;
            int doorState = SpriteManager.worldOf(game).getDoorState(col, tileRow + 1);
            // Columns whose door state below the Hero is 2 or 3 are not overdrawn.
            if (doorState == 3 || doorState == 2) continue;
            int limit;
            int distance;
            // The loop scans down for the nearest wall, or a ledge one row under it, within three
            // rows. distance counts how far down it is, and ends at 3 if none is found.
            if (!SpriteManager.worldOf(game).isLedge(col, tileRow + 1)) {
                limit = 2;
                distance = 0;
                while (distance <= 2) {
                    ledgeBelow = SpriteManager.worldOf(game).isLedge(col, tileRow + distance + 2);
                    if (SpriteManager.worldOf(game).isWall(col, tileRow + distance + 1) || ledgeBelow) break;
                    distance++;
                }
            } else {
                limit = 2 + 1;
                distance = 0;
                ledgeBelow = false;
            }

            // With limit 2, only a blocker at distance 0 or 1 leads to overdraw. A ledge directly
            // below always does, since its distance is 0 and its limit is 3.
            if (distance >= limit) continue;

            // A wall directly below (distance 0) gives height 2, so the strip starts one row above
            // the Hero's tile. A ledge further reduces the height by doorState + 1.
            int drawHeight = 2 - distance;
            if (ledgeBelow) drawHeight -= doorState + 1;

            SpriteManager.worldOf(game).drawTiles(g, col, tileRow - drawHeight + 1, 1, drawHeight + 1);
            // Only the Hero's own column marks the Hero as occluded.
            if (col == tileCol) occluded = true;
        }
    }

    public void reset() {
        // false keeps the lives count unchanged.
        respawn(false);
        // Spawn cell (c, r) becomes world point ((c+1)*16, (r+1)*16); for example, cell (3, 5)
        // gives (64, 96).
        worldX = (SpriteManager.worldOf(game).spawnCell[0] + 1) << 4;
        worldY = (SpriteManager.worldOf(game).spawnCell[1] + 1) << 4;
        direction = 4;
        frameDir  = (byte)(8 - direction);
        // The camera is centred again because respawn centred it on the old position.
        updateScreenPos();
        SpriteManager.worldOf(game).centerCameraOn(worldX, worldY);
        // Unlike respawn, reset also clears the keys.
        for (int i = 0; i < 3; i++) { keys[i] = false; keyTimes[i] = 0L; }
    }

    public void resetInventory() {
        // Slot 0 starts at its maximum and the others start empty.
        ammo[0] = GameData.weaponStats[0][0];
        ammo[1] = 0;
        ammo[2] = 0;
        ammo[3] = 0;
    }

    /**
     * Tries at most four slots, wrapping from 3 to 0. With weapon 1 and ammo {5,0,0,2}, it steps
     * to 2 (empty), then stops at 3. If every slot is empty, it ends on the starting slot.
     */
    public void nextSlot() { // cycle to next non-empty weapon slot
        for (byte i = 0; i < 4; i++) {
            this.weapon++;
            if (this.weapon == 4) this.weapon = 0;
            if (ammo[this.weapon] != 0) break; // found a non-empty slot — stop
        }
        SpriteManager.canvasOf(game).updateBarLevels();
    }
}
