/*
 * Describes a screen button whose size comes from the canvas's large font and whose position is
 * fixed once, in the constructor, from the alignment codes. paint then draws it at that spot. The
 * centre code is shared by both axes.
 */
import javax.microedition.lcdui.Graphics;

public class Button {
	public static final byte ALIGN_RIGHT = 1;
	public static final byte ALIGN_CENTER = 2;
	public static final byte ALIGN_BOTTOM = 4;
	public static final byte ALIGN_TOP = 3;
	public static final byte ALIGN_LEFT = 0;
	public byte verticalAlign;
	public byte horizontalAlign;
	public String label;
	public int width;
	public int height;
	public int posX;
	public int posY;

	/**
	 * The width is the label width plus 4, and the height is the font height plus 2. A horizontal
	 * code other than left, right or centre leaves posX at 0, and a vertical code other than top,
	 * bottom or centre leaves posY at 0. Example: on a 240-wide screen, a 60-wide centred button
	 * gets posX 120 - 30 = 90.
	 */
	public Button(String label, byte horizontalAlign, byte verticalAlign) {
		this.verticalAlign = verticalAlign;
		this.horizontalAlign = horizontalAlign;
		this.label = label;
		this.width = GameCanvas.instance.largeFont.stringWidth(label) + 4;
		this.height = GameCanvas.instance.largeFont.getHeight() + 2;
		switch (horizontalAlign) {
		case ALIGN_LEFT: {
			this.posX = 0;
			break;
		}
		case ALIGN_RIGHT: {
			this.posX = GameCanvas.screenWidth - this.width - 1;
			break;
		}
		case ALIGN_CENTER: {
			this.posX = (GameCanvas.screenWidth >> 1) - (this.width >> 1);
			break;
		}
		}

		switch (verticalAlign) {
		case ALIGN_TOP: {
			this.posY = 0;
			break;
		}
		case ALIGN_BOTTOM: {
			this.posY = GameCanvas.screenHeight - this.height - 1;
			break;
		}
		case ALIGN_CENTER: {
			this.posY = (GameCanvas.screenHeight >> 1) - (this.height >> 1);
			break;
		}
		}
	}

	/**
	 * Fills the body, draws the top and left edges in one colour and the bottom and right edges in
	 * another, then centres the label at the top using TOP|HCENTER.
	 */
	public void paint(Graphics g) {
		g.setColor(12548352);
		g.fillRect(this.posX, this.posY, this.width, this.height);
		g.setColor(15772160);
		g.drawLine(this.posX, this.posY, this.posX + this.width, this.posY);
		g.drawLine(this.posX, this.posY, this.posX, this.posY + this.height - 1);
		g.setColor(7686656);
		g.drawLine(this.posX, this.posY + this.height, this.posX + this.width, this.posY + this.height);
		g.drawLine(this.posX + this.width, this.posY + 1, this.posX + this.width, this.posY + this.height);
		g.setColor(16777215);
		g.drawString(this.label, this.posX + (this.width >> 1), this.posY + 2, 16 | 1);
	}
}
