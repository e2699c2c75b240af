package Foxy;

public final class Countdown
{
    public int posX;
    public int posY;
    public int frames;

    private byte tick;
    private GameEventListener owner;

    public Countdown(int x, int y, int time, GameEventListener evOwner) {

        posX = x;
        posY = y;
        frames = time;
        owner = evOwner;
    }

    /**
     * tick stays at 10 once reached, so every call from the eleventh on sends event 12 again.
     */
    public final void step()
    {
        if (tick > 10) {
            return;
        }

        // frames drops only ten times, ending at time minus 10.
        if (tick < 10) {
            tick++;
            frames--;

            return;
        }


        owner.onEvent((byte) 12, this, 0, 0, 0, 0, 0, 0);

    }
}
