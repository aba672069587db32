/*
 * Wraps a MIDP game Sprite built from a sheet image cut into equal frames. Callers pick a frame by
 * column and row or by a flat index, and set a transform, a position and an anchor offset. These
 * setters only store values; paint applies all of them to the Sprite in one drawFrame call. So one
 * shared instance can serve many objects, as long as each sets its own state just before painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite implements GameConstants {
    /**
     * The six values equal the transform constants of the MIDP Sprite class, since setTransform
     * hands them straight to Sprite.setTransform.
     */
    public static final int TRANS_NONE = 0;

    public static final int TRANS_MIRROR_ROT180 = 1;

    public static final int TRANS_MIRROR = 2;

    public static final int TRANS_ROT180 = 3;

    public static final int TRANS_ROT90 = 5;

    public static final int TRANS_ROT270 = 6;

    private Image image;

    private Sprite sprite;

    private int imageWidth;

    private int imageHeight;

    private int transform;

    private int frameWidth;

    private int frameHeight;

    private int frameColumns;

    private int frameRows;

    private int frameColumn;

    private int frameRow;

    private int x;

    private int y;

    private int offsetX;

    private int offsetY;

    private int[] columnOffsets;

    private int[] rowOffsets;

    /**
     * Uses the whole image as a single frame, giving a 1 by 1 grid.
     */
    public AnimatedSprite(Image image) {
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.transform = 0;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.frameColumns = 0;
        this.frameRows = 0;
        this.frameColumn = 0;
        this.frameRow = 0;
        this.x = 0;
        this.y = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.initialize(image, image.getWidth(), image.getHeight());
    }

    public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.transform = 0;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.frameColumns = 0;
        this.frameRows = 0;
        this.frameColumn = 0;
        this.frameRow = 0;
        this.x = 0;
        this.y = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.initialize(image, frameWidth, frameHeight);
    }

    private void drawFrame(Graphics g, int x, int y, int sx, int sy, int lx, int ly) {
        // Frames are numbered row by row, as Sprite numbers them, so column 2, row 1 on a 4-column
        // sheet is frame 6. The transform is set before the position so that the top-left corner,
        // not the transformed reference point, ends up at x, y.
        this.sprite.setFrame(this.frameColumn + this.frameRow * this.frameColumns);
        this.sprite.setTransform(this.transform);
        this.sprite.setPosition(x, y);
        this.sprite.paint(g);
    }

    public int getY() {
        return this.y;
    }

    /**
     * Width of the whole sheet, not of one frame; getFrameWidth gives the frame size.
     */
    public int getWidth() {
        return this.imageWidth;
    }

    public int getX() {
        return this.x;
    }

    public int getHeight() {
        return this.imageHeight;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    protected void initialize(Image img, int tw, int th) {
        this.imageWidth = img.getWidth();
        this.imageHeight = img.getHeight();
        this.image = img;
        this.sprite = new Sprite(img, tw, th);
        // Counts whole frames only: a 100 by 60 sheet with 25 by 30 frames gives 4 columns and 2
        // rows.
        this.frameColumns = this.imageWidth / tw;
        this.frameRows = this.imageHeight / th;
        this.frameWidth = tw;
        this.frameHeight = th;
        this.columnOffsets = new int[this.frameColumns];
        this.rowOffsets = new int[this.frameRows];
        for (int i = 0; i < this.frameColumns; ++i) {
            this.columnOffsets[i] = i * tw;
        }
        for (int i = 0; i < this.frameRows; ++i) {
            this.rowOffsets[i] = i * th;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int column, int row) {
        this.frameColumn = column;
        this.frameRow = row;
    }

    public void paint(Graphics g) {
        try {
            // Any exception, such as a column or row outside the grid, is swallowed and nothing is
            // drawn. The offset shifts the frame up and left, so an offset of (12, 15) puts the
            // frame's pixel (12, 15) at x, y.
            this.drawFrame(g, this.x - this.offsetX, this.y - this.offsetY, this.frameWidth, this.frameHeight, this.columnOffsets[this.frameColumn], this.rowOffsets[this.frameRow]);
        } catch (Exception ex) {
        }
    }

    public void setOffset(int dx, int dy) {
        this.offsetX = dx;
        this.offsetY = dy;
    }

    public void setFrameIndex(int i) {
        // Splits a flat frame number row by row: index 5 on a 4-column sheet gives column 1, row
        // 1.
        this.frameColumn = i % this.frameColumns;
        this.frameRow = i / this.frameColumns;
    }

    public void setTransform(int val) {
        this.transform = val;
    }
}
