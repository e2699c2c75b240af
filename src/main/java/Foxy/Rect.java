package Foxy;

/**
 * Axis-aligned box. x and y are the top-left corner.
 */
public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;


    public Rect() {
        setBounds(0, 0, 0, 0);
    }


    public Rect(int ix, int iy, int iw, int ih) {
        setBounds(ix, iy, iw, ih);
    }

    public final void setBounds(int ix, int iy, int iw, int ih) {
        x = ix;
        y = iy;
        width = iw;
        height = ih;
    }

    public final void setPosition(int ix, int iy) {
        x = ix;
        y = iy;
    }

    public final boolean collidesWith(Rect obj) {
        int thisWidth = width;
        int thisHeight = height;

        int otherWidth = obj.width;
        int otherHeight = obj.height;

        // A box with no area never collides.
        if (otherWidth <= 0 || otherHeight <= 0 || thisWidth <= 0 || thisHeight <= 0) {
            return false;
        } else {
            int tX = x;
            int tY = y;

            int ox = obj.x;
            int oy = obj.y;

            int _ox = otherWidth + ox;
            int _oy = otherHeight + oy;

            int _tx = thisWidth + tX;
            int _ty = thisHeight + tY;

            // Comparisons use <=, so boxes that only touch edges do not collide.
            if ((_ox >= ox && _ox <= tX) || (_oy >= oy && _oy <= tY) || (_tx >= tX && _tx <= ox) || (_ty >= tY && _ty <= oy)) {
                return false;
            } else {
                return true;
            }

        }
    }

    /**
     * Distance from the right edge of the left box to the left edge of the right box. x 0 width 20
     * against x 15 gives 5. Math.abs drops the sign, so boxes that are apart return their gap.
     * Equal x returns this box's width.
     */
    public final int overlapWidth(Rect obj) {
        int oTop = obj.x;
        int oBottom = obj.width;
        int tX = x;
        int tY = width;

        int overlap;
        if (tX < oTop) {
            overlap = tX + tY;
            overlap = overlap - oTop;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tX > oTop) {
            overlap = oTop + oBottom;
            overlap -= tX;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tX == oTop) {
            return tY;
        } else {
            return 0;
        }
    }

    /**
     * Same rule as overlapWidth, applied to y and height.
     */
    public final int overlapHeight(Rect obj) {
        int oTop = obj.y;
        int oBottom = obj.height;

        int tY = y;
        int tX = height;

        int overlap;
        if (tY < oTop) {
            overlap = tY + tX;
            overlap = overlap - oTop;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tY > oTop) {
            overlap = oTop + oBottom;
            overlap -= tY;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tY == oTop) {
            return tX;
        } else {
            return 0;
        }
    }
}
