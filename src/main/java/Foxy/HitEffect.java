/*
 * Tracks a breakable target that collects damage through addHit. On each update it picks one of
 * three damage cells until the total reaches its threshold, and then it explodes. After exploding
 * it flickers for eight updates, reports event 10 and goes inactive; indexes 4 and 5 also report
 * damage around the box. setFrame must run before start, which reads that index's threshold, and
 * the draw methods do nothing while inactive.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HitEffect extends Rect {

    private int animIndex;
    private int threshold;
    private int accumulated;
    private Image image;
    private Image flashImage;
    private GameEventListener stage;
    private int offsetX;
    private int offsetY;
    private int cellHeight;
    private int cellWidth;
    private boolean visible;
    private boolean exploded;
    private boolean active;
    private int timer;
    private int hitY;

    private int labelX;
    private int labelY;

    public HitEffect(GameEventListener stageIn) {
        height = 24;
        width = height;

        cellWidth = 24;
        cellHeight = cellWidth;

        stage = stageIn;
    }

    /**
     * Frames count from 1, so frame 1 is index 0 in hitThresholds and row 0 of the sheet.
     */
    public final void setFrame(int frame) {
        animIndex = frame - 1;
    }

    public final void setImage(Image imgIn) {
        image = imgIn;
    }

    public final void setFlashImage(Image imageIn) {
        flashImage = imageIn;
    }

    public final void start() {
        threshold = WipeoutScene.hitThresholds[animIndex];
        accumulated = 0;
        exploded = false;
        active = true;
    }

    /**
     * Until the explosion, timer holds the x given here, which drawHitLabel uses to place the
     * label. update later reuses timer as the explosion countdown.
     */
    public final void addHit(int damage, int hitXIn, int hitYIn) {
        if (exploded) {
            return;
        }

        accumulated = accumulated + damage;
        visible = true;
        timer = hitXIn;
        hitY = hitYIn;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean show) {
        visible = show;
    }

    public final void update() {

        if (!active) {
            return;
        }

        if (exploded) {
            timer--;

            if (timer <= 0) {
                active = false;

                stage.onEvent((byte) 10, this, animIndex, FoxyCanvas.randomInt(101), 0, 0, 0, 0);
            }

            return;
        }

        // With threshold 30, a total of 1 to 9 shows cell 1 and 10 to 29 shows cell 2, since 30 /
        // 3 is 10. A total of 30 or more explodes.
        if (accumulated == 0) {
            offsetX = 0;
        } else if (accumulated < threshold / 3) {
            offsetX = 1 * cellWidth;
        } else if (accumulated < threshold) {
            offsetX = 2 * cellWidth;
        } else if (accumulated >= threshold) {
            exploded = true;
            timer = 8;

            //damage the area around it
            if (animIndex == 4 || animIndex == 5) {
                // The event box grows 10 px on each side: a 24 px effect at 50, 40 sends 40, 30 to
                // 84, 74.
                stage.onEvent((byte) 0, this, 12, 200, x - 10, y - 10, x + width + 10, y + height + 10);
            }
        }

        // Each index uses its own row of 24 px cells.
        offsetY = animIndex * cellWidth;
    }

    public final void drawHitLabel(Graphics graphics) {
        if (!active) {
            return;
        }

        // The label sits 3 px left of the hit x and 15 px above the hit y, clipped to 11 x 11.
        labelX = timer - 3;
        labelY = hitY - 8 - 7;
        graphics.setClip(labelX, labelY, 11, 11);
        graphics.drawImage(flashImage, labelX, labelY - 33, 20);
    }

    public final void drawSprite(Graphics graphics) {
        if (!active) {
            return;
        }

        // Exploded effects are drawn only on even timer values, so they flicker.
        if (!exploded || exploded && timer % 2 == 0) {
            graphics.setClip(x, y, cellWidth, cellHeight);
            graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        }

        // timer is 8 only between the exploding update and the next one, so the flash shows once
        // and clears visible.
        if (exploded && timer == 8) {
            graphics.setClip(x, y, 23, 24);
            graphics.drawImage(flashImage, x - 30, y - 23, 20);
            visible = false;
        }
    }
}
