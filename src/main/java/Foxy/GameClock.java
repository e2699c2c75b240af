/*
 * Runs a once-per-second tick on its own thread. The tick counts elapsed seconds and keeps a
 * minutes:seconds clock that counts either up, or down from startMinutes. Setters switch the mode,
 * pause counting and stop the loop, while getters read the counters.
 */
package Foxy;

public final class GameClock extends Thread {

    private int elapsed;
    private int seconds;
    private int minutes;
    private volatile boolean finished;
    private volatile boolean paused = false;
    private boolean countDown = false;
    private int startMinutes;

    /**
     * setCountDown and setStartMinutes must be called before this for a countdown to start from
     * startMinutes. elapsed always restarts at 0.
     */
    public final void reset() {

        elapsed = 0;
        seconds = 0;
        minutes = 0;

        if (countDown) {
            minutes = startMinutes;
        }

        finished = false;
    }

    public final void finish() {
        finished = true;
    }

    public final void setCountDown(boolean on) {
        countDown = on;
    }

    public final void setStartMinutes(int start) {
        startMinutes = start;
    }

    public final void setPaused(boolean on) {
        paused = on;
    }

    public final void run() {
        for (; ; ) {

            // finished is checked only before each sleep, so a finish that arrives during a sleep
            // still lets that tick be counted before the loop exits.
            if (finished) {
                return;
            }

            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A paused clock keeps sleeping but counts nothing.
            if (!paused) {
                elapsed++;

                if (countDown) {
                    // Counting down stops at 0:00, because with seconds and minutes both 0 nothing
                    // changes. From 2:00 the next tick gives 1:59.
                    if (seconds == 0) {

                        if (minutes > 0) {
                            minutes--;
                            seconds = 59;
                        }

                    } else {
                        seconds--;
                    }
                } else {
                    // Counting up rolls 0:59 over to 1:00.
                    seconds++;

                    if (seconds > 59) {
                        minutes++;
                        seconds = 0;
                    }
                }
            }
        }
    }

    public final int getSeconds() {
        return seconds;
    }

    public final int getMinutes() {
        return minutes;
    }

    public final int getElapsed() {
        return elapsed;
    }
}
