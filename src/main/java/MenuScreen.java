/*
 * Runs the menus as a small state machine: state picks a row of text ids in optionTable and cursor
 * selects an entry in it, while states 7 (scrolling help text) and 8 (score table) have no row.
 * handleKey moves the cursor and changes level and difficulty. On select it either switches state,
 * storing a return point in nextState and savedCursor for goBack, or calls into the game canvas to
 * start, save or resume. paint redraws the current state each frame and also drives the blink and
 * logo-drop timers, so it must keep being called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements GameConstants {

	private int screenWidth;
	public int scrollOffset;  // scrollOffset for help screen
	public int lineHeight;
	private int screenHeight;
	/**
	 * Whole text rows that fit on screen; the help screen uses it both for its page height and to
	 * cap scrolling at 25 - visibleRows.
	 */
	private int visibleRows;

	public int cursor = 0;
	/**
	 * Return point for goBack: each submenu entry stores the state and cursor to restore here.
	 */
	public int savedCursor = 0;

	public byte nextState = 0;
	public byte state = 0;

	/**
	 * Reset by paint on every frame: false in states 7 and 8, where moveUp and moveDown stop at
	 * the ends instead of wrapping.
	 */
	private boolean wrapCursor = true;
	private boolean blinkOn = true;
	private long blinkTime = 0;

	public Image bgImage = null;
	public Image logoImage = null;

	private int bgX = 0;
	private int bgY = 0;
	private int bgSpeed = 0;
	private long animTime = 0;

	// text ids of the entries, one row per menu state
	private byte[][] optionTable = {
			{ 72, 0, 37, 92, 3, 4 },
			{ 43, 101, 5 },
			{ 5 },
			{ 77, 39, 53, 5 },
			{ 4, 9, 37, 89, 7 },
			{ 74 },
			{ 79, 80 } };

	/**
	 * levelIndex runs 5..9 and shows as page 1..5. difficultyIndex runs 0..2. Their labels in
	 * optionTable are 43+levelIndex and 74+difficultyIndex.
	 */
	private byte levelIndex = 0;
	private byte difficultyIndex = 0;
	/**
	 * computeLayout must run first, since loadImages calls resetBgPos, which needs screenWidth.
	 */
	public MenuScreen() {
		state = 0;
		computeLayout();
		loadImages();
	}

	private void drawTitle(Graphics g, String title) {
		int h = lineHeight + 2;
		g.setColor(0xE55A29);
		g.fillRect(2, 1, screenWidth - 4, h + 2);
		g.setColor(0x56789A);
		g.drawRect(2, 1, screenWidth - 5, h + 1);
		getGame().drawShadowText(g, title, screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
	}
	private void drawFrame(Graphics g) {
		g.setColor(0xE55A29);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x56789A);
		g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
	}
	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xE55A29);
		g.fillRect(x, y, w, h);
		g.setColor(0x56789A);
		g.drawRect(x, y, w - 1, h - 1);
	}

	private void drawMainBg(Graphics g) {
		long timeNow = System.currentTimeMillis();
		// Every 50 ms the fall speed grows by one and is added to bgY until it clamps at 2; a
		// 40-pixel logo starting at -40 goes to -39, -37, -34, -30 and so on.
		if (timeNow - animTime >= 50) {
			animTime = timeNow;
			if (bgY < 2) {
				bgSpeed++;
				bgY += bgSpeed;
				if (bgY >= 2) {
					bgY = 2;
				}
			}
		}
		if (logoImage != null) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImage, bgX, bgY, 17); // 17 = TOP | HCENTER
		}
	}

	private String getText(int id) {
		return getGame().getText(id);
	}
	/**
	 * Writes into the row of the current state, so it must run after state is set to 3; fireMode
	 * 0..2 picks ids 53..55.
	 */
	private void refreshSettingLabels() {
		optionTable[state][1] = (byte) (getGame().soundEnabled ? 39
				: 40);
		optionTable[state][2] = (byte) (53 + getGame().fireMode);
	}
	/**
	 * Unless gameSaved is set, main-menu entry 0 is hidden, so the cursor stops at 1. The empty
	 * catch swallows the index error for states that have no row in optionTable.
	 */
	public void moveUp() {
		try {
			int minimum = (!getGame().gameSaved && state == 0) ? 1 : 0;
			if (cursor > minimum) {
				cursor--;
			} else if (wrapCursor) {
				cursor = optionTable[state].length - 1;
			}
		} catch (Exception e) {
		}
	}

	public void loadImages() {
		try {
			bgImage = Midlet2010090917553893.instance.loadImage(2);
			logoImage = Midlet2010090917553893.instance.loadImage(1);
			resetBgPos();
		} catch (Exception e) {
		}
	}

	public void computeLayout() {
		screenWidth = getGame().screenWidth;
		screenHeight = getGame().screenHeight;
		lineHeight = getGame().largeFont.getHeight();
		// Example: a 208-pixel screen with a 16-pixel font gives 13 rows.
		visibleRows = screenHeight / lineHeight;
	}

	public void resetBgPos() {
		if (logoImage != null) {
			bgX = screenWidth >> 1;
			bgY = -logoImage.getHeight();
			bgSpeed = 0;
		}
	}

	public GameCanvas getGame() {
		return Midlet2010090917553893.instance.canvas;
	}

	public void releaseImages() {
		bgImage = null;
		logoImage = null;
		System.gc();
	}

	public void goBack() {
		state = nextState;
		cursor = savedCursor;
		if (state == 0) {
			resetBgPos();
		}
	}

	public void moveDown() {
		try {
			// In state 7 cursor is the scroll position, so with 13 visible rows it stops at 12;
			// state 7 never reads optionTable here.
			int maximum = (state == 7) ? (25 - visibleRows) : (optionTable[state].length - 1);
			if (cursor < maximum) {
				cursor++;
			} else if (wrapCursor) {
				cursor = (!getGame().gameSaved && state == 0) ? 1 : 0;
			}
		} catch (Exception e) {
		}
	}

	public void paint(Graphics g) {
		long timeNow = System.currentTimeMillis();
		if (timeNow - blinkTime >= 100) {
			blinkTime = timeNow;
			blinkOn = !blinkOn;
		}
		if (state == 8) {
			wrapCursor = false;
			drawFrame(g);
			GameCanvas.instance.highscores.drawScoreTable(g);
			drawTitle(g, getText(92));
			int h = g.getFont().getHeight();
			drawBox(g, 2, screenHeight - h - 4, screenWidth - 4, h + 2);
			int col = blinkOn ? 0x5588CC : 0xFFFFFF;
			getGame().drawShadowText(g, getText(5), screenWidth - 8, (screenHeight - h - 4) + 1, Graphics.TOP | Graphics.RIGHT, col);
		} else if (state == 7) {
			wrapCursor = false;
			drawHelpScreen(g);
		} else {
			wrapCursor = true;
			drawMenu(g);
			int h = lineHeight + 2;
			int rows = optionTable[state].length;
			// Same formula as drawMenu, so the arrows line up with entry 0: a 208-pixel screen, a
			// 14-pixel font (h = 16) and six entries give startY 108.
			int startY = screenHeight - rows * h - 4;

			if (state == 4) {
				drawTitle(g, getText(6));
				// Entry rows-2 (cursor 3) of state 4 acts only once hasMap is set. Otherwise text 98 is
				// shown at the bottom.
				if (cursor == rows - 2 && !getGame().hasMap) {
					getGame().drawShadowText(g, getGame().getText(98), 5, screenHeight - h, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
				}
			} else if (state == 0) {
				drawMainBg(g);
			} else if (state == 3) {
				drawTitle(g, getText(37));
			} else if (state == 1) {
				if (levelIndex > 5) {
					getGame().drawShadowText(g, "<", 2, startY, Graphics.LEFT | Graphics.TOP, 0xFFFF00);
				}
				if (levelIndex < 9) {
					getGame().drawShadowText(g, ">", screenWidth - 2, startY, Graphics.RIGHT | Graphics.TOP, 0xFFFF00);
				}
				drawTitle(g, getText(35) + " (" + (levelIndex + 1 - 5) + "/" + 5 + ")");
				// Pages past savedLevel are locked: this hint appears, drawMenu greys entry 1 and
				// handleKey ignores selecting it.
				if (levelIndex > getGame().savedLevel) {
					getGame().drawShadowText(g, getText(60), screenWidth >> 1, startY - h - 1, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
				}
			} else if (state == 5) {
				if (difficultyIndex > 0) {
					getGame().drawShadowText(g, "<", 2, startY, Graphics.LEFT | Graphics.TOP, 0xFFFF00);
				}
				if (difficultyIndex < 2) {
					getGame().drawShadowText(g, ">", screenWidth - 2, startY, Graphics.RIGHT | Graphics.TOP, 0xFFFF00);
				}
				drawTitle(g, getText(73));
			} else if (state == 6) {
				// The wrapped text is centered vertically, half its total height above mid-screen.
				String[] lines = GameCanvas.wrapText(getText(78), screenWidth - 10, getGame().largeFont);
				for (int i = 0; i < lines.length; i++) {
					getGame().drawShadowText(g, lines[i], screenWidth >> 1, (screenHeight >> 1) - (lines.length * h >> 1) + i * h, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
				}
			}
		}
	}

	public void drawMenu(Graphics g) {
		int h = lineHeight + 2;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (bgImage != null) {
			g.drawImage(bgImage, 0, screenHeight - bgImage.getHeight(), 0);
		}
		g.setFont(getGame().largeFont);
		int startY = screenHeight - optionTable[state].length * h - 4;
		int anchorX = screenWidth - 8;
		// The highlight box is drawn before the loop so the entry text lands on top of it.
		drawBox(g, 1, startY + cursor * h - 1, screenWidth - 2, h);
		for (int i = (!getGame().gameSaved && state == 0) ? 1 : 0; i < optionTable[state].length; i++) {
			int col = 0xFFFFFF;
			if (levelIndex > getGame().savedLevel && state == 1 && i == 1) {
				col = 0x888888;
			} else if (i == cursor && blinkOn) {
				col = 0x5588CC;
			}
			getGame().drawShadowText(g, getText(optionTable[state][i]), anchorX, startY + i * h, Graphics.TOP | Graphics.RIGHT, col);
		}
	}
 
	public void drawHelpScreen(Graphics g) {
		drawFrame(g);
		g.setColor(0x56789A);
		g.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
		int trackHeight = screenHeight - 2;
		int maximum = 25 - visibleRows;
		int thumbY = 0;
		if (maximum > 0) {
			// Maps cursor 0..maximum onto 0..trackHeight - 11, keeping the 10-pixel thumb inside
			// the track; with trackHeight 206, maximum 12 and cursor 6 the thumb sits at 97.
			thumbY = cursor * (trackHeight - 10 - 1) / maximum;
		}
		g.fillRect(screenWidth - 8, 1, 5, trackHeight);
		g.setColor(0xFFFF00);
		g.fillRect(screenWidth - 7, thumbY + 2, 3, 10);
		for (int i = 0; i < visibleRows; i++) {
			// Text ids start at scrollOffset plus the scroll position; with scrollOffset 10, 13
			// rows and cursor at its cap of 12, the last id shown is 34.
			String text = getText(i + scrollOffset + cursor);
			g.setColor(0xFFFFFF);
			g.drawString(text, 8, lineHeight * i + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void handleKey(int key, int keyState) {
		// Any nonzero key plays clip 6 through the controller unless that clip is already playing.
		if (key != 0 && getGame().controller.getPlayingIndex() != 6) {
			getGame().controller.play(6);
		}
		// In the score table both soft keys go back, and zeroing key keeps the switch from acting
		// on it again.
		if (((this.state == 8) && (key == -6 || key == -7))) {
			goBack();
			key = 0;
		}
		switch (key) {
			case 50:  // key 2
				if (this.state != 8) {
					moveUp();
				}
				break;
			case 56:  // key 8
				if (this.state != 8) {
					moveDown();
				}
				break;
			case 52:  // key 4
				// Only while entry 0 is selected; its label becomes 43 + levelIndex, for example
				// 48 on the first page.
				if (this.state == 1 && cursor == 0) {
					if (levelIndex > 5) {
						levelIndex--;
						optionTable[this.state][cursor] = (byte) (43 + levelIndex);
					}
				} else if (this.state == 5 && difficultyIndex > 0) {
					difficultyIndex--;
					optionTable[this.state][0] = (byte) (74 + difficultyIndex);
				}
				break;
			case 54:  // key 6
				if (this.state == 1 && cursor == 0) {
					if (levelIndex < 9) {
						levelIndex++;
						optionTable[this.state][cursor] = (byte) (43 + levelIndex);
					}
				} else if (this.state == 5 && difficultyIndex < 2) {
					difficultyIndex++;
					optionTable[this.state][0] = (byte) (74 + difficultyIndex);
				}
				break;
			// The left soft key and key 5 both select the current entry.
			case -6:
			case 53:
				switch (this.state) {
					case 0:
						switch (cursor) {
							case 0:
								// Continues the saved game: the level is started, the canvas is
								// held in state 2 while records load and the camera centers on the
								// player, then set to state 0.
								getGame().startLevelDefault(getGame().highscores.selectedLevel);
								getGame().state = 2;
								getGame().highscores.loadRecords();
								getGame().map.centerCameraOn(getGame().sprites.player.worldX, getGame().sprites.player.worldY);
								getGame().refreshState();
								getGame().introPending = false;
								getGame().state = 0;
								break;
							case 1:
								this.state = 1;
								savedCursor = cursor;
								nextState = 0;
								// Level selection opens on its first page.
								levelIndex = 5;
								optionTable[state][0] = (byte) (43 + levelIndex);
								break;
							case 2:
								state = 3;
								savedCursor = cursor;
								// Opens on entry 3, which calls goBack. The entry 1 and 2 labels
								// are refreshed to the current sound and bullet-mode settings.
								cursor = 3;
								refreshSettingLabels();
								nextState = 0;
								break;
							case 3:
								this.state = 8;
								savedCursor = cursor;
								cursor = 0;
								nextState = 0;
								break;
							case 4:
								this.state = 7;
								savedCursor = cursor;
								cursor = 0;
								nextState = 0;
								scrollOffset = 10;
								break;
							case 5:
								Midlet2010090917553893.shutdown();
								break;
						}
						break;
					case 1:
						switch (cursor) {
							case 1:
								// Accepts only an unlocked page, then opens difficulty selection;
								// savedCursor is the first visible main-menu entry, since goBack
								// from there returns to state 0.
								if (levelIndex <= getGame().savedLevel) {
									GameCanvas.instance.highscores.saveRecords();
									cursor = 0;
									state = 5;
									savedCursor = getGame().gameSaved ? 0 : 1;
									nextState = 0;
								}
								break;
							case 2:
								goBack();
								break;
						}
						break;
					case 5:
						// Any select in this state starts the chosen level at the chosen
						// difficulty.
						getGame().startLevel(levelIndex, difficultyIndex);
						break;
					case 3:
						switch (cursor) {
							case 0:
								// Opens the state 6 prompt on its second entry; the return point
								// is entry 2 of state 4 if the map is ready, else entry 3 of state
								// 0.
								cursor = 1;
								state = 6;
								if (getGame().map.ready) {
									savedCursor = 2;
									nextState = 4;
								} else {
									savedCursor = 3;
									nextState = 0;
								}
								break;
							case 1:
								getGame().toggleSound();
								optionTable[state][cursor] = (byte) (getGame().soundEnabled ? 39 : 40);
								getGame().highscores.loadFromGame();
								break;
							case 2:
								// Cycles 0, 1, 2, 0.
								getGame().fireMode = (byte) ((getGame().fireMode + 1) % 3);
								optionTable[state][cursor] = (byte) (53 + getGame().fireMode);
								getGame().highscores.loadFromGame();
								break;
							case 3:
								goBack();
								break;
						}
						break;
					case 4:
						switch (cursor) {
							case 0:
								// Entries 0 and 1 both save; 0 then exits the application, while 1
								// clears map.ready and returns to the main menu.
								getGame().gameSaved = true;
								getGame().highscores.loadFromGame();
								getGame().highscores.saveGame();
								Midlet2010090917553893.shutdown();
								break;
							case 1:
								getGame().gameSaved = true;
								getGame().highscores.loadFromGame();
								getGame().highscores.saveGame();
								getGame().map.ready = false;
								state = 0;
								cursor = 0;
								resetBgPos();
								break;
							case 2:
								state = 3;
								savedCursor = cursor;
								cursor = 3;
								refreshSettingLabels();
								nextState = 4;
								break;
							case 3:
								if (getGame().hasMap) {
									getGame().state = 10;
								}
								break;
							case 4:
								// Hands control back to the game canvas: images freed, menu
								// handler and input flags cleared.
								releaseImages();
								getGame().menuHandler = null;
								getGame().keyLeftSoft = false;
								getGame().keyRightSoft = false;
								getGame().resetInputFlags();
								getGame().state = 0;
								break;
						}
						break;
					case 6:
						switch (cursor) {
							case 0:
								getGame().savedLevel = 5;
								getGame().highscores.loadFromGame();
								getGame().highscores.saveRecords();
							// Case 0 has no break, so after resetting savedLevel to 5 and saving,
							// it also runs goBack.
							case 1:
								goBack();
								break;
						}
						break;
				}
				break;
			case -7:  // Right soft key
				// Quits from the main menu, resumes the game from state 4, and otherwise goes
				// back; state 8 does not reach here because its key was zeroed.
				if (state == 0) {
					Midlet2010090917553893.shutdown();
				} else if (state == 4) {
					getGame().state = 0;
					getGame().menuHandler = null;
					getGame().resetInputFlags();
					getGame().keyRightSoft = false;
				} else {
					goBack();
				}
		}
	}
}
