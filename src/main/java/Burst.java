/*
 * Plays a short effect animation at several random points near a base position. The constructor
 * picks count offsets per axis, each in 0 to range-1 pixels. Each drawBurst call paints one frame
 * of the shared effect sprite at the current offset. After four frames it moves to the next
 * offset, and after the last offset it clears active.
 */
import javax.microedition.lcdui.Graphics;

public class Burst {

	private final TileMap tileMap;

	private int[] offsetsX;

	private int[] offsetsY;

	private byte count;

	private byte range;

	AnimatedSprite sprite;

	private byte frame;

	private byte index;

	public boolean active;

	public Burst(TileMap map, byte count, byte range) {
		super();
		tileMap = map;
		offsetsX = null;
		offsetsY = null;
		this.count = count;
		this.range = range;
		sprite = map.getGameState().sprites.effectSprite;
		offsetsX = new int[count];
		offsetsY = new int[count];
		for (int i = 0; i < count; i++) {
			offsetsX[i] = Math.abs(map.random.nextInt()) % range;
			offsetsY[i] = Math.abs(map.random.nextInt()) % range;
		}
		frame = 0;
		index = 0;
		active = true;
	}

	public void drawBurst(Graphics graphics, int x, int y) {
		if (active) {
			sprite.setFrame(frame, 0);
			sprite.setPosition(offsetsX[index] + x, offsetsY[index] + y);
			sprite.paint(graphics);
			// Each offset shows frames 0 to 3, so count 5 lasts 20 calls. At every offset change
			// the controller is asked to play entry 4, unless that entry is already playing.
			frame++;
			if (frame == 4) {
				index++;
				frame = 0;
				if (index == count) {
					active = false;
				}
				if (tileMap.getGameState().controller.getPlayingIndex() != 4) {
					tileMap.getGameState().controller.play(4);
				}
			}
		}
	}

}
