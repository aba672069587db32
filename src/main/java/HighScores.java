/*
 * Keeps an eight-slot high-score table in three parallel static arrays, plus game settings copied
 * to and from the canvas, and persists both as one record in a device record store. The
 * constructor sets up the shared name entry and loads the record, falling back to defaults that
 * are saved at once. In handleInput, a confirm key ranks the player's score, inserts it with the
 * typed name, saves, and returns the canvas to its menu. The static initializer runs first, sizing
 * the arrays and creating the name entry the constructor then configures.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class HighScores implements GameConstants {
	public static HighScores instance = null;
	public static TextEntry nameInput;
	/**
	 * Number of table rows. The arrays below are indexed by rank, from 0 (best) to slotCount - 1.
	 */
	public static byte slotCount;
	private static final String[] defaultNames;
	public static String[] names;
	public static int[] scores;
	public static byte[] levels;
	public boolean initialized;
	public int savedLevel;
	public byte fireMode;
	public byte selectedLevel;
	public boolean gameSaved;
	public boolean soundEnabled;

	public HighScores() {
		instance = this;
		// The name is limited to six characters, uses -8 as its delete key and blinks its caret
		// every 250 ms.
		nameInput.setClearKey(-8);
		nameInput.setBlinkInterval(250L);
		nameInput.setMaxLength(6);
		this.loadRecords();
	}

	private GameCanvas getGame() {
		return GameCanvas.instance;
	}

	/**
	 * Copies the canvas's settings into this object; saveToGame copies them the other way.
	 */
	public void loadFromGame() {
		GameCanvas g = Midlet2010090917553893.instance.canvas;
		this.savedLevel = g.savedLevel;
		this.fireMode = g.fireMode;
		this.gameSaved = g.gameSaved;
		this.selectedLevel = (byte) g.level;
		this.soundEnabled = g.soundEnabled;
	}

	/**
	 * Shifts entries from position downward by one, working back from the end, so the last slot's
	 * entry is dropped. For position 2 of 8, slots 7..3 take the values of 6..2, and then slot 2
	 * is overwritten. position is expected to lie in 0..slotCount - 1.
	 */
	public void insertScore(int position, String playerName, int score, byte level) {
		for (int i = HighScores.slotCount - 1; i > position; --i) {
			HighScores.names[i] = HighScores.names[i - 1];
			HighScores.scores[i] = HighScores.scores[i - 1];
			HighScores.levels[i] = HighScores.levels[i - 1];
		}
		HighScores.names[position] = playerName;
		HighScores.scores[position] = score;
		HighScores.levels[position] = level;
	}

	public void drawNameBox(Graphics g) {
		int boxHeight = g.getFont().getHeight() + 4;
		int boxWidth = this.getGame().screenWidth - 6;
		int boxY = (this.getGame().screenHeight >> 1) - (boxHeight >> 1);
		g.setColor(15030825);
		g.fillRect(3, boxY, boxWidth, boxHeight);
		g.setColor(5666970);
		g.drawRect(3, boxY, boxWidth - 1, boxHeight - 1);
		if (HighScores.nameInput != null) {
			HighScores.nameInput.drawText(g, 7, boxY + 2, 4, 16777215, 16776960);
			HighScores.nameInput.drawModeLabel(g, 3 + boxWidth - 10, boxY + 2, 0x11, 16776960);
		}
	}

	/**
	 * Column widths are 10, 30, 30 and 30 percent of the screen width, plus 2 px on the first. On
	 * a 240-wide screen that gives 26, 72, 72 and 72, so the level text is right-anchored at 214.
	 * Headers sit one row down and entries start two rows down.
	 */
	public void drawScoreTable(Graphics g) {
		int rowHeight = g.getFont().getHeight() + 5;
		int startTop = 0;
		int startY = startTop + (rowHeight << 1);
		int screenWidth = this.getGame().screenWidth;
		int screenHeight = this.getGame().screenHeight;
		int[] weights = { 10, 30, 30, 30 };
		int numberColumnWidth = weights[0] * screenWidth / 100 + 2;
		int nameColumnWidth = weights[1] * screenWidth / 100;
		int scoreColumnWidth = weights[2] * screenWidth / 100;
		int levelColumnWidth = weights[3] * screenWidth / 100;
		this.getGame().drawShadowText(g, this.getGame().getText(94), numberColumnWidth, startTop + rowHeight, 16 | 4, 5666970);
		this.getGame().drawShadowText(g, this.getGame().getText(91), numberColumnWidth + nameColumnWidth, startTop + rowHeight, 16 | 4, 5666970);
		this.getGame().drawShadowText(g, this.getGame().getText(95), numberColumnWidth + nameColumnWidth + scoreColumnWidth, startTop + rowHeight,
				16 | 4, 5666970);
		for (int i = 0; i < HighScores.slotCount; ++i) {
			int rowY = startY + i * rowHeight;
			this.getGame().drawShadowText(g, "" + (i + 1), 2, rowY, 16 | 4, 16777215);
			this.getGame().drawShadowText(g, HighScores.names[i], numberColumnWidth, rowY, 16 | 4, 16777215);
			this.getGame().drawShadowText(g, "" + HighScores.scores[i], numberColumnWidth + nameColumnWidth, rowY, 16 | 4, 16777215);
			this.getGame().drawShadowText(g, "" + HighScores.levels[i], numberColumnWidth + nameColumnWidth + scoreColumnWidth + levelColumnWidth - 3
					- 25, rowY, 8 | 0x10, 16777215);
		}
	}

	/**
	 * Assumes scores are in descending order and returns the first slot the score equals or beats,
	 * so a tie ranks above the stored entry. -1 means it beats none.
	 */
	public byte findRank(int score) {
		for (int i = 0; i < HighScores.slotCount; ++i)
			if (score >= HighScores.scores[i])
				return (byte) i;
		return -1;
	}

	/**
	 * Record layout, which loadRecords reads in the same order: flag, saved level, fire mode,
	 * selected level, saved-game flag, sound flag, then name, score and level for each slot, then
	 * the canvas state only when gameSaved is set.
	 */
	public final void saveRecords() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("commandoswarrior", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(this.initialized);
			dos.writeInt(this.savedLevel);
			dos.writeByte(this.fireMode);
			dos.writeByte(this.selectedLevel);
			dos.writeBoolean(this.gameSaved);
			dos.writeBoolean(this.soundEnabled);
			for (int i = 0; i < HighScores.slotCount; ++i) {
				dos.writeUTF(HighScores.names[i]);
				dos.writeInt(HighScores.scores[i]);
				dos.writeByte(HighScores.levels[i]);
			}
			if (this.gameSaved)
				Midlet2010090917553893.instance.canvas.saveState(dos);
			dos.flush();
			dos.close();
			byte[] buffer = baos.toByteArray();
			// The data lives in record 1. In a new store the first addRecord produces that id, and
			// later saves overwrite it.
			if (store.getNumRecords() >= 1)
				store.setRecord(1, buffer, 0, buffer.length);
			else
				store.addRecord(buffer, 0, buffer.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
				}
			// Any failure discards the whole store, so the next loadRecords finds nothing and
			// restores the defaults.
			try {
				RecordStore.deleteRecordStore("commandoswarrior");
			} catch (Exception ex2) {
			}
		}
	}

	public void saveToGame() {
		GameCanvas g = Midlet2010090917553893.instance.canvas;
		g.savedLevel = this.savedLevel;
		g.fireMode = this.fireMode;
		g.gameSaved = this.gameSaved;
		g.level = this.selectedLevel;
		g.soundEnabled = this.soundEnabled;
	}

	public final void loadRecords() {
		RecordStore store = null;
		boolean success = false;
		try {
			store = RecordStore.openRecordStore("commandoswarrior", false);
			byte[] buffer = store.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer, 0, buffer.length));
			this.initialized = dis.readBoolean();
			this.savedLevel = dis.readInt();
			this.fireMode = dis.readByte();
			this.selectedLevel = dis.readByte();
			this.gameSaved = dis.readBoolean();
			this.soundEnabled = dis.readBoolean();
			// The order here matches saveRecords exactly. A record that is too short throws, and
			// loading then ends in resetRecords.
			for (int i = 0; i < HighScores.slotCount; ++i) {
				HighScores.names[i] = dis.readUTF();
				HighScores.scores[i] = dis.readInt();
				HighScores.levels[i] = dis.readByte();
			}
			if (this.gameSaved)
				Midlet2010090917553893.instance.canvas.loadState(dis);
			dis.close();
			success = true;
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception ex) {
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex2) {
				}
		}
		// missing or unreadable data falls back to the defaults
		if (!success)
			this.resetRecords();
	}

	public final void resetRecords() {
		this.initialized = true;
		this.savedLevel = 5;
		this.selectedLevel = 0;
		this.fireMode = 1;
		this.gameSaved = false;
		this.soundEnabled = true;
		for (int i = 0; i < HighScores.slotCount; ++i) {
			HighScores.names[i] = HighScores.defaultNames[i];
			// Shifts bind more loosely than + and -, so this is (9 - i) << 10: 9216 for the top
			// slot down to 2048 for the last. Levels run from 10 down to 3 and are kept at least
			// 1.
			HighScores.scores[i] = HighScores.slotCount - i + 1 << 10;
			int lvl = 10 - i;
			if (lvl <= 0)
				lvl = 1;
			HighScores.levels[i] = (byte) lvl;
		}
		// Saving here means the defaults also replace a missing or unreadable record.
		this.saveRecords();
	}

	public void handleInput(int key) {
		switch (key) {
		case -3: {
			this.nameInput.moveLeft();
			break;
		}
		case -4: {
			this.nameInput.moveRight();
			break;
		}
		// Key codes -6 and -7 confirm the name. The canvas is painted synchronously in state 2
		// before the menu is put in state 8 with cursor 1, and the canvas then moves to state 1.
		case -6:
		case -7: {
			String playerName = this.nameInput.getText();
			int score = this.getGame().sprites.player.score;
			byte position = this.findRank(score);
			this.insertScore(position, playerName, score, (byte) (this.getGame().level + 1));
			this.saveRecords();
			this.getGame().message = " ";
			this.getGame().state = 2;
			this.getGame().repaint();
			this.getGame().serviceRepaints();
			this.getGame().showMenu();
			this.getGame().menuHandler.state = 8;
			this.getGame().menuHandler.savedCursor = 1;
			this.getGame().menuHandler.cursor = 1;
			this.getGame().menuHandler.nextState = 0;
			this.getGame().state = 1;
			break;
		}
		default: {
			this.nameInput.handleKey(key);
			break;
		}
		}
	}

	/**
	 * Pushes this object's settings into the canvas, then writes everything, including the canvas
	 * state when gameSaved is set.
	 */
	public void saveGame() {
		this.saveToGame();
		this.saveRecords();
	}

	static {
		HighScores.slotCount = 8;
		defaultNames = new String[] { "Rowan", "Felix", "Marek", "Ilse", "Gunnar", "Tove", "KVR", "Bolek" };
		HighScores.names = new String[slotCount];
		HighScores.scores = new int[slotCount];
		HighScores.levels = new byte[slotCount];
		HighScores.nameInput = new TextEntry("Player");
	}
}
