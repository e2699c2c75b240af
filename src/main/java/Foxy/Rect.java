/*
 * Plain axis-aligned rectangle with public fields. The sprites extend it and also use it for their
 * hitboxes. collidesWith tests two rectangles for overlap, and overlapWidth and overlapHeight
 * measure the overlap along one axis.
 */
package Foxy;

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

        // A rectangle with zero or negative size never collides.
        if (otherWidth <= 0 || otherHeight <= 0 || thisWidth <= 0 || thisHeight <= 0) {
            return false;
        } else {
            int tX = x;
            int tY = y;

            int ox = obj.x;
            int oy = obj.y;

            int oRight = otherWidth + ox;
            int oBottom = otherHeight + oy;

            int tRight = thisWidth + tX;
            int tBottom = thisHeight + tY;

            // The boxes are apart if one ends at or before the other starts on either axis.
            // Touching edges, such as a box at 0 with width 10 and one at 10, do not collide.
            if ((oRight >= ox && oRight <= tX) || (oBottom >= oy && oBottom <= tY) || (tRight >= tX && tRight <= ox) || (tBottom >= tY && tBottom <= oy)) {
                return false;
            } else {
                return true;
            }

        }
    }

    public final int overlapWidth(Rect obj) {
        int oLeft = obj.x;
        int oWidth = obj.width;
        int tX = x;
        int tWidth = width;

        int overlap;
        // Measures from the rectangle that starts further left: this at 0 with width 10 and the
        // other at 6 give 4. Equal starts return this width.
        if (tX < oLeft) {
            overlap = tX + tWidth;
            overlap = overlap - oLeft;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tX > oLeft) {
            overlap = oLeft + oWidth;
            overlap -= tX;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tX == oLeft) {
            return tWidth;
        } else {
            return 0;
        }
    }

    public final int overlapHeight(Rect obj) {
        int oTop = obj.y;
        int oHeight = obj.height;

        int tY = y;
        int tHeight = height;

        int overlap;
        // The same measurement as overlapWidth, on the y axis.
        if (tY < oTop) {
            overlap = tY + tHeight;
            overlap = overlap - oTop;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tY > oTop) {
            overlap = oTop + oHeight;
            overlap -= tY;
            overlap = Math.abs(overlap);
            return overlap;
        } else if (tY == oTop) {
            return tHeight;
        } else {
            return 0;
        }
    }
}
