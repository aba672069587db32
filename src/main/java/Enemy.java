/*
 * Models one level object loaded from a binary record: a patrol tank that walks a waypoint loop
 * and shoots at the hero, a turret, a button or a bobbing pickup. Callers drive it through
 * updateAi for movement and firing, advanceStep for the pickup bob, checkRespawn and
 * updateRecovery for timers, hitTest for pickups, and paint. paint refreshes screenX and screenY
 * and then picks a draw method by type. Shared state is reached through the global midlet
 * instance: the TileMap supplies sprites, camera and difficulty, and the SpriteManager supplies
 * the hero and receives bullets.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One map object read from a level stream: a patrol tank (type 11 after loading), a turret (15), a
 * button (16-18), or another kind drawn from itemSprite.
 */
public class Enemy implements GameConstants {
    /**
     * World pixel position. The tile coordinates used for aiming are these values shifted right by
     * 4, so tiles are 16 px.
     */
    int posX;

    int posY;

    int spriteWidth;

    int spriteHeight;

    /**
     * Screen position, recomputed by paint and updateScreenPosition from posX, posY, the camera
     * and pan values and TileMap.offsetY.
     */
    int screenX;

    int screenY;

    public byte type;

    public Burst burst;

    private int[] pathX;

    private int[] pathY;

    public boolean attacked = false;

    public long lastAttackTime;

    /**
     * Pickup bob height in pixels. advanceStep moves it by stepDelta and reverses at 1 and 10, so
     * from 3 it runs 3, 2, 1, 2, and so on up to 10, then back down.
     */
    public int stepIndex = 3;

    public int stepDelta = -1;

    /**
     * Facing, as updateAi assigns it: 0 toward smaller y, 2 toward larger x, 4 toward larger y, 6
     * toward smaller x.
     */
    public byte direction = 0;

    private byte pathLength = 0;

    /**
     * Index of the waypoint being walked to; it wraps modulo pathLength.
     */
    public byte pathIndex = 0;

    /**
     * 0 while patrolling and 1 while the hero is in the line of fire. updateAi resets it to 0 on
     * every call.
     */
    public byte state = 0;

    /**
     * True when the next patrol tick must take a new leg vector toward the current waypoint.
     */
    public boolean firstStep = true;

    public boolean movedX = false;

    public boolean movedY = false;

    public int deltaX = 0;

    public int deltaY = 0;

    /**
     * Last time the hero was in the line of fire; patrolling resumes only 2000 ms later.
     */
    private long fireTime = 0L;

    private long shotTime = 0L;

    public int health = 100;

    /**
     * Sprite row for the tank: it cycles 0 to 3 while moving, is 1 while firing and is 0 once
     * dead.
     */
    private byte animFrame = 0;

    public byte weaponType = 0;

    /**
     * Dead-tank frame: it switches from 0 to 1 once 500 ms have passed since lastWalkTime.
     */
    public byte walkFrame = 0;

    public long lastWalkTime = 0L;

    private long lastMoveTime = 0L;

    public boolean dying = false;

    int screenWidth;

    int screenHeight;

    /**
     * screenWidth and screenHeight, which isOnScreen uses, come from the canvas. A read error is
     * swallowed, leaving the remaining fields at their defaults.
     */
    public Enemy(DataInputStream input) {
        // Starts the timestamp now, so the respawn and recovery timers count from creation.
        this.lastAttackTime = System.currentTimeMillis();
        this.screenWidth = GameCanvas.screenWidth;
        this.screenHeight = GameCanvas.screenHeight;
        try {
            this.readFrom(input);
        } catch (Exception ex) {
        }
    }

    /**
     * Every call re-reads the global midlet's canvas, so it always follows the current map.
     */
    private TileMap getWorld() {
        return Midlet2010090917553893.instance.canvas.map;
    }

    private void drawButton(Graphics g) {
        AnimatedSprite sprite = GameCanvas.instance.map.buttonSprite;
        if (this.attacked) {
            // Transform 2 mirrors the button image while attacked is set.
            sprite.setTransform(2);
        } else {
            sprite.setTransform(0);
        }
        sprite.setFrame(0, 0);
        sprite.setPosition(this.screenX, this.screenY);
        sprite.paint(g);
    }

    private void drawTank(Graphics g) {
        AnimatedSprite sprite = this.health == 0 ? this.getWorld().deadTankSprite : this.getWorld().tankSprite;
        // Right and left share a column. Direction 2 gives 1 and direction 6 gives 0 here; the
        // left case then adds 1 and mirrors, reusing the right-facing frame. Direction 0 gives 0
        // and direction 4 gives 2.
        byte frame = (byte) ((this.direction >> 1) % 3);
        if (this.health == 0) {
            long now = System.currentTimeMillis();
            if (now - this.lastWalkTime >= 500L) {
                this.lastWalkTime = now;
                this.walkFrame = 1;
            }
            frame = this.walkFrame;
            this.animFrame = 0;
            sprite.setTransform(0);
        } else if (this.direction == 6) {
            ++frame;
            sprite.setTransform(2);
        } else {
            sprite.setTransform(0);
        }
        try {
            sprite.setFrame(frame, this.animFrame);
            sprite.setPosition(this.screenX, this.screenY);
            sprite.paint(g);
            // The bar's maximum is tankHealth[difficulty], the same value readFrom and checkRespawn
            // give a tank as full health.
            this.drawHealthBar(g, this.screenX, this.screenY, GameData.tankHealth[this.getWorld().getGameState().difficulty], 25);
        } catch (Exception ex) {
        }
    }

    private void drawItem(Graphics g) {
        AnimatedSprite sprite = this.getWorld().itemSprite;
        if (this.isOnScreen()) {
            // The column is the type. Row 1 is drawn at the object's spot and row 0 is drawn
            // stepIndex pixels higher, so advanceStep makes it rise and fall between 1 and 10 px.
            sprite.setFrame(this.type, 1);
            sprite.setPosition(this.screenX, this.screenY);
            sprite.paint(g);
            sprite.setFrame(this.type, 0);
            sprite.setPosition(this.screenX, this.screenY - this.stepIndex);
            sprite.paint(g);
        }
    }

    private void drawTurret(Graphics g) {
        if (this.isOnScreen()) {
            AnimatedSprite sprite = this.getWorld().turretSprite;
            sprite.setFrame(this.health <= 0 ? 1 : 0, 0);
            // Centres the sheet vertically on screenY, using the full sheet height that getHeight
            // returns.
            int ty = this.screenY - (this.getWorld().turretSprite.getHeight() >> 1);
            ty += TileMap.offsetY;
            sprite.setPosition(this.screenX, ty);
            sprite.paint(g);
            this.drawHealthBar(g, this.screenX, ty, GameData.turretHealth[this.getWorld().getGameState().difficulty], 48);
        }
    }

    public boolean isOnScreen() {
        // Buttons count as visible anywhere until dying. Other kinds need their box to overlap the
        // screen and must not be attacked.
        return (this.screenX + this.spriteWidth > 0 && this.screenX < this.screenWidth && this.screenY + this.spriteHeight > 0 && this.screenY < this.screenHeight && !this.attacked) || (this.isButton() && !this.dying);
    }

    public SpriteManager getGame() {
        return Midlet2010090917553893.instance.canvas.sprites;
    }

    public void updateAi() {
        if (this.health <= 0) {
            return;
        }
        this.state = 0;
        Hero player = this.getGame().player;
        // 玩家在附近且无墙阻挡时，转向玩家并判断是否进入射击线
        if (player.energy > 0 && player.isInRect(player.worldX, player.worldY, this.posX - 75, this.posY - 75, this.posX + 75, this.posY + 75) && !this.getWorld().hasWallBetween(this.posX, this.posY, player.worldX, player.worldY)) {
            int heroTile = player.tileCol;
            int heroTileY = player.tileRow;
            int myTile = this.posX >> 4;
            int myTileY = this.posY >> 4;
            // Aims only when the hero shares this tank's tile column or row, or is one tile past
            // it to the right or below. The axis with the larger tile distance sets the facing,
            // and ties go horizontal.
            if (heroTile == myTile || heroTile - 1 == myTile || heroTileY == myTileY || heroTileY - 1 == myTileY) {
                if (Math.abs(heroTile - myTile) < Math.abs(heroTileY - myTileY)) {
                    if (heroTileY < myTileY) {
                        this.direction = 0;
                    } else {
                        this.direction = 4;
                    }
                } else if (heroTile < myTile) {
                    this.direction = 6;
                } else {
                    this.direction = 2;
                }
                // The muzzle point comes from frameOffsets[2][direction]. A vertical shot needs it
                // within 12 px of the hero's x; a horizontal shot needs it between 30 px above the
                // hero's y and that y.
                byte[] offsets = GameData.frameOffsets[2][this.direction];
                int hitX = offsets[0];
                int hitY = offsets[1];
                boolean canFire = false;
                switch (this.direction) {
                    case 0:
                    case 4:
                        if (this.posX + hitX >= player.worldX - 12 && this.posX + hitX <= player.worldX + 12) {
                            canFire = true;
                        }
                        break;
                    case 2:
                    case 6:
                        if (this.posY + hitY >= player.worldY - 30 && hitY + this.posY <= player.worldY) {
                            canFire = true;
                        }
                        break;
                }
                if (canFire) {
                    this.fireTime = System.currentTimeMillis();
                    this.state = 1;
                }
            }
        }
        switch (this.state) {
            case 0: {
                long now = System.currentTimeMillis();
                if (now - this.fireTime < 2000L) {
                    return;
                }
                // Each leg is walked in steps of delta >> 4. For example, from x 0 to a waypoint
                // at 160 the tank moves 10 px per tick until 10 px or less remain, then snaps onto
                // the waypoint and targets the next one.
                if (this.firstStep) {
                    this.firstStep = false;
                    this.deltaX = this.pathX[this.pathIndex] - this.posX;
                    this.deltaY = this.pathY[this.pathIndex] - this.posY;
                }
                this.movedX = Math.abs(this.pathX[this.pathIndex] - this.posX) > Math.abs(this.deltaX >> 4);
                this.movedY = Math.abs(this.pathY[this.pathIndex] - this.posY) > Math.abs(this.deltaY >> 4);
                // Facing follows the leg only when the leg is purely horizontal or vertical; a
                // diagonal leg keeps the previous facing.
                if (this.deltaY == 0) {
                    if (this.deltaX > 0) {
                        this.direction = 2;
                    } else if (this.deltaX < 0) {
                        this.direction = 6;
                    }
                } else if (this.deltaX == 0) {
                    if (this.deltaY > 0) {
                        this.direction = 4;
                    } else if (this.deltaY < 0) {
                        this.direction = 0;
                    }
                }
                if (this.movedX || this.movedY) {
                    long currentTime = System.currentTimeMillis();
                    // Advances the tread animation at most once every 83 ms, wrapping after 4
                    // frames.
                    if (currentTime - this.lastMoveTime >= 83L) {
                        this.lastMoveTime = currentTime;
                        this.animFrame = (byte) (this.animFrame + 1);
                        this.animFrame = (byte) (this.animFrame % 4);
                    }
                }
                if (this.movedX) {
                    this.posX += this.deltaX >> 4;
                }
                if (this.movedY) {
                    this.posY += this.deltaY >> 4;
                }
                if (!this.movedX && !this.movedY) {
                    this.posX = this.pathX[this.pathIndex];
                    this.posY = this.pathY[this.pathIndex];
                    this.pathIndex = (byte) (this.pathIndex + 1);
                    this.pathIndex = (byte) (this.pathIndex % this.pathLength);
                    this.firstStep = true;
                }
                break;
            }
            case 1: {
                this.animFrame = 1;
                long now = System.currentTimeMillis();
                // Fires at most one type-2 bullet per fireDelays[weaponType] ms, starting from
                // the enemy's position.
                if (now - this.shotTime > GameData.fireDelays[this.weaponType]) {
                    this.shotTime = now;
                    this.getGame().addBullet((byte) 2, this.direction, this.posX, this.posY, this.weaponType, (byte) 0);
                }
                break;
            }
        }
    }

    public void advanceStep() {
        if (this.attacked) {
            return;
        }
        // The reversal is checked before the step, so the value stays within 1 to 10.
        if (this.stepIndex == 1 || this.stepIndex == 10) {
            this.stepDelta = -this.stepDelta;
        }
        this.stepIndex += this.stepDelta;
    }

    public void updateScreenPosition() {
        // Same conversion as the start of paint, for callers that need screen coordinates without
        // drawing.
        this.screenX = this.posX + this.getWorld().cameraX - this.getWorld().panX;
        this.screenY = this.posY + this.getWorld().cameraY - this.getWorld().panY;
        this.screenY += TileMap.offsetY;
    }

    /**
     * Returns true for every type-11 object. A dead tank revives with full health once
     * spawnIntervals[difficulty] ms have passed since lastAttackTime and at least one spawnedFlags
     * entry is false.
     */
    public boolean checkRespawn() {
        boolean isRespawnType = false;
        long currentTime = System.currentTimeMillis();
        int difficulty = this.getWorld().getGameState().difficulty;
        if (this.type == 11) {
            isRespawnType = true;
            if (currentTime - this.lastAttackTime > GameData.spawnIntervals[difficulty] && this.health <= 0 && (!this.getWorld().spawnedFlags[0] || !this.getWorld().spawnedFlags[1] || !this.getWorld().spawnedFlags[2])) {
                this.lastAttackTime = currentTime;
                this.attacked = false;
                this.health = GameData.tankHealth[difficulty];
            }
        }
        return isRespawnType;
    }

    public boolean isButton() {
        return this.type >= 16 && this.type <= 18;
    }

    public void paint(Graphics g) {
        this.screenX = this.posX + this.getWorld().cameraX - this.getWorld().panX;
        this.screenY = this.posY + this.getWorld().cameraY - this.getWorld().panY;
        this.screenY += TileMap.offsetY;
        // Tanks and turrets also draw their burst, when it is set, at the same screen spot.
        if (this.type == 11) {
            this.drawTank(g);
            if (this.burst != null) {
                this.burst.drawBurst(g, this.screenX, this.screenY);
            }
        } else if (this.type == 15) {
            this.drawTurret(g);
            if (this.burst != null) {
                this.burst.drawBurst(g, this.screenX, this.screenY);
            }
        } else if (this.isButton()) {
            this.drawButton(g);
        } else {
            this.drawItem(g);
        }
    }

    public void drawHealthBar(Graphics g, int x, int y, int maxHealth, int barWidth) {
        // Draws a colour-0 strip 3 px tall and one pixel wider on each side, then a 1 px line
        // inside it scaled to health. Health of at least half the maximum uses the first colour,
        // at least a quarter the second, and anything lower the third. For example, with maxHealth
        // 100 and barWidth 25, health 40 gives the second colour and a 10 px line.
        g.setColor(0);
        g.fillRect(x - 1, y, barWidth + 2, 3);
        int color;
        if (this.health >= (maxHealth >> 1)) {
            color = 65280;
        } else if (this.health >= (maxHealth >> 2)) {
            color = 16776960;
        } else {
            color = 16711680;
        }
        g.setColor(color);
        // Multiplying before dividing keeps small fractions of the bar from truncating to 0 early.
        g.fillRect(x, y + 1, this.health * barWidth / maxHealth, 1);
    }

    /**
     * Clears attacked after itemReturnTimes[difficulty] ms unless dying. Always returns true.
     */
    public boolean updateRecovery(long currentTime) {
        if (this.attacked && currentTime - this.lastAttackTime > GameData.itemReturnTimes[this.getWorld().getGameState().difficulty] && !this.dying) {
            this.lastAttackTime = currentTime;
            this.attacked = false;
        }
        return true;
    }

    public int hitTest(int x, int y) {
        // Tanks, turrets and objects already attacked never register a hit.
        if (this.attacked || this.type == 11 || this.type == 15) {
            return -1;
        }
        // The box reaches 16 px left of and above posX, posY. A 16 by 16 object at (100, 100) is
        // hit for x from 84 to 132 and y from 84 to 124. A hit marks it attacked, which hides
        // non-buttons in isOnScreen until updateRecovery clears the flag.
        int height = 32 + (this.spriteHeight >> 1);
        int width = 32 + this.spriteWidth;
        int targetX = this.posX - 16;
        int targetY = this.posY - 16;
        if (x >= targetX && x <= targetX + width && y >= targetY && y <= targetY + height) {
            this.attacked = true;
            this.lastAttackTime = System.currentTimeMillis();
            return this.type;
        }
        return -1;
    }

    /**
     * Record layout: int x, int y, short width, short height, a byte waypoint count, that many int
     * x and int y pairs, then a byte type. The waypoint buffers hold 20 entries.
     */
    public void readFrom(DataInputStream input) throws IOException {
        int[] pathXs = new int[20];
        int[] pathYs = new int[20];
        this.posX = input.readInt();
        this.posY = input.readInt();
        this.spriteWidth = input.readShort();
        this.spriteHeight = input.readShort();
        byte pathCount = input.readByte();
        for (int i = 0; i < pathCount; ++i) {
            pathXs[i] = input.readInt();
            pathYs[i] = input.readInt();
        }
        this.type = input.readByte();
        // 类型 12-14 为巡逻坦克，类型决定武器
        if (this.type >= 12 && this.type <= 14) {
            // Types 12, 13 and 14 become weapons 0, 1 and 2, and all three are stored as type 11.
            int weaponIndex = this.type - 11 - 1;
            this.weaponType = (byte) weaponIndex;
            this.type = 11;
            this.direction = 0;
            this.pathX = pathXs;
            this.pathY = pathYs;
            this.pathLength = pathCount;
            this.state = 0;
            this.pathIndex = 0;
            this.health = GameData.tankHealth[Midlet2010090917553893.instance.canvas.difficulty];
        } else if (this.type == 15) {
            this.health = GameData.turretHealth[Midlet2010090917553893.instance.canvas.difficulty];
        }
    }

    public boolean contains(int x, int y) {
        // Edges are inclusive, so a point exactly at posX + spriteWidth counts as inside.
        return x >= this.posX && x <= this.posX + this.spriteWidth && y >= this.posY && y <= this.posY + this.spriteHeight;
    }
}
