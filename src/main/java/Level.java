/*
 * Turns marked cells of a shared TileMap into multi-cell animated units and then drives their
 * frames. The constructor loads one 16-pixel tile sheet per image id. build scans the map for
 * anchor cells whose type field is in tileTypes and whose low byte is zero. It rewrites each
 * anchor's tileW by tileH block with the base tile, a part number and a unit number, and creates
 * one AnimatedUnit per anchor with delays chosen by mode. updateUnits needs build to have run, and
 * it moves frames according to mode, reading GameCanvas state for modes -5 and -6.
 */
import javax.microedition.lcdui.Image;

class Level {
    public AnimatedUnit units[];
    private final TileMap world;
    /**
     * Type values compared against bits 8 to 19 of a map cell, cut to a byte; a mode -5 unit's
     * tileId is an index into this array.
     */
    public byte tileTypes[];
    public byte baseTile;
    public byte mode;
    public byte count;
    public AnimatedSprite tileImages[];
    /**
     * Set from each loaded image as its width and height divided by 16, so after the loop they
     * hold the last successfully loaded sheet's size in tiles; a 48 by 32 image gives 3 by 2.
     */
    public byte tileW, tileH;

    public Level(TileMap tilemap, byte imageIds[], byte tileTypes[], byte baseTile, byte mode) {
        world = tilemap;
        this.tileTypes = tileTypes;
        this.baseTile = baseTile;
        this.mode = mode;
        count = (byte) imageIds.length;
        tileImages = new AnimatedSprite[count];
        for (int k = 0; k < count; k++) {
            try {
                // A failed load is swallowed, leaving that tileImages slot null and the sizes from
                // the previous image.
                Image image = Midlet2010090917553893.instance.loadImage(imageIds[k]);
                tileW = (byte) (image.getWidth() / 16);
                tileH = (byte) (image.getHeight() / 16);
                tileImages[k] = new AnimatedSprite(image, 16, 16);
            } catch (Exception exception) {
            }
        }
    }

    static TileMap getWorld(Level level) {
        return level.world;
    }

    private boolean hasTileAt(int col, int row) {
        // Bits 8 to 19 form the type field; narrowing to byte keeps only their low eight bits
        // before the comparison.
        byte index = (byte) ((TileMap.getTiles(world)[row * world.mapCols + col] & 0xFFF00) >> 8);
        for (int idx = 0; idx < tileTypes.length; idx++) {
            if (tileTypes[idx] == index) {
                return true;
            }
        }
        return false;
    }

    public byte tileIndexAt(int col, int row) {
        byte tileIndex = (byte) ((TileMap.getTiles(world)[row * world.mapCols + col] & 0xFFF00) >> 8);
        for (byte i = 0; i < tileTypes.length; i++) {
            if (tileTypes[i] == tileIndex) {
                return i;
            }
        }
        // Returns 0 both for a match at index 0 and for no match, so callers cannot tell these
        // cases apart.
        return 0;
    }

    public void updateUnits() {
        // units is null until build runs, so calling this first throws.
        for (int i = 0; i < units.length; i++) {
            if (mode == -5)
            {
                AnimatedUnit sunit = units[i];
                if (sunit.finished) {
                    // A finished unit climbs toward its last frame only after 1500 ms have passed
                    // since the canvas's bonusStart; an unfinished one steps back while the canvas
                    // state is non-zero.
                    if (System.currentTimeMillis() - GameCanvas.instance.bonusStart > 1500L) {
                        sunit.goToLastFrame();
                    }
                } else
                {
                    if (GameCanvas.instance.state != 0) {
                        sunit.previousFrame();
                    }
                }
            } else if (mode == -6) {
                AnimatedUnit sunit = units[i];
                if (sunit.health == 0)
                {
                    // Frames are set directly here, bypassing the timers: the last frame at zero
                    // health, otherwise the first.
                    sunit.frame = AnimatedUnit.getFrameCount(sunit) - 1;
                } else {
                    sunit.frame = 0;
                }
            } else if (mode != -4) {
                units[i].nextFrame();
            }
        }
    }

    public void build() {
        // These arrays have fixed sizes: mode -5 can record three anchors and mode -6 ten, so the
        // map must hold no more anchors than that in those modes.
        byte[] tileIds = new byte[3];
        int tileIdCount = 0,
                anchorCols[] = new int[10],
                anchorRows[] = new int[10],
                anchorCount = 0;
        int unitCounter = -1;
        for (int y = 0; y < world.mapRows; y++) {
            for (int x = 0; x < world.mapCols; x++) {
                if (!hasTileAt(x, y))  // only the tiles of this level's types
                {
                    continue;
                }
                // Only cells whose low byte is still zero can start a unit.
                if ((TileMap.getTiles(world)[y * world.mapCols + x] & 0xFF) != 0) {
                    continue;
                }
                unitCounter++;
                unitCounter = (byte) unitCounter;
                if (mode == -5) {
                    tileIds[tileIdCount++] = tileIndexAt(x, y);
                } else if (mode == -6) {
                    anchorCols[anchorCount] = x;
                    anchorRows[anchorCount++] = y;
                }
                for (int w = 0, h = 0; h < tileH; h++) {
                    for (w = 0; w < tileW; w++)
                    // cell value: base tile in the low byte, part number from bit 8, unit number from bit 20
                    {
                        int itemNumber = x + w + (y + h) * world.mapCols;
                        TileMap.getTiles(world)[itemNumber] = 0;
                        TileMap.getTiles(world)[itemNumber] += baseTile;
                        // Part numbers start at 1: with tileW 3, the cell at h 1, w 2 gets 1*3+2+1
                        // = 6, stored as 0x600.
                        TileMap.getTiles(world)[itemNumber] += (h * tileW + w + 1) << 8;
                        TileMap.getTiles(world)[itemNumber] += (unitCounter << 20);
                    }
                }
            }
        }
        // unitCounter ends at the last anchor's number, so there is one unit per anchor; with no
        // anchors it stays -1 and the array is empty.
        units = new AnimatedUnit[unitCounter + 1];
        for (int i = 0; i < unitCounter + 1; i++)
        {
            boolean alive = true;
            long delay[] = new long[count];

            if (mode == -1) {

                // A rand of 25 or less is passed to the constructor as the enabled flag set to
                // false, so nextFrame leaves that unit on its starting frame. Each frame gets its
                // own delay under 2000 ms.
                int rand = Math.abs(world.random.nextInt()) % 100;
                alive = true;
                int index = 0;
                for (index = 0; index < count; index++) {
                    if (rand <= 25) {
                        alive = false;
                    }
                    delay[index] = Math.abs(world.random.nextLong()) % 2000L;
                }
            } else if (mode == -2 || mode == -3) {
                // All frames share one delay. Mode -3 also builds the unit as non-looping, so its
                // nextFrame advances on every call. Other modes keep all delays at zero.
                long l1 = Math.abs(world.random.nextLong()) % 2000L;
                int index = 0;
                for (index = 0; index < count; index++) {
                    delay[index] = l1;
                }
            }
            units[i] = new AnimatedUnit(this, delay, mode != -3, alive);
            if (mode == -5) {
                units[i].frame = 0;
                units[i].finished = false;
                units[i].alive = true;
                units[i].tileId = tileIds[i];
            } else if (mode == -6) {
                units[i].frame = 0;
                units[i].finished = false;
                units[i].column = anchorCols[i];
                units[i].row = anchorRows[i];
                // The box spans 8 cells around the anchor: column 10 gives left 6 and right 14.
                units[i].left = units[i].column - 4;
                units[i].right = units[i].left + 8;
                units[i].top = units[i].row - 4;
                units[i].bottom = units[i].top + 8;
                // Starting health is looked up by the canvas's current difficulty.
                units[i].health = GameData.spawnerHealth[GameCanvas.instance.difficulty];
                units[i].paused = false;
            }
        }
    }
}
