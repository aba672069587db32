/*
 * Implements multi-tap text entry. Keys 1 to 9 and # map to rows of keyTable, and repeated presses
 * of one key cycle the character at the cursor. The cursor is the index of the last character
 * entered, and -1 means before the first. The * key toggles upper case, and the clear key deletes
 * at the cursor. drawText draws the text with a caret after the cursor character and advances the
 * blink on each call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextEntry {
	// Characters cycled through by repeated presses of each key (multi-tap)
	public char[][] keyTable;
	private int clearKey;
	private long blinkInterval;
	private int maxLength;
	private String text;
	private int cursor;
	private boolean cursorVisible;
	private long lastBlinkTime;
	private int pressIndex;
	private int lastKey;
	private long lastKeyTime;
	private boolean upperCase;
	private char currentChar;

	public TextEntry(String text) {
		this.keyTable = new char[][] { { '-', '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' },
				{ 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' }, { '_' } };
		this.clearKey = -8;
		this.blinkInterval = 300L;
		this.maxLength = 10;
		// A null text becomes "_" so that the cursor, set on the last character, starts on a real
		// character.
		this.text = text;
		if (this.text == null || this.text == "")
			this.text = "_";
		this.cursor = this.text.length() - 1;
		this.cursorVisible = true;
		this.lastBlinkTime = System.currentTimeMillis();
		this.updateCurrentChar();
		this.pressIndex = 0;
		this.lastKey = -1;
		this.lastKeyTime = System.currentTimeMillis();
		this.upperCase = false;
	}

	private void insertChar(int keyIndex, int position) {
		try {
			char[] newText = new char[this.text.length() + 1];
			for (int i = 0; i < position; ++i)
				newText[i] = this.text.charAt(i);
			newText[position] = this.keyTable[keyIndex][this.pressIndex];
			if (this.upperCase && ((newText[position] >= 'a') && (newText[position] <= 'z')))
				newText[position] += '\uffe0';
			for (int i = position + 1; i < newText.length; ++i)
				newText[i] = this.text.charAt(i - 1);
			this.text = new String(newText);
			this.updateCurrentChar();
		} catch (Exception e) {
		}
	}

	/**
	 * When the cursor is -1, charAt throws and the catch leaves currentChar unchanged.
	 */
	private void updateCurrentChar() {
		try {
			this.currentChar = this.text.charAt(this.cursor);
			if (this.upperCase && ((this.currentChar >= 'a') && (this.currentChar <= 'z')))
				this.currentChar += '\uffe0';
		} catch (Exception e) {
		}
	}

	private void writeCurrentChar() {
		char t[] = this.text.toCharArray();
		if (this.upperCase && ((this.currentChar >= 'a') && (this.currentChar <= 'z')))
			this.currentChar += '\uffe0';
		t[this.cursor] = this.currentChar;
		this.text = new String(t);
	}

	/**
	 * Removes the character at the cursor and moves the cursor back one. With the cursor at -1 or
	 * empty text, an exception is caught and nothing changes.
	 */
	private void deleteChar()
	{
		try
		{
			char t[] = new char[this.text.length() - 1];
			for (int i = 0; i< this.cursor; i++)
				t[i] = this.text.charAt(i);
			for (int i = this.cursor; i< t.length; i++)
				t[i] = this.text.charAt(i+1);
			this.text = new String(t);
			this.cursor--;
			this.updateCurrentChar();
		}
		catch (Exception e)
		{
		}
	}

	// A press of a different key, or the same key after a pause, starts a new character
	private void pressKey(int keyIndex) {
		// Trace on "ab" with cursor 1 and two quick presses of key 2: the first press inserts 'a'
		// after the cursor, giving "aba" with cursor 2, and the second overwrites it with 'b',
		// giving "abb". pressIndex wraps after the row's last character. At maxLength a new key
		// does not insert; it overwrites the character at the cursor instead.
		if (System.currentTimeMillis() - this.lastKeyTime > 1000L)
			this.lastKey = -1;
		this.lastKeyTime = System.currentTimeMillis();
		if (keyIndex != this.lastKey)
			this.pressIndex = 0;
		if ((keyIndex != this.lastKey) && (this.text.length() < this.maxLength)) {
			this.insertChar(keyIndex, this.cursor + 1);
			this.cursor++;
		}
		this.currentChar = this.keyTable[keyIndex][this.pressIndex];
		if (this.upperCase && ((this.currentChar >= 'a') && (this.currentChar <= 'z')))
			this.currentChar += '\uffe0';
		this.pressIndex++;
		if (this.pressIndex > this.keyTable[keyIndex].length - 1)
			this.pressIndex = 0;
		this.writeCurrentChar();
		this.lastKey = keyIndex;
	}

	/**
	 * The cursor may reach -1, before the first character, while moveRight stops at the last one.
	 * Both clear lastKey, so the next key press starts a new character.
	 */
	public void moveLeft() {
		if (this.cursor >= 0) {
			this.cursor--;
			this.updateCurrentChar();
		}
		this.lastKey = -1;
	}

	public void moveRight() {
		if (this.cursor < this.text.length() - 1) {
			this.cursor++;
			this.updateCurrentChar();
		}
		this.lastKey = -1;
	}

	/**
	 * Key code 0 is ignored, and the clear key is checked before the digit keys. The result is
	 * always 0.
	 */
	public int handleKey(int keyCode) {
		if (keyCode != 0)
			if (keyCode == this.clearKey) {
				this.deleteChar();
				// upper case again once the text is cleared back to the start
				this.upperCase = this.cursor < 0;
			} else
				switch (keyCode) {
				case Canvas.KEY_NUM1:
					this.pressKey(0);
					break;
				case Canvas.KEY_NUM2:
					this.pressKey(1);
					break;
				case Canvas.KEY_NUM3:
					this.pressKey(2);
					break;
				case Canvas.KEY_NUM4:
					this.pressKey(3);
					break;
				case Canvas.KEY_NUM5:
					this.pressKey(4);
					break;
				case Canvas.KEY_NUM6:
					this.pressKey(5);
					break;
				case Canvas.KEY_NUM7:
					this.pressKey(6);
					break;
				case Canvas.KEY_NUM8:
					this.pressKey(7);
					break;
				case Canvas.KEY_NUM9:
					this.pressKey(8);
					break;
				case Canvas.KEY_POUND:
					this.pressKey(9);
					break;
				case Canvas.KEY_STAR:
					this.upperCase = !this.upperCase;
					break;
				default:
					;
				}
		 
		return 0;
	}

	public void setClearKey(int keyCode) {
		this.clearKey = keyCode;
	}

	public void setBlinkInterval(long interval) {
		this.blinkInterval = interval;
	}

	public void drawModeLabel(Graphics g, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(this.upperCase ? "ABC" : "abc", x, y, anchor);
	}

	/**
	 * Anchor 1 centres the text on x and anchor 8 right-aligns it; any other value draws it
	 * left-aligned. The caret follows the cursor's character, or sits at the text's start when the
	 * cursor is -1.
	 */
	public void drawText(Graphics g, int x, int y, int anchor, int color, int cursorColor) {
		Font f = g.getFont();
		int tw = f.stringWidth(this.text);
		switch (anchor) {
		case 1: {
			x -= tw >> 1;
			break;
		}
		case 8: {
			x -= tw;
		}
		}
		g.setColor(color);
		g.drawString(this.text, x, y, 16 | 4);
		if (this.cursorVisible) {
			x += f.stringWidth(this.text.substring(0, this.cursor + 1));
			g.setColor(cursorColor);
			g.drawLine(x, y - 1, x, y - 1 + f.getHeight() + 1);
		}
		// The blink advances only when drawText runs, so the caret rate depends on how often the
		// screen repaints.
		long currentTime = System.currentTimeMillis();
		if (currentTime - this.lastBlinkTime > this.blinkInterval) {
			this.lastBlinkTime = currentTime;
			this.cursorVisible = !this.cursorVisible;
		}
	}

	public String getText() {
		return this.text;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
