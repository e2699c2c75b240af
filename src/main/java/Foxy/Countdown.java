/*
 * Moves the point (x, y) up one pixel on each step call for ten calls, then, once tick has reached
 * 10, sends event 12 with itself as source and all-zero parameters to owner on every further step.
 */
package Foxy;

public final class Countdown
{
    public int value;
    public int x;
    public int y;

    private byte tick;
    private GameEventListener owner;

    public Countdown(int number, int left, int bottom, GameEventListener evOwner) {

        value = number;
        x = left;
        y = bottom;
        owner = evOwner;
    }

    public final void step()
    {
        if (tick > 10) {
            return;
        }

        // y drops only ten times, ending at bottom minus 10.
        if (tick < 10) {
            tick++;
            y--;

            return;
        }


        owner.onEvent((byte) 12, this, 0, 0, 0, 0, 0, 0);

    }
}
