import javax.microedition.lcdui.Graphics;

// =========================================================================
// Missile — a projectile.
//
// On creation it traces its heading from the start position to the first
// blocking tile; each update then moves it two steps along that heading
// until it hits something or reaches that stop point.
//
// kind values and their sprite indices:
//   0, 1: sprite 0
//   2:    sprite 1, with a burst effect on impact
//   3:    sprite 2, flickering; expires after a few updates
// =========================================================================
class Missile {
    public int stopY;        // position where the flight ends
    public int endX;         // first blocking position along the heading
    int screenY;             // screen coords of the stop point
    public int stopX;
    int screenX;
    public int prevY;        // position before the last move
    public int prevX;
    public int endY;
    private final SpriteManager game; // reference to the game engine

    /** Index into game.bulletSprites[] used for this type's icon. */
    public byte spriteIndex;
    /** Blast effect (non-null only for kind 2). */
    public Burst effect;
    public byte damage;
    public byte variant;     // 0 = fired by the Hero, 1 and 2 = can hit the Hero
    public byte kind;        // selects sprite and behaviour branch
    public byte heading;     // direction 0–7 (same order as Hero.direction)
    public boolean active;
    public boolean exploded; // true once the missile has stopped

    /** Spawn X in pixels (never changes after construction). */
    public int startX;
    public int posX;         // current position
    /** Spawn Y in pixels (never changes after construction). */
    public int startY;
    public int posY;
    public boolean finished; // true once the missile can be removed

    private byte phase;
    private byte phaseTicks;
    private byte stage;
    private byte frame;

    /**
     * Traces the flight path once, at creation, and endX/endY stay fixed from then on. dmgIdx
     * replaces the damage value set just above.
     */
    public Missile(SpriteManager game, byte kind, byte heading, int x, int y, byte variant, byte dmgIdx) {
        this.game = game;

        this.spriteIndex = 0;
        this.effect  = null;
        this.damage  = 0;
        this.variant = variant;
        this.kind    = kind;
        this.damage  = dmgIdx;

        // Per-type setup: sprite index and burst
        switch (kind) {
            case 0:
            case 1:
                this.spriteIndex = 0; break;
            case 2:
                this.spriteIndex = 1;
                // Only kind 2 gets a burst. Its spriteIndex of 1 is what render uses to choose the
                // burst over the flash.
                this.effect = GameCanvas.instance.map.newBurst((byte) 2, (byte) 16);
                break;
            case 3:
                this.spriteIndex = 2; break;
            default:
                break;
        }

        this.heading = heading;
        active      = true;
        exploded    = false;
        this.startX = x;
        posX        = x;
        this.startY = y;
        posY        = y;
        finished    = false;
        this.phase      = 0;
        this.phaseTicks = 0;
        this.stage      = 0;
        frame = 0;

        // Kind 3 starts in a random phase
        if (kind == 3)
            this.phase = (byte) Math.abs(game.random.nextInt() % 2);

        // Must run after the start position is set, since the trace begins there.
        advance();
    }

    /**
     * Draw the blast effect at ({@link #screenX}−16, {@link #screenY}−16).
     * Sets {@link #finished}=true once the effect has run out.
     */
    private void drawEffect(Graphics g) {
        // Kinds without a burst never finish through here.
        if (effect == null) return;
        effect.drawBurst(g, screenX - 16, screenY - 16);
        if (!effect.active) finished = true;
    }

    /** Draw the two-frame impact flash with sparkSprite. */
    private void drawBody(Graphics g, boolean hit) {
        // With a wall below nothing is drawn, but the frame count still advances. The flash
        // therefore ends after two calls either way.
        if (!hit) {
            game.sparkSprite.setFrame(frame, 0);
            game.sparkSprite.setPosition(screenX, screenY);
            game.sparkSprite.paint(g);
        }
        if (frame == 0) frame++;
        else finished = true;
    }

    /** Returns {@code true} if one of the two tiles below the pixel (px, py) is a wall. */
    private boolean isSolidAt(int px, int py) {
        // Tests the two tiles below the pixel's tile, not the tile itself.
        int tx = px >> 4, ty = py >> 4;
        return (SpriteManager.worldOf(game).isWall(tx, ty + 1) || SpriteManager.worldOf(game).isWall(tx, ty + 2));
    }

    /** Recompute screen coordinates from the stop position + per-variant offset. */
    private void computeScreenPos() {
        // Based on the stop point, not the current position. It includes TileMap.offsetY, unlike
        // Hero.screenY.
        screenX = stopX + SpriteManager.worldOf(game).cameraX - SpriteManager.worldOf(game).panX
                + GameData.frameOffsets[variant][heading][0];
        screenY = stopY + SpriteManager.worldOf(game).cameraY - SpriteManager.worldOf(game).panY
                + GameData.frameOffsets[variant][heading][1] + TileMap.offsetY;
    }

    /**
     * Step along the heading from the start position until a wall is hit,
     * and record that position in {@link #endX}/{@link #endY} and
     * {@link #stopX}/{@link #stopY}.
     *
     * <p>Ledge tiles with a door state of 3 or more don't stop the trace.
     */
    public void advance() {
        endX = startX;
        endY = startY;

        // Steps at least once, so the start tile is never tested. The trace ends only at a wall or
        // at a ledge whose door state is below 3, so the path from the start must reach one.
        do {
            endY += GameData.directionVectors[heading][1];
            endX += GameData.directionVectors[heading][0];
        } while (!SpriteManager.worldOf(game).isWall(endX >> 4, endY >> 4)
                && !(SpriteManager.worldOf(game).isLedge(endX >> 4, endY >> 4)
                && SpriteManager.worldOf(game).getDoorState(endX >> 4, endY >> 4) < 3));

        stopX = endX;
        stopY = endY;
    }

    /**
     * Called every frame for each active missile: moves it two steps,
     * runs hit detection and stops it once it has reached its stop point.
     */
    public void update(Graphics g) {
        // Runs before the exploded check so a stopped missile's screen position follows the
        // camera.
        computeScreenPos();

        if (exploded) return; // already stopped — nothing to do

        // Advance world position by two steps along the heading
        prevX = posX;
        prevY = posY;
        posX += GameData.directionVectors[heading][0] << 1;
        posY += GameData.directionVectors[heading][1] << 1;

        // Kind 3 only lives for a few updates
        if (kind == 3) {
            // The sixth update sets finished, though the missile keeps moving until it is removed.
            if (stage < 5) {
                stage++;
            } else {
                finished = true;
            }
        }

        // Restores the traced stop point each update, since a hit on the Hero below overrides it
        // for one update only.
        stopX = endX;
        stopY = endY;

        // Per-variant hit detection
        switch (variant) {
            case 0: {
                // ── Hero-fired: spawner, target and entity are all checked ───────
                byte dmg  = GameData.bulletDamage[kind];
                // Hit tests use the sprite centre: the frame offset plus half the sprite size.
                int hcx   = (GameData.frameOffsets[variant][heading][0] + GameConstants.halfSizes[spriteIndex]) + posX;
                int hcy   = (GameData.frameOffsets[variant][heading][1] + GameConstants.halfSizes[spriteIndex]) + posY;
                // All three checks run every time, so one missile can damage a spawner, a target
                // and an entity in the same update.
                boolean spawnHit  = SpriteManager.worldOf(game).damageSpawner(hcx >> 4, hcy >> 4, dmg);
                boolean tankHit   = SpriteManager.worldOf(game).hitTarget(hcx, hcy, dmg);
                boolean entityHit = SpriteManager.worldOf(game).damageEntityAt(hcx, hcy, dmg, kind);
                // The stop point becomes the hit point. Only one score bonus is given, checked in
                // the order spawner (5), target (3), entity (10).
                if (spawnHit || tankHit || entityHit) {
                    stopX = posX; stopY = posY;
                    exploded = true;
                    computeScreenPos();
                    // Distinct score bonus per hit type
                    if (spawnHit) game.player.score += 5;
                    else if (tankHit) game.player.score += 3;
                    else if (entityHit) game.player.score += 10;
                }
                break;
            }
            case 1:
            case 2: {
                // ── Hostile hits Hero ────────────────────────────────────────────
                if (!game.player.dead) {
                    byte[] ofs = GameData.frameOffsets[variant][heading];
                    // The hit box spans 12 pixels either side of the Hero's feet and 30 pixels up
                    // from them, in world coordinates.
                    if ((posX + ofs[0]) >= (game.player.worldX - 12)
                            && (posX + ofs[0]) <= (game.player.worldX + 12)
                            && (posY + ofs[1]) >= (game.player.worldY - 30)
                            && (posY + ofs[1]) <= game.player.worldY) {
                        // Damage comes from bulletDamage by kind, the same table the Hero-fired
                        // branch uses.
                        game.player.drain(GameData.bulletDamage[kind]);
                        SpriteManager.canvasOf(game).updateEnergyBar();
                        // Stopping here lets the check below end the flight
                        stopX = posX; stopY = posY;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Once the missile is within one move of its stop point, it stops.
        if (Math.abs(posX - stopX) < Math.abs(GameData.directionVectors[heading][0] << 1) + 5
                && Math.abs(posY - stopY) < Math.abs(GameData.directionVectors[heading][1] << 1) + 5) {
            // The window is twice the vector plus 5 pixels on each axis. With vector (4, 0) that
            // means within 12 pixels in x and 4 in y.
            exploded = true;
            computeScreenPos();
        }
    }

    /**
     * Draws the missile at its current position, or plays the
     * per-type impact animation if {@link #exploded} is true.
     *
     * <ul>
     *   <li>Kind 2: plays the blast effect; sets {@link #finished}
     *       when it completes.</li>
     *   <li>Kinds 0 and 1: play the 2-frame flash.</li>
     * </ul>
     * Nothing is drawn while a wall is directly below.
     */
    public void render(Graphics g) {
        // Current position in screen pixels. Unlike screenX/screenY, this follows the missile
        // rather than its stop point.
        int ax = posX + SpriteManager.worldOf(game).cameraX - SpriteManager.worldOf(game).panX;
        int ay = posY + SpriteManager.worldOf(game).cameraY - SpriteManager.worldOf(game).panY + TileMap.offsetY;

        switch (kind) {

            case 0:
            case 1:
            case 2: {
                // In flight, nothing is drawn while a wall lies below. After stopping, the flash
                // still counts its frames.
                boolean hitWall = isSolidAt(posX, posY);
                if (this.exploded) {
                    // Kind 2 is the only kind with spriteIndex 1, so this picks the burst.
                    if (spriteIndex == 1) {
                        drawEffect(g);    // kind 2: blast effect
                    } else {
                        drawBody(g, hitWall);
                    }
                } else if (!hitWall) {
                    AnimatedSprite sp = game.bulletSprites[spriteIndex];
                    int sx = ax + GameData.frameOffsets[variant][heading][0];
                    int sy = ay + GameData.frameOffsets[variant][heading][1];
                    if (spriteIndex == 1) {
                        // 8-direction sprite: frame pair plus transform
                        sp.setFrame(heading % 2, 0);
                        sp.setTransform(GameData.headingTransforms[heading]);
                        sx -= GameConstants.halfSizes[spriteIndex]; // centre sprite on position
                        sy -= GameConstants.halfSizes[spriteIndex];
                    } else {
                        // Other sprites use one frame, placed by the frame offset alone without
                        // centring.
                        sp.setFrame(0, 0);
                    }
                    sp.setPosition(sx, sy);
                    sp.paint(g);
                }
                break;
            }

            case 3: {
                if (!isSolidAt(posX, posY)) {
                    AnimatedSprite sp = game.bulletSprites[spriteIndex];
                    sp.setFrame(this.phase, 0);
                    sp.setPosition(
                            ax + GameData.frameOffsets[variant][heading][0] - GameConstants.halfSizes[spriteIndex],
                            ay + GameData.frameOffsets[variant][heading][1] - GameConstants.halfSizes[spriteIndex]);
                    sp.paint(g);
                }
                if (!this.exploded) {
                    // In flight the phase rises from 0 or 1 to 2, then alternates 1, 2, 1, 2.
                    if (this.phase < 2) this.phase++;
                    else this.phase--;
                } else {
                    // After the missile stops: brief animation then removed
                    if (this.phaseTicks < 8) {
                        this.phaseTicks++;
                        this.phase = (byte)((this.phase + 1) % 3 + 1);
                    } else {
                        finished = true;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
