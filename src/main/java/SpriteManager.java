/*
 * Owns the sprite sheets shared by figures, bullets and effects, the player Hero, and the list of
 * live Missile objects. loadSprites builds the sheets, and createPlayer places the Hero on the
 * map's spawn cell. addBullet appends a Missile, and paintBullets advances, draws and prunes the
 * list each frame. releaseSprites drops the sheets and clears the list, while canvasOf and worldOf
 * let other classes reach the global canvas and map.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteManager implements GameConstants {
    public AnimatedSprite deadFigureSprite;
    public Vector bullets;
    /**
     * Number of Missiles in bullets. addBullet, paintBullets and releaseSprites change it together
     * with the vector, and paintBullets loops up to it.
     */
    public int bulletCount;
    public int spawnCount;
    public AnimatedSprite sparkSprite;
    public AnimatedSprite[] bulletSprites;
    public int screenWidth;
    public int screenHeight;
    public AnimatedSprite effectSprite;
    public AnimatedSprite muzzleSprite;
    public AnimatedSprite figureSprite;
    public Hero player;
    public AnimatedSprite auxSprite;
    public Random random;

    public SpriteManager() {
        this.bullets = new Vector();
        this.bulletCount = 0;
        this.random = new Random();
    }

    private TileMap getWorld() {
        return Midlet2010090917553893.instance.canvas.map;
    }

    private GameCanvas getGame() {
        return Midlet2010090917553893.instance.canvas;
    }

    static GameCanvas canvasOf(SpriteManager manager) {
        return manager.getGame();
    }

    static TileMap worldOf(SpriteManager manager) {
        return manager.getWorld();
    }

    /**
     * The first exception silently ends loading and leaves that sprite and every later one null.
     * Cursor and flag sheets split into 2 frames and the effect sheet into 4. Tank sheet i splits
     * into bulletFrameCounts[i] frames, so those three entries must be nonzero.
     */
    public void loadSprites() {
        try {
            Image img = Midlet2010090917553893.instance.loadImage(3);
            this.figureSprite = new AnimatedSprite(img, 25, 30);
            img = Midlet2010090917553893.instance.loadImage(37);
            this.deadFigureSprite = new AnimatedSprite(img, 25, 30);
            System.gc();
            this.bulletSprites = new AnimatedSprite[3];
            for (int i = 0; i < 3; ++i) {
                img = Midlet2010090917553893.instance.loadImage(7 + i);
                // Each bullet sheet is cut into bulletFrameCounts[i] equal frames across its
                // width, so a 60 px sheet with a count of 3 gives 20 px frames.
                this.bulletSprites[i] = new AnimatedSprite(img, img.getWidth() / GameData.bulletFrameCounts[i], img.getHeight());
            }
            img = Midlet2010090917553893.instance.loadImage(10);
            this.muzzleSprite = new AnimatedSprite(img, img.getWidth() >> 1, img.getHeight());
            img = Midlet2010090917553893.instance.loadImage(11);
            this.sparkSprite = new AnimatedSprite(img, img.getWidth() >> 1, img.getHeight());
            img = Midlet2010090917553893.instance.loadImage(40);
            this.effectSprite = new AnimatedSprite(img, img.getWidth() >> 2, img.getHeight());
            System.gc();
        } catch (Exception ex) {
        }
    }

    /**
     * Call only after loadSprites, because bulletSprites is dereferenced here.
     */
    public void releaseSprites() {
        this.figureSprite = null;
        this.auxSprite = null;
        for (int i = 0; i < this.bulletSprites.length; ++i) {
            this.bulletSprites[i] = null;
        }
        this.bulletSprites = null;
        this.muzzleSprite = null;
        this.sparkSprite = null;
        // Clearing the list and the count together keeps paintBullets from reading past the
        // emptied vector.
        this.bullets.removeAllElements();
        this.bulletCount = 0;
        System.gc();
    }

    public void createPlayer() {
        // pos is the map's own spawnCell array, so the pixel values are written back into it: cell
        // (3, 5) becomes (64, 96).
        int[] pos = this.getWorld().spawnCell;
        // 格子坐标转换为像素坐标（格子中心）
        pos[0] <<= 4;
        pos[1] <<= 4;
        pos[0] += 16;
        pos[1] += 16;
        this.player = new Hero(this, pos[0], pos[1], (byte) 4);
        this.player.lives = 4;
        System.gc();
    }

    public void addBullet(byte type, byte direction, int x, int y, byte weapon, byte flag) {
        // The Missile constructor takes the weapon first and the type sixth, a different order
        // from this method's parameters.
        Missile m = new Missile(this, weapon, direction, x, y, type, flag);
        this.bullets.addElement(m);
        ++this.bulletCount;
    }

    public void paintBullets(Graphics g) {
        for (int i = 0; i < this.bulletCount; ++i) {
            // Each Missile has its own try, so a bullet that throws skips only itself.
            try {
                Missile m = (Missile) this.bullets.elementAt(i);
                m.update(g);
                m.render(g);
                if (m.finished) {
                    // Stepping i back after a removal makes the loop revisit the slot the next
                    // Missile shifts into. With three bullets and the middle one finished, the
                    // third moves to index 1 and is still handled this frame.
                    this.bullets.removeElementAt(i);
                    --this.bulletCount;
                    --i;
                }
            } catch (Exception ex) {
            }
        }
    }
}
