/*
 * Builds a minimap image once in the constructor and paints it centered horizontally near the top
 * of the screen, with a legend and three labels. The constructor tiles the paper image over the
 * panel, then fills a rectangle for solid mask cells, so open cells show the paper. World
 * coordinates, sixteen units per cell, are scaled onto the panel by toScreenX and toScreenY, which
 * drawUnits, drawIconAt and drawExit use. Legend text is built with clearLines and addLine before
 * paint draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapPanel implements GameConstants {

	public String[] lines;
	private Image panelImage = null;
	public byte lineCount = 0;
	private AnimatedSprite icons;
	public int panelWidth;
	public int panelHeight;
	public boolean showTop;
	public int worldWidth;
	public int worldHeight;
	public int originX;
	public int originY;

	Button backLabel;
	Button toggleLabel;
	Button titleLabel;

	public MapPanel(boolean[][] maskData, int width, int height, int limitX,int limitY, boolean showTop) {
		try {
			icons = new AnimatedSprite(Midlet2010090917553893.instance.loadImage(38), 5, 5);
		} catch (Exception e) {
		}
		panelWidth = width;
		panelHeight = height;
		this.showTop = showTop;
		int cols = maskData.length;
		int rows = maskData[0].length;
		// Integer division: a 120-pixel panel over 50 columns gives 2-pixel cells covering 100
		// pixels, leaving a 20-pixel strip at the right that shows only paper.
		int cellW = width / cols;
		int cellH = height / rows;
		worldWidth = cols << 4;
		worldHeight = rows << 4;
		originX = (GameCanvas.screenWidth >> 1) - (width >> 1);
		originY = 10;
		Image buffer = Image.createImage(width, height);
		Graphics bg = buffer.getGraphics();
		Image tile = null;
		try {
			tile = Midlet2010090917553893.instance.loadImage(36);
		} catch (Exception e) {
		}
		int tileW = tile.getWidth();
		int tileH = tile.getHeight();
		int drawX = 0;
		int drawY = 0;
		// Lays tiles left to right and wraps to a new row at the panel width; the loop ends once a
		// row would start at or below the panel height.
		while (true) {
			bg.drawImage(tile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			drawX += tileW;
			if (drawX >= width) {
				drawX = 0;
				drawY += tileH;
			}
			if (drawX >= width || drawY >= height) {
				break;
			}
		}
		for (int row = 0; row < rows; row++) {
			int topY = row * cellH;
			for (int col = 0; col < cols; col++) {
				int leftX = col * cellW;
				boolean solid = maskData[col][row];
				int color = 0;
				int plateType;
				int[] portal = GameCanvas.instance.map.portalCell;
				boolean isPortal = (portal[0] == col && portal[1] == row);
				// Ledge cells take one of three colors by plate kind, or black for any other kind,
				// and are filled; open and portal cells are left unfilled; the remaining solid
				// cells are filled black.
				if (GameCanvas.instance.map.isLedge(col, row)) {
					plateType = GameCanvas.instance.map.getPlateKind(col, row);
					color = (plateType < 0 || plateType > 2) ? 0 : (new int[]{47872, 187, 12255232})[plateType];
					solid = true;
				} else if (!solid || isPortal) {
					color = 8740864;
					solid = false;
				}
				if (solid) {
					bg.setColor(color);
					bg.fillRect(leftX, topY, cellW, cellH);
				}
			}
		}
		panelImage = Image.createImage(buffer);
		backLabel = new Button(GameCanvas.instance.getText(5), (byte) 1, (byte) 4);
		toggleLabel = new Button(GameCanvas.instance.getText(showTop ?
				87 : 88), (byte) 0, (byte) 4);
		titleLabel = new Button(GameCanvas.instance.getText(89), (byte) 2, (byte) 3);
	}

	private void drawSprite(Graphics g, int frame, int x, int y) {
		if (icons != null) {
			icons.setFrame(frame, 0);
			icons.setPosition(x, y + 5);
			icons.paint(g);
		}
	}

	public void drawIcon(Graphics g, int frame, int x, int y) {
		drawSprite(g, frame, x, y);
	}

	public void drawTankIcon(Graphics g, int x, int y) {
		drawSprite(g, 4, x, y);
	}

	public void drawExitIcon(Graphics g, int x, int y) {
		drawSprite(g, 6, x, y);
	}

	/**
	 * Unlike drawExit, the coordinates are not multiplied by 16, so they reach toScreenX as world
	 * units.
	 */
	public void drawIconAt(Graphics g, int cellX, int cellY, int frame) {
		drawIcon(g, frame, toScreenX(cellX), toScreenY(cellY));
	}

	public void drawExit(Graphics g, int cellX, int cellY) {
		drawExitIcon(g, toScreenX(cellX << 4), toScreenY(cellY << 4));
	}

	/**
	 * Multiplies before dividing to keep precision: with worldWidth 800 and panelWidth 120, world
	 * x 400 maps to 60 plus originX.
	 */
	public int toScreenX(int unit) {
		return unit * panelWidth / worldWidth + originX;
	}

	public int toScreenY(int unit) {
		return unit * panelHeight / worldHeight + originY;
	}

	/**
	 * Type 11 actors show the tank icon while health is above zero; every other actor shows the
	 * item icon until its attacked flag is set.
	 */
	public void drawUnits(Graphics g, Enemy[] list) {
		for (int i = 0; i < list.length; i++) {
			Enemy actor = list[i];
			byte type = actor.type;
			int sx = toScreenX(actor.posX);
			int sy = toScreenY(actor.posY);
			if (type == 11) {
				if (actor.health > 0) {
					drawTankIcon(g, sx, sy);
				}
			} else if (!actor.attacked) {
				drawItemIcon(g, sx, sy);
			}
		}
	}

	public void clearLines() {
		lines = null;
		lineCount = 0;
	}

	/**
	 * Grows the array by one on each call, copying the old references and nulling them out of the
	 * old array.
	 */
	public void addLine(String line) {
		String[] newLines = new String[lineCount + 1];
		for (int i = 0; i < lineCount; i++) {
			newLines[i] = lines[i];
			lines[i] = null;
		}
		newLines[lineCount] = line;
		lines = null;
		lines = newLines;
		lineCount++;
	}

	public void paint(Graphics g) {
		if (panelImage != null) {
			g.setColor(0);
			g.drawRect(originX - 1, originY - 1, panelWidth + 1, panelHeight + 1);
			g.drawRect(0, 0, panelWidth + (originX << 1) - 1, panelHeight + originY);
			g.drawImage(panelImage, originX, originY, Graphics.TOP | Graphics.LEFT);
			drawLines(g);
			backLabel.paint(g);
			toggleLabel.paint(g);
			titleLabel.paint(g);
		}
	}

	public void drawLines(Graphics g) {
		if (showTop) {
			int startLine = 0;
			int baseY = originY + panelHeight + 2;
			int lineH = GameCanvas.instance.largeFont.getHeight();
			for (int i = startLine; i < lineCount; i++) {
				int rowY = i * lineH + baseY;
				g.setColor(0xFFFF00);
				g.drawString(lines[i], originX + 15, rowY, Graphics.TOP | Graphics.LEFT);
				if (i == 0) {
					// drawSprite adds 5 to y, so passing rowY + 4 - 5 puts the icon at rowY + 4.
					drawIcon(g, 0, originX + 3, rowY + 4 - 5);
				} else if (i == 1) {
					drawItemIcon(g, originX + 3, rowY + 4 - 5);
				} else if (i == 2) {
					drawTankIcon(g, originX + 3, rowY + 4 - 5);
				} else if (i == 3) {
					drawExitIcon(g, originX + 3, rowY + 1 - 5);
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
		}
	}

	public void drawItemIcon(Graphics g, int x, int y) {
		drawSprite(g, 5, x, y);
	}
}
