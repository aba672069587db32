/*
 * Holds one level's 16-pixel tile grid, its collision walls, its entities and five animated
 * layers. Drawing, camera, combat and save code all share this state. loadLevel reads tiles and
 * then entities from one resource, walls from a second, and then rebuilds the layers. Each cell is
 * a packed int: the low byte picks a layer, where layer type t uses layers[t-1], and the higher
 * bits hold a tile frame and a unit index. The camera offset is cameraX/cameraY minus panX/panY.
 * The move methods shift the camera, then updateCamera nudges the pan from the hero's screen
 * position and clamps. writeState and readState must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.microemu.MIDletBridge;

public class TileMap implements GameConstants {
	/**
	 * Indexed [col][row], and true where the collision resource byte for that cell is 1.
	 */
	public boolean[][] walls;

	public int[] cellFlags;

	public int[] cellMeta;

	public int[] portalCell;

	public int[] spawnCell;

	public static int screenWidth;

	public static int screenHeight;

	// per cell: low byte = layer type (0 = plain tile), bits 8-19 = tile frame + 1, bits 20+ = unit index
	private int[] tiles;

	public int mapPixelWidth;

	public int mapPixelHeight;

	public int mapCols;

	public int mapRows;

	/**
	 * Counts of visible tiles, set in loadLevel after margins are taken off, and used by
	 * drawTileMap to size its overlay window.
	 */
	private int maxCol;

	private int maxRow;

	/**
	 * Screen x of a world x is x + cameraX - panX, so this goes negative as the view scrolls
	 * right.
	 */
	public int cameraX;

	public int cameraY;

	public byte entityCount;

	/**
	 * Entity indices of the type-15 entities, filled by readEntities and read as exactly three
	 * slots by the level-9 code.
	 */
	public byte[] turretIndices;

	/**
	 * One flag per turret slot, set once that turret's destruction burst exists and cleared by
	 * loadLevel.
	 */
	public boolean[] spawnedFlags;

	public boolean ready;

	public byte enemyCount;

	/**
	 * Set by findExitIndex and used by completeLevel and centerOnActive to pick the entity to
	 * centre on.
	 */
	public byte focusIndex;

	public int focusX;

	public int focusY;

	/**
	 * Extra offset subtracted from the camera. The nudge methods change it in quarter steps, and
	 * centerCameraOn and loadLevel zero it.
	 */
	public int panX;

	public int panY;

	public Enemy[] entities;

	public Burst[] bursts;

	private Level[] layers;

	public AnimatedSprite itemSprite;

	public AnimatedSprite tankSprite;

	public AnimatedSprite deadTankSprite;

	public AnimatedSprite turretSprite;

	public AnimatedSprite buttonSprite;

	public AnimatedSprite tileSprite;

	public static int offsetY;

	public Random random;

	/**
	 * Margins are counted in tiles. clampCamera and drawTileMap scale or add them, and loadLevel
	 * takes twice each one off maxCol and maxRow.
	 */
	public static int marginX;

	public static int marginY;

	private TiledLayer tileLayer;

	public TileMap() {
		super();

		random = new Random();
		entityCount = 0;
		turretIndices = new byte[3];
		spawnedFlags = new boolean[3];
		ready = false;
		enemyCount = 0;
		focusIndex = 0;
		focusX = 0;
		focusY = 0;

		initLayers();

		Midlet2010090917553893.instance.canvas.loadTileSheet();
	}

	/**
	 * Shift binds looser than minus, so a hero screenX of 90 adds (90-50)>>2 = 10; values of 50 or
	 * less change nothing.
	 */
	private void nudgePanX(int amount) {
		if (amount > 50) {
			panX += amount - 50 >> 2;
		}
	}

	private int getHeroScreenY() {
		return Midlet2010090917553893.instance.canvas.sprites.player.screenY;
	}

	/**
	 * With screenHeight 320 the limit is 240, so a hero screenY of 200 subtracts (240-200)>>2 = 10
	 * from panY.
	 */
	private void nudgePanYBack(int amount) {
		int limit = screenHeight - 50 - 30;
		if (limit >= amount) {
			panY -= limit - amount >> 2;
		}
	}

	private int getHeroDirection() {
		return Midlet2010090917553893.instance.canvas.sprites.player.direction;
	}

	private void nudgePanY(int amount) {
		if (amount > 50) {
			panY += amount - 50 >> 2;
		}
	}

	/**
	 * Mirrors nudgePanYBack on the x axis with a margin of 75, so screenWidth 240 gives a limit of
	 * 165.
	 */
	private void nudgePanXBack(int amount) {
		int limit = screenWidth - 50 - 25;
		if (limit >= amount) {
			panX -= limit - amount >> 2;
		}
	}

	private int getHeroScreenX() {
		return Midlet2010090917553893.instance.canvas.sprites.player.screenX;
	}

	/**
	 * Returns the packed array itself, so writes through it change the live map.
	 */
	static int[] getTiles(TileMap map) {
		return map.tiles;
	}

	public Burst newBurst(byte count, byte range) {
		return new Burst(this, count, range);
	}

	/**
	 * Examines the cell one row above the given one. Index errors, such as from row 0, are
	 * swallowed and leave state unchanged.
	 */
	public void openDoor(int col, int row, boolean[] open) {
		try {
			int cell = tiles[(row - 1) * mapCols + col];
			int type = cell & 0xff;
			byte index = (byte) (cell >> 20);
			if (type == 2) {
				AnimatedUnit unit = layers[type - 1].units[index];
				if (unit.alive) {
					// A live unit stays alive only while open[tileId] is false. A unit that is
					// already dead is marked finished instead.
					unit.alive = !open[unit.tileId];
				} else {
					unit.finished = true;
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Paints a window of cells one sprite at a time. Only the start row, end row and end column
	 * are clamped, and negative columns are skipped through firstCol.
	 */
	public void drawTiles(Graphics graphics, int startCol, int startRow, int cols, int rows) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		AnimatedSprite sprite = tileSprite;
		int offX = cameraX - panX;
		int offY = cameraY - panY;
		int endCol = cols + startCol;
		int endRow = rows + startRow;
		int firstCol = startCol < 0 ? 0 : startCol;
		if (startRow < 0) {
			startRow = 0;
		}
		if (endRow > mapRows) {
			endRow = mapRows;
		}
		if (endCol > mapCols) {
			endCol = mapCols;
		}
		for (; startRow < endRow; startRow++) {
			int rowBase = mapCols * startRow;
			for (int col = firstCol; col < endCol; col++) {
				int cell = tiles[col + rowBase];
				int type = cell & 0xff;
				if (type == 0) {
					// Plain cells store tile value + 1 from bit 8 up, so 1 is taken off to get the
					// sheet frame.
					sprite.setFrameIndex((cell >> 8) - 1);
					sprite.setPosition((col << 4) + offX, (startRow << 4) + offY + offsetY);
					sprite.paint(graphics);
				} else {
					Level layer = layers[type - 1];
					int frame = layer.units[(byte) (cell >> 20)].frame;
					AnimatedSprite tileImage = layer.tileImages[frame];
					// The mask keeps bits 8 to 19 and drops the unit index held from bit 20.
					tileImage.setFrameIndex(((cell & 0xfff00) >> 8) - 1);
					tileImage.setPosition((col << 4) + offX, (startRow << 4) + offY + offsetY);
					tileImage.paint(graphics);
				}
			}
		}
	}

	/**
	 * Scans rows top to bottom and takes the first type-2 unit whose tileId maps through the table
	 * to kind: tileId 0 gives 17, 1 gives 18, 2 gives 16. That unit is disabled and finished, and
	 * the camera centres on the cell's pixel corner.
	 */
	public boolean activateButton(byte kind) {
		if (kind >= 16 && kind <= 18) {
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					int cell = tiles[mapCols * row + col];
					int type = cell & 0xff;
					if (type == 2) {
						AnimatedUnit unit = layers[type - 1].units[(byte) (cell >> 20)];
						byte tileId = unit.tileId;
						if ((new byte[] { 17, 18, 16 })[tileId] == kind) {
							unit.alive = false;
							unit.finished = true;
							focusX = col * 16;
							focusY = row * 16;
							centerOnFocus();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Coordinates outside the array, or a missing array, fall back to true, so off-map cells block
	 * movement.
	 */
	public boolean isWall(int col, int row) {
		boolean wall = true;
		try {
			wall = walls[col][row];
		} catch (Exception exception) {
		}
		return wall;
	}

	/**
	 * Layer 4 units cover a 2×2 cell block starting at (column, row). They only take damage while
	 * on the second-to-last frame of their animation. Their health is clamped at
	 * 0.
	 */
	public boolean damageSpawner(int col, int row, byte damage) {
		Level layer = layers[4];
		int index = 0;
		while (index < layer.units.length) {
			AnimatedUnit unit = layer.units[index];
			// A unit at column 5, row 7 covers columns 5 to 6 and rows 7 to 8, and it matches only
			// while on the frame the doc names. The first match absorbs the hit even if its health
			// is already 0.
			if (unit.column != col && unit.column != col - 1 || unit.row != row - 1 && unit.row != row || unit.frame != GameData.layerImageIds[4].length - 2) {
				index++;
				continue;
			}
			unit.health -= damage;
			if (unit.health <= 0) {
				// A kill gives 60 points and starts a 5-point burst spread over 32 pixels.
				getGameState().sprites.player.score += 60;
				unit.burst = newBurst((byte) 5, (byte) 32);
				unit.health = 0;
				getGameState().controller.play(4);
			}
			return true;
		}
		return false;
	}

	public boolean damageEntityAt(int x, int y, byte damage, byte type) {
		// Only level 9 has turrets here. Each turret's hit box is half the turret sprite's width
		// from posX, vertically centred on posY, and only turrets with health left can be hit.
		if (getGameState().level == 9) {
			for (int index = 0; index < 3; index++) {
				Enemy enemy = entities[turretIndices[index]];
				int top = enemy.posY - (turretSprite.getHeight() >> 1);
				if (x >= enemy.posX && x <= enemy.posX + (turretSprite.getWidth() >> 1) && y >= top && y <= top + turretSprite.getHeight() && enemy.health > 0) {
					enemy.health -= damage;
					if (enemy.health <= 0) {
						getGameState().controller.play(4);
						enemy.health = 0;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks from the start point toward the end, each step being the remaining gap divided by len.
	 * It returns true at the first wall cell crossed, and false once both gaps are under 4 pixels.
	 */
	public boolean hasWallBetween(int startX, int startY, int endX, int endY) {
		boolean wall = false;
		do {
			int dx = endX - startX;
			int dy = endY - startY;
			if (Math.abs(dx) < 4 && Math.abs(dy) < 4) {
				return wall;
			}
			long len = Midlet2010090917553893.isqrt(dx * dx + dy * dy) >> 2;
			int stepX = (int) (dx / len);
			int stepY = (int) (dy / len);
			startX = stepX + startX;
			startY += stepY;
			wall = isWall(startX >> 4, startY >> 4);
		} while (!wall);
		return wall;
	}

	/**
	 * Uses the same 2×2 footprint as damageSpawner, but ignores health and animation frame.
	 */
	public boolean isOccupied(int col, int row) {
		Level layer = layers[4];
		for (int index = 0; index < layer.units.length; index++) {
			AnimatedUnit unit = layer.units[index];
			if ((unit.column == col || unit.column == col - 1) && (unit.row == row - 1 || unit.row == row)) {
				return true;
			}
		}
		return false;
	}

	public void centerOnFocus() {
		centerCameraOn(focusX, focusY);
	}

	/**
	 * Each move method shifts the camera, then lets updateCamera re-pan and clamp it.
	 */
	public void moveCameraUp(int amount) {
		cameraY -= amount;
		updateCamera();
	}

	public void moveCameraDown(int amount) {
		cameraY += amount;
		updateCamera();
	}

	/**
	 * A point inside a live spawner's bounds arms its respawn timer. It then fires at the hero
	 * only with line of sight and after more than 4 × fireDelays[1] ms since its last shot.
	 */
	public void checkTouchSprites(int x, int y) {
		Level layer = layers[4];
		for (int index = 0; index < layer.units.length; index++) {
			AnimatedUnit unit = layer.units[index];
			if (unit.health > 0) {
				long now = System.currentTimeMillis();
				int direction;
				int found;
				if (x >= unit.left && x <= unit.right && y >= unit.top && y <= unit.bottom) {
					unit.finished = true;
					unit.timer = GameData.respawnDelays[getGameState().difficulty] + now;
					// Splits the hit into upper and lower bands against unit.row, then into sides
					// against unit.column. The upper band gives direction 1 or 7 and the lower
					// band 3 or 5. The respawn timer is rearmed on every hit, even when no shot
					// follows.
					if (y >= unit.top && y <= unit.row) {
						direction = x >= unit.column ? 1 : 7;
						found = 1;
					} else if (y <= unit.bottom && y >= unit.row) {
						direction = x >= unit.column ? 3 : 5;
						found = 1;
					} else {
						direction = 0;
						found = 0;
					}
				} else {
					direction = 0;
					found = 0;
				}
				if (found != 0) {
					// Shots leave from the pixel corner shared by the 2×2 block: column 5, row 7
					// gives (96, 128).
					int px = unit.column + 1 << 4;
					int py = unit.row + 1 << 4;
					Hero hero = getGameState().sprites.player;
					if (!hasWallBetween(px, py, hero.worldX, hero.worldY) && now - unit.elapsed > GameData.fireDelays[1] << 2) {
						unit.elapsed = now;
						getGameState().sprites.addBullet((byte) 1, (byte) direction, px, py, (byte) 1, (byte) 0);
					}
				}
			}
		}
	}

	/**
	 * Level 0 reads /lev1.bin and /lev1_coll.bin. The data stream must hold the tile grid before
	 * the entity records. A load failure is only printed, and the screen and camera fields below
	 * are still set with ready becoming true.
	 */
	public void loadLevel(int level) {
		String levelPath = "/lev" + (level + 1) + ".bin";
		String collPath = "/lev" + (level + 1) + "_coll.bin";
		try {
			DataInputStream stream = new DataInputStream(MIDletBridge.getResourceAsStream(getClass(), levelPath));
			tileSprite = Midlet2010090917553893.instance.canvas.tileSheetSprite;
			readTiles(stream);
			System.gc();
			readEntities(stream);
			System.gc();
			stream.close();
			DataInputStream stream1 = new DataInputStream(MIDletBridge.getResourceAsStream(getClass(), collPath));
			readWalls(stream1);
			stream1.close();
			System.gc();
			// findCell matches value+1 as stored by readTiles, and returns {0, 0} when no cell
			// matches.
			spawnCell = findCell(127);
			portalCell = findCell(126);
			resetLayers(level);
			System.gc();
		} catch (Exception e) {
			System.out.println("Error while loading tilesmap = " + e.toString());
		}
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		mapPixelWidth = mapCols * 16;
		mapPixelHeight = mapRows * 16;
		panX = 0;
		panY = 0;
		maxCol = screenWidth / 16;
		// For example, a 320-pixel screen with a 64-pixel background image gives 256 >> 4 = 16
		// rows, and the margin line below leaves 14.
		maxRow = screenHeight - Midlet2010090917553893.instance.canvas.backgroundImage.getHeight() >> 4;
		marginX = 0;
		marginY = 1;
		offsetY = 0;
		maxCol -= marginX << 1;
		maxRow -= marginY << 1;
		spawnedFlags[2] = false;
		spawnedFlags[1] = false;
		spawnedFlags[0] = false;
		ready = true;
	}

	/**
	 * Mirrors writeState field for field. It needs the entity array and layers from loadLevel
	 * already in place, with a stored count no larger than that array.
	 */
	public void readState(DataInputStream stream) throws IOException {
		panY = 0;
		panX = 0;
		cameraX = stream.readInt();
		cameraY = stream.readInt();
		entityCount = stream.readByte();
		for (int index = 0; index < entityCount; index++) {
			entities[index].direction = stream.readByte();
			entities[index].health = stream.readInt();
			entities[index].attacked = stream.readBoolean();
			entities[index].posX = stream.readInt();
			entities[index].posY = stream.readInt();
			entities[index].pathIndex = stream.readByte();
			entities[index].state = stream.readByte();
			entities[index].firstStep = stream.readBoolean();
			entities[index].movedX = stream.readBoolean();
			entities[index].movedY = stream.readBoolean();
			entities[index].deltaX = stream.readInt();
			entities[index].deltaY = stream.readInt();
		}
		Level layer = layers[1];
		for (int index = 0; index < layer.units.length; index++) {
			AnimatedUnit unit = layer.units[index];
			unit.alive = stream.readBoolean();
			unit.frame = stream.readByte();
		}
		Level layer1 = layers[4];
		for (int index = 0; index < layer1.units.length; index++) {
			AnimatedUnit unit = layer1.units[index];
			unit.health = stream.readInt();
			unit.paused = stream.readBoolean();
			unit.frame = stream.readByte();
		}
	}

	/**
	 * Returns the first hit, as {hitTest result, entity index}, or {-1, 0} when no entity reports
	 * a hit.
	 */
	public int[] findEntityAt(int x, int y) {
		int[] result = { -1, 0 };
		for (int index = 0; index < entityCount; index++) {
			result[0] = entities[index].hitTest(x, y);
			if (result[0] != -1) {
				result[1] = index;
				break;
			}
		}
		return result;
	}

	/**
	 * Clears the focus entity's attacked flag, starts the canvas scroll timer, then jumps the
	 * camera to that entity.
	 */
	public void completeLevel() {
		entities[focusIndex].attacked = false;
		GameCanvas.instance.scrolling = true;
		GameCanvas.instance.scrollStart = System.currentTimeMillis();
		centerOnActive();
	}

	public void moveCameraLeft(int amount) {
		cameraX -= amount;
		updateCamera();
	}

	/**
	 * Walks the whole array rather than entityCount and counts the type-11 entities with no health
	 * left.
	 */
	public int countFinishedTargets() {
		int count = 0;
		for (int index = 0; index < entities.length; index++) {
			Enemy enemy = entities[index];
			if (enemy.type == 11 && enemy.health <= 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * With screenWidth 240 and x 400, cameraX becomes -(400-120) = -280, and the pan is reset
	 * before clamping.
	 */
	public void centerCameraOn(int x, int y) {
		cameraX = -(x - (screenWidth >> 1));
		cameraY = -(y - (screenHeight >> 1));
		panY = 0;
		panX = 0;
		clampCamera();
	}

	/**
	 * The resource is read row by row, one byte per cell, while the array is stored column-first.
	 */
	public void readWalls(DataInputStream stream) throws IOException {
		walls = new boolean[mapCols][mapRows];
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				walls[col][row] = stream.readByte() == 1;
			}
		}
	}

	public void centerOnActive() {
		Enemy enemy = entities[focusIndex];
		centerCameraOn(enemy.posX, enemy.posY);
	}

	public void resetLayers(int level) {
		for (int index = 0; index < 5; index++) {
			layers[index].build();
		}
	}

	/**
	 * Clamps the effective offset cameraX - panX by moving cameraX and keeping the pan. With
	 * marginX 0, a 640-pixel map on a 240-pixel screen keeps x between -400 and 0. Vertically the
	 * top stops at the top bar image's height, and the bottom leaves room for the background image
	 * plus the y margin.
	 */
	public void clampCamera() {
		int x = cameraX - panX;
		int y = cameraY - panY;
		int minX = marginX << 4;
		int minY = marginY << 4;
		if (x > minX) {
			cameraX = panX + minX;
		} else if (x < -(mapPixelWidth - screenWidth + minX)) {
			cameraX = -(mapPixelWidth - screenWidth + minX) + panX;
		}
		int height = Midlet2010090917553893.instance.canvas.topBarImage.getHeight();
		if (height <= y) {
			cameraY = height + panY;
		} else if (y < -(mapPixelHeight - screenHeight + Midlet2010090917553893.instance.canvas.backgroundImage.getHeight()) + minY) {
			cameraY = -(mapPixelHeight - screenHeight + Midlet2010090917553893.instance.canvas.backgroundImage.getHeight()) + panY + minY;
		}
	}

	/**
	 * Dimensions are signed bytes. A tile byte of 5 is stored as 6 << 8 with low byte 0, and the
	 * packed layer type and unit index stay 0 here. The TiledLayer gets value+1 because MIDP
	 * treats cell value 0 as empty.
	 */
	public void readTiles(DataInputStream stream) throws IOException {
		mapCols = stream.readByte();
		mapRows = stream.readByte();
		tiles = new int[mapCols * mapRows];
		// Drops the old layer and runs the collector before the new TiledLayer is allocated.
		tileLayer = null;
		System.gc();
		tileLayer = new TiledLayer(mapCols, mapRows, Midlet2010090917553893.instance.canvas.tileSheetImage, 16, 16);
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				byte value = stream.readByte();
				int index = mapCols * row + col;
				tiles[index] = value;
				tiles[index]++;
				tiles[index] <<= 8;
				tileLayer.setCell(col, row, value + 1);
			}
		}
	}

	/**
	 * Writes the camera, then each entity's fields, then the type-2 layer's alive flags and
	 * frames, then the type-5 layer's health, paused flags and frames.
	 */
	public void writeState(DataOutputStream stream) throws IOException {
		stream.writeInt(cameraX);
		stream.writeInt(cameraY);
		stream.writeByte(entityCount);
		for (int index = 0; index < entityCount; index++) {
			stream.writeByte(entities[index].direction);
			stream.writeInt(entities[index].health);
			stream.writeBoolean(entities[index].attacked);
			stream.writeInt(entities[index].posX);
			stream.writeInt(entities[index].posY);
			stream.writeByte(entities[index].pathIndex);
			stream.writeByte(entities[index].state);
			stream.writeBoolean(entities[index].firstStep);
			stream.writeBoolean(entities[index].movedX);
			stream.writeBoolean(entities[index].movedY);
			stream.writeInt(entities[index].deltaX);
			stream.writeInt(entities[index].deltaY);
		}
		Level layer = layers[1];
		for (int index = 0; index < layer.units.length; index++) {
			AnimatedUnit unit = layer.units[index];
			stream.writeBoolean(unit.alive);
			stream.writeByte(unit.frame);
		}
		Level layer1 = layers[4];
		for (int index = 0; index < layer1.units.length; index++) {
			AnimatedUnit unit = layer1.units[index];
			stream.writeInt(unit.health);
			stream.writeBoolean(unit.paused);
			stream.writeByte(unit.frame);
		}
	}

	/**
	 * Walkers recover only when difficulty is not 2, the level is not 9 and the game is not paused.
	 * Otherwise every non-type-15 entity that is not frozen recovers.
	 */
	public void updateEntities(boolean paused) {
		if (getGameState().difficulty != 2 && getGameState().level != 9 && !paused) {
			updateWalkers();
		} else {
			tickEntities();
		}
		// Every entity refreshes its screen position. Only on-screen ones advance a step, and only
		// on-screen type-11 ones run AI, and only while not paused.
		for (int index = 0; index < entityCount; index++) {
			Enemy enemy = entities[index];
			enemy.updateScreenPosition();
			if (enemy.isOnScreen()) {
				enemy.advanceStep();
				if (!paused && entities[index].type == 11) {
					enemy.updateAi();
				}
			}
		}
	}

	/**
	 * The isLedge check guarantees a type-2 cell before the unit lookup. The result is true while
	 * the unit is alive and not yet on its last frame.
	 */
	public boolean isOpenDoor(int x, int y) {
		boolean result;
		if (isLedge(x, y)) {
			int tile = tiles[mapCols * y + x];
			AnimatedUnit unit = layers[(tile & 0xff) - 1].units[(byte) (tile >> 20)];
			result = unit.alive && unit.frame < AnimatedUnit.getFrameCount(unit) - 1;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The 25×30 hit box matches the tank sprite size. A kill gives 100 points, resets the walk
	 * frame and stamps both timers with the same time.
	 */
	public boolean hitTarget(int x, int y, byte damage) {
		for (int index = 0; index < entities.length; index++) {
			if (entities[index].type == 11) {
				Enemy enemy = entities[index];
				if (enemy.health > 0 && getGameState().sprites.player.isInRect(x, y, enemy.posX, enemy.posY, enemy.posX + 25, enemy.posY + 30)) {
					enemy.health -= damage;
					if (enemy.health <= 0) {
						getGameState().sprites.player.score += 100;
						enemy.health = 0;
						enemy.walkFrame = 0;
						enemy.lastAttackTime = System.currentTimeMillis();
						enemy.lastWalkTime = enemy.lastAttackTime;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Type-15 entities fill turretIndices, which has three slots, so a fourth throws. Level-9 code
	 * reads all three.
	 */
	public void readEntities(DataInputStream stream) throws IOException {
		byte turretCount = 0;
		entityCount = stream.readByte();
		entities = new Enemy[entityCount];
		enemyCount = 0;
		for (int index = 0; index < entityCount; index++) {
			entities[index] = new Enemy(stream);
			if (entities[index].type == 15) {
				turretIndices[turretCount] = (byte) index;
				turretCount++;
			} else if (entities[index].type == 11) {
				enemyCount++;
			}
		}
		Image itemImage = Midlet2010090917553893.instance.loadImage(6);
		itemSprite = new AnimatedSprite(itemImage, 20, 20);
		Image tankImage = Midlet2010090917553893.instance.loadImage(20);
		tankSprite = new AnimatedSprite(tankImage, 25, 30);
		Image deadTankImage = Midlet2010090917553893.instance.loadImage(39);
		deadTankSprite = new AnimatedSprite(deadTankImage, 25, 30);
		Image turretImage = Midlet2010090917553893.instance.loadImage(21);
		// The turret image holds two frames side by side.
		turretSprite = new AnimatedSprite(turretImage, turretImage.getWidth() >> 1, turretImage.getHeight());
		Image buttonImage = Midlet2010090917553893.instance.loadImage(41);
		buttonSprite = new AnimatedSprite(buttonImage, buttonImage.getWidth(), buttonImage.getHeight());
	}

	/**
	 * Tiles the screen in 32-pixel cells and indexes bursts row by row. It needs createBursts to
	 * have run for the same screen size, where 240×320 gives 7 × 10 = 70.
	 */
	public void drawBursts(Graphics graphics) {
		int cols = screenWidth / 32;
		int rows = screenHeight / 32;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				bursts[row * cols + col].drawBurst(graphics, col * 32, row * 32);
			}
		}
	}

	/**
	 * A type-2 cell with a plain cell below it. If either lookup fails, type becomes 0 and the
	 * result is false, so the bottom row never qualifies.
	 */
	public boolean isLedge(int x, int y) {
		int belowType = 0;
		int type;
		try {
			int cell = tiles[mapCols * y + x];
			int below = tiles[(y + 1) * mapCols + x];
			type = cell & 0xff;
			belowType = below & 0xff;
		} catch (Exception exception) {
			type = 0;
		}
		return type == 2 && belowType == 0;
	}

	/**
	 * Only type-1 entities recover here, all with the same current time.
	 */
	public void updateWalkers() {
		for (int index = 0; index < entityCount; index++) {
			Enemy enemy = entities[index];
			if (enemy.type == 1) {
				enemy.updateRecovery(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Layer i gets id i+1, which matches the low-byte type stored in cells.
	 */
	public void initLayers() {
		layers = new Level[5];
		for (int index = 0; index < 5; index++) {
			layers[index] = new Level(this, GameData.layerImageIds[index], GameData.layerTileTypes[index], (byte) (index + 1), GameData.layerModes[index]);
			System.gc();
		}
	}

	/**
	 * Only level 9 acts. spawnedFlags makes sure each destroyed turret gets one burst.
	 */
	public void updateSpawners() {
		if (getGameState().level == 9) {
			for (int index = 0; index < 3; index++) {
				Enemy enemy = entities[turretIndices[index]];
				if (enemy.health <= 0 && !spawnedFlags[index]) {
					enemy.burst = newBurst((byte) 5, (byte) 32);
					spawnedFlags[index] = true;
				}
			}
			return;
		}
	}

	public void moveCameraRight(int amount) {
		cameraX += amount;
		updateCamera();
	}

	public GameCanvas getGameState() {
		return Midlet2010090917553893.instance.canvas;
	}

	/**
	 * Returns the unit frame for a type-2 cell and -1 otherwise, including for out-of-range
	 * coordinates.
	 */
	public byte getDoorState(int x, int y) {
		byte result = -1;
		try {
			int tile = tiles[mapCols * y + x];
			int type = tile & 0xff;
			if (type - 1 == 1) {
				result = (byte) layers[type - 1].units[(byte) (tile >> 20)].frame;
			}
		} catch (Exception exception) {
		}
		return result;
	}

	/**
	 * A burst is drawn from one cell up and left of its unit's origin, because its offsets run up
	 * to 32 pixels.
	 */
	public void drawOverlays(Graphics graphics) {
		Level layer = layers[4];
		for (int index = 0; index < layer.units.length; index++) {
			AnimatedUnit unit = layer.units[index];
			if (unit.burst != null && unit.burst.active) {
				int x = (unit.column - 1 << 4) + cameraX - panX;
				int y = (unit.row - 1 << 4) + cameraY - panY;
				unit.burst.drawBurst(graphics, x, y);
			}
		}
	}

	/**
	 * Compares everything from bit 8 up, so a cell with a nonzero unit index never matches.
	 */
	public int[] findCell(int value) {
		int[] result = new int[2];
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				if (tiles[mapCols * row + col] >> 8 == value) {
					result[0] = col;
					result[1] = row;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Every exit-type entity (7, 8 or 9) is marked attacked, and the last one found becomes the
	 * focus.
	 */
	public void findExitIndex() {
		for (int index = 0; index < entities.length; index++) {
			byte type = entities[index].type;
			if (type == 8 || type == 9 || type == 7) {
				entities[index].attacked = true;
				focusIndex = (byte) index;
			}
		}
	}

	/**
	 * Each screen cell gets a burst of 18 offsets in a 32-pixel range. At 4 frames per offset,
	 * each one runs for 72 draw calls.
	 */
	public void createBursts() {
		int count = screenWidth / 32 * (screenHeight / 32);
		bursts = new Burst[count];
		for (int index = 0; index < count; index++) {
			bursts[index] = newBurst((byte) 18, (byte) 32);
		}
	}

	/**
	 * The hero's direction 0..7 selects which axes get nudged. The clamp always runs last.
	 */
	public void updateCamera() {
		int step = getHeroScreenX();
		int delta = getHeroScreenY();
		// Even directions nudge one axis and odd directions nudge two. Directions 0 and 7 pull y
		// back, and 5 to 7 pull x back.
		switch (getHeroDirection()) {
			case 0:
				nudgePanYBack(delta);
				break;
			case 1:
				nudgePanYBack(delta);
				nudgePanX(step);
				break;
			case 2:
				nudgePanX(step);
				break;
			case 3:
				nudgePanX(step);
				nudgePanY(delta);
				break;
			case 4:
				nudgePanY(delta);
				break;
			case 5:
				nudgePanY(delta);
				nudgePanXBack(step);
				break;
			case 6:
				nudgePanXBack(step);
				break;
			case 7:
				nudgePanXBack(step);
				nudgePanYBack(delta);
				break;
			default:
				break;
		}
		clampCamera();
	}

	/**
	 * The first pass collects on-screen indices and the second copies them into an exactly sized
	 * array.
	 */
	public byte[] getActiveIndices() {
		byte[] active = new byte[entityCount];
		int count = 0;
		for (int index = 0; index < entityCount; index++) {
			if (entities[index].isOnScreen()) {
				active[count] = (byte) index;
				count++;
			}
		}
		byte[] result = new byte[count];
		for (int index = 0; index < count; index++) {
			result[index] = active[index];
		}
		return result;
	}

	/**
	 * Type-15 entities are skipped, and so is any entity whose checkRespawn returns true this
	 * tick.
	 */
	public void tickEntities() {
		long now = System.currentTimeMillis();
		for (int index = 0; index < entityCount; index++) {
			Enemy enemy = entities[index];
			if (enemy.type != 15 && !enemy.checkRespawn()) {
				enemy.updateRecovery(now);
			}
		}
	}

	public void updateLayers() {
		for (int index = 0; index < 5; index++) {
			layers[index].updateUnits();
		}
	}

	/**
	 * Reads the cell above the given one without a guard, so row 0 or a column outside the grid
	 * throws. Non-type-2 cells give -1.
	 */
	public byte getPlateKind(int x, int y) {
		int tile = tiles[(y - 1) * mapCols + x];
		int type = tile & 0xff;
		return type == 2 ? layers[type - 1].units[(byte) (tile >> 20)].tileId : (byte) -1;
	}

	/**
	 * Paints the whole static grid through the TiledLayer, then overlays animated cells in the
	 * visible window. With offX -280, -280 >> 4 is -18, so startCol is 18 - 1 = 17 to include the
	 * partly visible column.
	 */
	public void drawTileMap(Graphics graphics) {
		int offX = cameraX - panX;
		int offY = cameraY - panY;
		int startCol = -(offX >> 4) + marginX - 1;
		int startRow = -(offY >> 4) + marginY;
		int endCol = maxCol + startCol + 1 + marginX;
		int endRow = maxRow + startRow + 1 + marginY;
		if (startCol < 0) {
			startCol = 0;
		}
		if (startRow < 0) {
			startRow = 0;
		}
		if (endRow > mapRows) {
			endRow = mapRows;
		}
		if (endCol > mapCols) {
			endCol = mapCols;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		try {
			tileLayer.setPosition(offX, offsetY + offY);
		} catch (Exception e) {
			System.out.println("0000000");
			e.printStackTrace();
		}
		try {
			tileLayer.paint(graphics);
		} catch (Exception e) {
			System.out.println("mapmidip2");
			e.printStackTrace();
		}
		// An exception in any row is printed and stops the overlay pass, leaving the rows after it
		// unpainted.
		while (startRow < endRow) {
			try {
				int rowBase = mapCols * startRow;
				for (int col = startCol; col < endCol; col++) {
					int cell = tiles[col + rowBase];
					int type = cell & 0xff;
					if (type != 0) {
						Level layer = layers[type - 1];
						int frame = layer.units[(byte) (cell >> 20)].frame;
						AnimatedSprite tileImage = layer.tileImages[frame];
						// Frames without an image are skipped, so their cells show only the
						// TiledLayer background.
						if (tileImage != null) {
							tileImage.setFrameIndex(((cell & 0xfff00) >> 8) - 1);
							tileImage.setPosition((col << 4) + offX, (startRow << 4) + offY + offsetY);
							tileImage.paint(graphics);
						}
					}
				}
				startRow++;
			} catch (Exception e) {
				System.out.println("map for loop error");
				e.printStackTrace();
				break;
			}
		}
	}

}
