/*
 * Entry point of the application: startApp builds the game canvas and score store once, shows a
 * splash and starts the repaint thread, and later calls only make the canvas current again. A
 * static instance lets other classes reach the canvas and loadImage, which maps an id to a path in
 * GameData and returns null when loading fails. shutdown saves through the score store before
 * destroying, and pauseApp does so only when the canvas is in state 0.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet2010090917553893 extends MIDlet implements GameConstants {

	static Midlet2010090917553893 instance;
	public static boolean exiting = false;
	private static long startTime = System.currentTimeMillis();

	RepaintThread gameThread = new RepaintThread(this);

	GameCanvas canvas = null;

	public Midlet2010090917553893() {
		super();
		instance = this;
	}

	public static void shutdown() {
		exiting = true;
		instance.canvas.autoRepeat = true;
		instance.canvas.highscores.loadFromGame();
		instance.canvas.highscores.saveRecords();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	// integer square root by binary search
	public static long isqrt(long i) {
		// Starts from an upper bound of i/32 + 8, capped at 65535, and narrows it by binary search
		// to floor(sqrt(i)); for i = 100 the probes are 6, 9, 10, 11 and the result is 10.
		long j=i>>5;long l=8;long h;long m;h=(j+l>65535)?65535:j+l;l=1;do{m=(h+l)>>1;if(m*m>i){h=m-1;}else{l=m+1;}}while(h>=l);return l-1;
	}

	public void onReady() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public Image loadImage(int id) {
		Image image;
		try {
			image = Image.createImage(GameData.imagePaths[id]);
		} catch (Exception e) {
			System.out.println("loadImage : " + e + "--imageId = " + id);
			image = null;
		}
		return image;
	}

	public void pauseApp() {
		if (instance.canvas.state == 0) {
			instance.canvas.gameSaved = true;
			instance.canvas.highscores.loadFromGame();
			instance.canvas.highscores.saveGame();
			instance.canvas.hideNotify();
		}
	}

	public void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			canvas.highscores = new HighScores();
			canvas.highscores.saveToGame();
			canvas.controller.update();
			canvas.loadSplash(0);
			canvas.state = 4;
			Display.getDisplay(this).setCurrent(canvas);
			gameThread.start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
}
