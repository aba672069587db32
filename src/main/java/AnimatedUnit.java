/**
 * Holds one unit's animation state for a Level: the current frame, per-frame delays and a
 * timestamp per frame, plus position, health and flags that Level.build sets and Level.updateUnits
 * reads. The constructor picks a random starting frame and builds the timestamp table. nextFrame
 * cycles frames on elapsed time, while previousFrame, advanceTo and goToLastFrame move one frame
 * at most every 100 ms. All timing reads System.currentTimeMillis, so the methods only take effect
 * when called repeatedly.
 */
class AnimatedUnit {
    public long timer;
    public int health;
    public Burst burst;
    public int right, bottom, left, top, row;
    public boolean paused;
    public byte tileId;
    public int column;
    private final Level level;
    public boolean finished;
    public boolean alive;
    public long elapsed;
    private boolean looping;
    private boolean animated;
    private long durations[];
    private int frameCount;
    public int frame;
    private long frameTimes[];

    public AnimatedUnit(Level level, long[] delays, boolean loop, boolean enabled) {
        this.level = level;
        finished = false;
        alive = true;
        elapsed = 0L;
        looping = loop;
        animated = enabled;
        durations = delays;
        frameCount = durations.length;
        // The starting frame comes from the world's shared random, so units begin on different
        // frames; an empty delays array makes this modulo throw ArithmeticException.
        frame = Math.abs(Level.getWorld(level).random.nextInt()) % frameCount;

        frameTimes = new long[frameCount];
        int i = 0;
        for (i = 0; i < frameCount; i++) {
            if (i == 0) {
                frameTimes[i] = System.currentTimeMillis();
            } else {
                // Entry 0 is the creation time, and each later entry adds that frame's own delay,
                // so durations[0] is never used; delays {100, 200, 300} created at time 1000 give
                // {1000, 1200, 1500}.
                frameTimes[i] = frameTimes[i - 1] + durations[i];
            }
        }
    }

    static int getFrameCount(AnimatedUnit unit) {
        return unit.frameCount;
    }

    public void previousFrame() {
        if (frame > 0) {
            long now = System.currentTimeMillis();
            // A frame steps back only when more than 100 ms have passed since the stamp stored for
            // the current frame, so calling this on every update walks back gradually.
            if (now - frameTimes[frame] > 100L) {
                frameTimes[frame] = now;
                frame--;
            }
        }
    }

    public void advanceTo(int target) {
        if (frame < target) {
            long now = System.currentTimeMillis();
            if (now - frameTimes[frame] > 100L) {
                frameTimes[frame] = now;
                frame++;
            }
        }
    }

    public void goToLastFrame() {
        // A single call moves at most one frame, so reaching the last frame takes repeated calls.
        advanceTo(frameCount - 1);
    }

    public void nextFrame() {
        if (animated) {
            long now = System.currentTimeMillis();
            if ((now - frameTimes[frame]) > durations[frame] // controls animation time
                    || !looping) // without looping the frame advances on every call
            {
                frameTimes[frame] = now;
                // Wraps from the last frame back to 0, so a non-looping unit also cycles, one
                // frame per call.
                frame = (frame + 1) % frameCount;
            }
        }
    }
}
