/**
 * Loops forever on its own thread, asking the midlet's canvas to repaint and then sleeping for
 * whatever remains of a 62 ms period.
 */
class RepaintThread extends Thread {
    private final Midlet2010090917553893 midlet;

    RepaintThread(Midlet2010090917553893 midlet) {
        this.midlet = midlet;
    }

    @Override
    public void run() { // repaints the canvas about every 62 ms (about 16 fps)
        for (;;) {
            long s = System.currentTimeMillis();
            midlet.canvas.repaint();
            // If a repaint call takes 62 ms or more, the sleep is skipped and the next repaint
            // follows at once.
            long sleep = 62 - (System.currentTimeMillis() - s);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }
}
