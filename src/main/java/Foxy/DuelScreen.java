/*
 * Runs one boss duel. loadNext is polled to load images a little at a time, startDuel builds the
 * player, the boss and the ground map, reset sets up a round, and then update and paint run every
 * frame while the key handlers pass input on. Units and projectiles sit in fixed slot arrays, each
 * paired with an active-flag array, with the boss always in unit slot 0 and its clones in slots 1
 * and 2. Actors report back through onEvent. The counter field is both loadNext's progress and the
 * loop index in most other methods, so loading must finish before startDuel overwrites it.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DuelScreen implements GameEventListener
{

    /**
     * Canvas that supplies menuIndex, progress, hud, backdrops and the shared drawing helpers, and
     * that receives the event-8 result when a duel ends.
     */
    FoxyCanvas game;

    //player
    public PlayerSprite player;
    /**
     * Ground y for each of the 176 screen columns; 308 marks a gap, because the cursor code treats
     * any value of 208 or more as having no ground.
     */
    private int heights[];

    /**
     * Holds loadNext's progress from 0 to 100 and, in the other methods, the current loop
     * position.
     */
    int counter;
    int index;
    /**
     * Set to 1 after each loading step, so loadNext does work only on every other call.
     */
    int delay;

    /**
     * Aim point handed to the player at the end of each update, and the place where paint draws
     * the target icon.
     */
    int cursorX;
    int cursorY;

    //player status
    private boolean bossBanner;
    /**
     * Boss and player banners freeze update for a 15-tick stripe transition; bannerTicks counts
     * those ticks.
     */
    private boolean playerBanner;
    private int bannerTicks;

    /**
     * Duel score, raised by hits and, on a win, by the accuracy and time bonuses before it is
     * reported in event 8.
     */
    private int score;
    private int accuracy;
    private int bonus;
    private int shotsFired;
    private int shotsHit;

    //projectiles and fighters
    private Actor projectiles[];
    /**
     * Slot i of projectiles is updated, checked for hits and painted only while this flag is true.
     */
    private boolean projectileActive[];

    /**
     * Slot 0 holds the boss; slots 1 and 2 hold the clones made by event 11.
     */
    private Fighter2 units[];
    private boolean unitActive[];

    //images
    private Image characterImage;
    private Image skyImage;
    private Image buildingImage;
    private Image floorImage;
    private Image playerShurikenImage;
    private Image enemyShurikenImage;
    private Image firePillarImage;
    private Image rockImage;
    private Image playerImage;


    /**
     * Set once the duel is won or lost; key input stops, and the next update after the player
     * leaves state 4 reports the result.
     */
    private boolean decided;
    private boolean won;

    private boolean showTarget;

    /**
     * While positive, key presses are ignored; update lowers it by one each tick.
     */
    private byte cooldown;
    /**
     * Keeps startDuel from building the player, boss and ground map again on later calls.
     */
    private boolean built;

    private boolean showPlayer;
    private boolean showUnits;
    private boolean showLabels;
    private boolean showProjectiles;

    /**
     * Static parallax offsets set in update from the player's height and used by paint and
     * possibly by the actors.
     */
    public static byte bgOffset;
    public static byte buildingOffset;
    public static byte floorOffset;

    public DuelScreen(FoxyCanvas canvas)
    {
        game = canvas;

        projectiles = new Actor[20];
        projectileActive = new boolean[projectiles.length];

        units = new Fighter2[3];
        unitActive = new boolean[units.length];

        // Static ground line for the player, given to it in reset and used as the zero point of
        // the parallax offsets.
        groundY = 135;

        built = false;
    }






    //Level loading
    public final int loadNext()
    {

        // Each load step raises counter by one until it reaches 100, and only the values 0, 5, 10,
        // 30, 40, 50, 60, 70, 80 and 90 load an image. The first call loads at once, and every
        // later step first spends one call clearing delay, so 100 is reached after 1 + 2 × 99 =
        // 199 calls. From then on every call returns 100.
        if (counter < 100) {

            if (delay > 0) {
                delay--;
                return counter;
            } else {
                delay = 1;
            }

            try {

                if (counter == 0) {
                    skyImage = Image.createImage("/duel-bg-1.png");


                } else if (counter == 5) {

                    // menuIndex 8 selects the stage assets that go with the "Lily" label in paint;
                    // any other value selects the "Rose" set.
                    if (game.menuIndex == 8) {
                        buildingImage = Image.createImage("/building1.png");
                    } else {
                        buildingImage = Image.createImage("/building2.png");
                    }

                } else if (counter == 10) {

                    if (game.menuIndex == 8) {
                        game.backdrops[1] = Image.createImage("/boss_2.png");
                    } else {
                        game.backdrops[1] = Image.createImage("/boss_1.png");
                    }

                } else if (counter == 30) {

                    if (game.menuIndex == 8) {
                        characterImage = Image.createImage("/duel/lilly.png");
                    } else {
                        characterImage = Image.createImage("/duel/rose-re.png");
                    }

                } else if (counter == 40) {
                    enemyShurikenImage = Image.createImage("/shuriken_enemy.png");

                } else if (counter == 50) {
                    playerShurikenImage = Image.createImage("/shuriken_player.png");

                } else if (counter == 60) {

                    firePillarImage = Image.createImage("/fire-pillar.png");

                } else if (counter == 70) {

                    // The rock image used by projectile types 4, 5, 9, 10, 14 and 15 is loaded
                    // only on stage 27; elsewhere it stays null.
                    if (game.menuIndex == 27) {
                        rockImage = Image.createImage("/rock.png");
                    }

                } else if (counter == 80) {
                    // The player's sprite sheet is chosen by the saved character index, for
                    // example "/duel/2.png" for index 2.
                    playerImage = Image.createImage("/duel/" + game.progress.characterIndex + ".png");

                } else if (counter == 90) {
                    floorImage = Image.createImage("/floor.png");

                }
            } catch (Exception e) {

                // A failed load is only printed: counter still advances and the image stays null.
                e.printStackTrace();

            }

            counter++;

            return counter;
        }

        return counter;
    }




    /*
     * Physical properties
     */
    public static int groundY;

    /**
     * Drops every image reference loaded by loadNext and finishes the clock, if one exists.
     */
    public final void releaseImages()
    {
        characterImage = null;
        skyImage = null;
        buildingImage = null;

        floorImage = null;
        playerShurikenImage = null;
        enemyShurikenImage = null;
        firePillarImage = null;
        rockImage = null;
        playerImage = null;

        if (game.hud != null) {
            game.hud.finish();
        }
    }

    /**
     * Every call replaces the clock. The player, the boss and the height map are only built on the
     * first call, guarded by built.
     */
    public final void startDuel()
    {

        // Whatever clock the last duel left is dropped, so each start begins with a fresh
        // GameClock.
        if (game.hud != null) {
            game.hud = null;
        }


        game.hud = new GameClock();

        if (built) {
            return;
        }



        player = new PlayerSprite(this);


        Fighter2 boss = new Fighter2(this);


        // The player image has to be on progress before setProgress hands progress to the player.
        game.progress.sprites = playerImage;
        player.setProgress(game.progress);
        player.setUnits(units, unitActive);

        // Each stage builds its own ground map. On stage 8, columns 0–60 sit at 111, 61–105 are a
        // gap (308) and 106–175 sit at 98, and the boss gets kind 0.
        switch (game.menuIndex) {
            case 8: {
                heights = new int[176];

                for (counter = 0; counter < 61; counter++) {
                    heights[counter] = 111;
                }
                for (counter = 61; counter < 106; counter++) {
                    heights[counter] = 308;
                }
                for (counter = 106; counter < heights.length; counter++) {
                    heights[counter] = 98;
                }

                boss.setKind(0);
                boss.setImage(characterImage);
                boss.setGround(heights);
                boss.setTarget(player);

                break;
            }
            case 27: {

                heights = new int[176];

                for (counter = 0; counter < 33; counter++) {
                    heights[counter] = 97;
                }
                // This loop starts at 20 and overwrites part of the first one, so stage 27 ends up
                // with ground at 97 for columns 0–19, a gap for 20–54, ground at 119 for 55–121, a
                // gap for 122–145 and ground at 97 for 146–175. The boss gets kind 1.
                for (counter = 20; counter < 55; counter++) {
                    heights[counter] = 308;
                }
                for (counter = 55; counter < 122; counter++) {
                    heights[counter] = 119;
                }
                for (counter = 122; counter < 146; counter++) {
                    heights[counter] = 308;
                }
                for (counter = 146; counter < heights.length; counter++) {
                    heights[counter] = 97;
                }

                boss.setImage(characterImage);

                boss.setKind(1);

                boss.setGround(heights);
                boss.setTarget(player);


                break;
            }
        }

        // Only slot 0 is filled here; event 11 fills the clone slots later.
        units[0] = boss;
        unitActive[0] = true;


        built = true;

    }

    public final void updatePlayer()
    {
        player.update();
    }

    /**
     * This method and the other boss helpers below act on slot 0 only, so startDuel must have run
     * first.
     */
    public final void setBossState(int state)
    {
        units[0].setState(state);
    }

    public final void updateProjectiles()
    {
        for (counter = 0; counter < projectiles.length; counter++) {
            if (projectileActive[counter]) {
                projectiles[counter].update();
            }
        }

    }

    public final void setBossPosition(int x, int y)
    {
        units[0].x = x;
        units[0].y = y;
    }

    public final void updateBoss()
    {
        units[0].update();
    }



    /**
     * The show flags only gate sections of paint; reset turns all of them back on.
     */
    public final void setShowPlayer(boolean showPlayer)
    {
        this.showPlayer = showPlayer;
    }

    public final void setShowUnits(boolean showUnits)
    {
        this.showUnits = showUnits;
    }

    public final void setShowLabels(boolean showLabels)
    {
        this.showLabels = showLabels;
    }

    public final void setShowTarget(boolean showTarget)
    {
        this.showTarget = showTarget;
    }

    public final void setShowProjectiles(boolean showProjectiles)
    {
        this.showProjectiles = showProjectiles;
    }

    /**
     * Needs startDuel to have run first, because player, units[0] and heights are used here. The
     * boss in slot 0 is kept and re-initialised, while clones and projectiles are dropped.
     */
    public final void reset()
    {
        bossBanner = false;
        playerBanner = false;
        bannerTicks = 0;

        bgOffset = 0;
        buildingOffset = 0;
        floorOffset = 0;

        // The player is placed back on the ground line at x 88 before its own reset runs.
        player.setGroundY(groundY);
        player.x = 88;
        player.reset();

        cursorX = 0;
        cursorY = 0;

        // Any clones from the last round are removed, so only the boss remains.
        if (unitActive[1]) {
            units[1] = null;
            unitActive[1] = false;
        }
        if (unitActive[2]) {
            units[2] = null;
            unitActive[2] = false;
        }

        for (counter = 0; counter < projectiles.length; counter++) {
            projectileActive[counter] = false;
            projectiles[counter] = null;
        }

        // The boss starts 41 pixels above the ground at a fixed column: on stage 8 that is
        // heights[40] = 111, giving y 70 at x 15; on stage 27 it is heights[10] = 97, giving y 56
        // at x 10.
        if (game.menuIndex == 8) {
            units[0].setPosition(15, heights[40] - 41);
        } else {
            units[0].setPosition(10, heights[10] - 41);
        }
        units[0].reset();

        // Hit counts, score and the win/loss flags restart, so accuracy is measured over this
        // round only.
        shotsFired = 0;
        shotsHit = 0;
        score = 0;
        decided = false;
        won = false;

        showPlayer = true;
        showUnits = true;
        showLabels = true;
        showTarget = true;
        showProjectiles = true;
        showTarget = true;
        cooldown = 0;


    }

    /**
     * Starts the clock that startDuel created, so startDuel must come first.
     */
    public final void startGame()
    {
        game.hud.start();
    }

    /**
     * Order of each tick: cooldown, then the banner transition, then end-of-duel scoring,
     * then hits, then the player, then parallax, then units and projectiles, then the cursor.
     */
    public final void update()
    {
        int minDist;

        // The cooldown counts down even on frozen banner ticks.
        if (cooldown > 0) {
            cooldown--;
        }

        // While a banner is up, the game logic freezes for 15 ticks of transition. After that both
        // flags clear on a tick that does nothing else.
        if ((bossBanner) || (playerBanner)) {
            if (bannerTicks < 15) {
                bannerTicks++;
                game.scrollStripes();
                return;
            }
            bossBanner = false;
            playerBanner = false;
            bannerTicks = 0;
            return;
        }


        // The result is reported only once the player has left state 4; until then the rest of the
        // tick keeps running.
        if ((decided) && (player.getState() != 4)) {

            bossBanner = false;
            game.hud.setPaused(true);

            if (won) {

                //accuracy and time bonus
                if (shotsFired > 0) {
                    // Worked example: 15 hits out of 20 shots gives accuracy 75 and bonus (75 −
                    // 50) × 80 = 2000, while an accuracy below 50 is clamped to a bonus of 0. The
                    // time bonus falls by 20 per elapsed clock unit from 3600: 60 units give 2400,
                    // and 180 or more give 0.
                    accuracy = (100 * shotsHit) / shotsFired;
                    bonus = (accuracy - 50) * 80;
                } else {
                    accuracy = 0;
                    bonus = 0;
                }
                game.timeBonus = 3600 - game.hud.getElapsed() * 20;

                if (game.timeBonus < 0) {
                    game.timeBonus = 0;
                }
                if (bonus < 0) {
                    bonus = 0;
                }

                score += bonus + game.timeBonus;
                score += FoxyCanvas.tensRoundDelta(score);

                // The third argument tells the canvas the outcome: 1 for a win, −1 for a loss.
                game.onEvent((byte) 8, this, score, accuracy, 1, 0, 0, 0);

            } else {
                score += FoxyCanvas.tensRoundDelta(score);

                game.onEvent((byte) 8, this, score, accuracy, -1, 0, 0, 0);
            }

            // The player is put back into state 0 with no blink, firing, input or shots, then
            // updated once so the next frame shows it at rest.
            player.setState((byte) 0);
            player.clearBlink();
            player.setFiring(false);
            player.clearInput();
            player.clearShots();
            player.update();

            return;
        }
        try {

            //check projectiles
            for (counter = 0; counter < projectiles.length; counter++) {

                // Only projectiles that report isDone are resolved. Types 0 and 16 come from the
                // player and are tested against the units; every other type is tested against the
                // player's hitbox.
                if ((projectileActive[counter]) && (projectiles[counter].isDone())) {
                    if (projectiles[counter].getType() == 0 || projectiles[counter].getType() == 16) {
                        for (index = 0; index < units.length; index++) {

                            if ((unitActive[index]) && units[index].collidesWith(projectiles[counter])) {

                                // A unit is skipped when the horizontal overlap is under the
                                // projectile's minOverlap, so a glancing touch does not count.
                                if (units[index].overlapWidth(projectiles[counter]) < projectiles[counter].minOverlap) {
                                    continue;
                                }
                                units[index].onHit(projectiles[counter].getType(), projectiles[counter].getDamage());

                                shotsHit++;

                                // A type 0 shuriken is used up by its hit and scores 50. A type 16
                                // pillar scores 200 and is not deactivated here.
                                if (projectiles[counter].getType() == 0) {
                                    projectileActive[counter] = false;

                                    score += 50;
                                } else {
                                    score += 200;
                                }

                                // A projectile hits at most one unit per tick.
                                break;
                            }
                        }
                    } else if (player.getHitbox().collidesWith(projectiles[counter])) {
                        // Getting hit also stops the player firing, and when hit points drop to
                        // zero or below the duel is decided as a loss.
                        player.takeDamage(projectiles[counter].getDamage());
                        player.setFiring(false);

                        if (game.progress.hp <= 0) {
                            decided = true;
                            won = false;
                        }
                        // Only type 2 enemy shurikens are used up on hit; other enemy types stay
                        // active.
                        if (projectiles[counter].getType() == 2) {
                            projectileActive[counter] = false;
                        }

                        // The loop stops after the first projectile that hits the player, so the
                        // player takes at most one hit per tick.
                        break;
                    }

                }
            }
        } catch (Exception e) {
        }

        player.update();


        // parallax: nearer layers follow the player's height more strongly
        floorOffset = (byte) ((groundY - player.y) / 2);
        // Worked example: with the player at y 105 the height above ground is 30, giving floor 15,
        // buildings 7 and sky 5 after integer division.
        buildingOffset = (byte) ((groundY - player.y) / 4);
        bgOffset = (byte) ((groundY - player.y) / 6);

        // Once decided has been set on this tick, units and projectiles are frozen and the cursor
        // is no longer moved.
        if (decided) {
            return;
        }


        try {

            for (index = units.length, counter = 0; counter < index; counter++) {
                if (unitActive[counter]) {
                    units[counter].update();
                }
            }

            for (index = projectiles.length, counter = 0; counter < index; counter++) {
                if (projectileActive[counter]) {
                    projectiles[counter].update();
                }
            }

        } catch (Exception e) {
        }

        //update cursor stuff
        cursorX = player.x + 10;
        // The cursor starts just in front of the player and snaps to any active unit whose centre
        // is within 35 pixels of it. For example, player x 88 gives cursor x 98, and a unit at x
        // 80 with width 30 has its centre at 95, 3 pixels away, so the cursor snaps to it.
        minDist = 35;

        int targetX = 0;
        int targetY = 0;

        try {

            for (index = units.length, counter = 0; counter < index; counter++) {
                if ((unitActive[counter]) && (Math.abs(cursorX - (units[counter].x + units[counter].width / 2)) <= minDist)) {
                    // After a match the distance is measured from x + 15, and later units must
                    // beat that value to take over the target.
                    minDist = Math.abs(cursorX - (units[counter].x + 15));
                    targetX = units[counter].x + units[counter].width / 2 - 5;
                    targetY = units[counter].y + units[counter].height / 2;
                }
            }

        } catch (Exception e) {
        }

        // The snapped position is used only when minDist fell below 35, so a match at exactly 35
        // leaves the cursor where it was.
        if (minDist < 35) {
            cursorX = targetX;
            cursorY = targetY;
        }
        try {
            // Over ground (a value under 208) the cursor floats 25 pixels above the floor. Over a
            // gap it keeps its snapped y, or, if none was set, it goes 25 pixels above the
            // player's head. A cursorX outside 0–175 throws here and falls back to that same head
            // position.
            if (heights[cursorX] < 208) {
                cursorY = heights[cursorX] - 25;
            } else if (cursorY == 0) {
                cursorY = player.y - player.height - 25;
            }
        } catch (Exception e) {
            cursorY = player.y - player.height - 25;
        }
        player.setAim(cursorX, cursorY);
    }

    /**
     * Deactivates and drops every projectile without touching the score or hit counts.
     */
    public final void clearProjectiles()
    {
        for (int i = 0; i < projectiles.length; i++) {
            projectileActive[i] = false;
            projectiles[i] = null;
        }
    }

    public final void onKeyPressed(int key)
    {
        // Presses are ignored during the cooldown and after the duel is decided.
        if (cooldown > 0) {
            return;
        }

        if (decided) {
            return;
        }


        Fighter2 boss = units[0];

        // these keys are not passed on while the boss is in state 8
        if (((key != -2) && (key != 48) && (key != 56) && (key != 57)) || (boss.getAction() != 8)) {
            player.onKeyPressed(key);
        }

        switch (key) {

            // Key code −7 asks the canvas for screen 28; the soft key drawn in paint is labelled
            // PAUSE.
            case -7:
                game.requestScreen(28);

                break;

            // When FoxyCanvas.initialized is set, key 35 sets accuracy to 100 % and deals 10000
            // damage to the boss.
            case 35:

                if (FoxyCanvas.initialized) {

                    shotsHit = 100;
                    shotsFired = 100;
                    boss.onHit(0, 10000);

                    break;
                }

                break;
            case 42:

                // When FoxyCanvas.initialized is set, key 42 sets the player's hit points to zero.
                if (FoxyCanvas.initialized) {
                    game.progress.hp = 0;
                }

                break;
        }
    }

    /**
     * Releases are still passed on during the cooldown; they stop only once the duel is decided.
     */
    public final void onKeyReleased(int key)
    {
        if (decided) {
            return;
        }

        if (player != null) {
            player.onKeyReleased(key);
        }
    }

    public final void paint(Graphics g)
    {
        // The play area is 176 × 178 pixels starting at y 15. It is cleared to black, then the
        // sky, buildings, units, target, floor, projectiles and player are drawn back to front.
        g.setClip(0, 15, 176, 178);
        g.setColor(0);
        g.fillRect(0, 15, 176, 178);

        g.setClip(0, 15 - bgOffset, 176, skyImage.getHeight());
        g.drawImage(skyImage, 0, 15 - bgOffset, 20);

        // Sky and buildings move in opposite directions with their offsets, so the layers spread
        // apart as the player rises.
        g.setClip(0, 83 + buildingOffset, 176, buildingImage.getHeight());
        g.drawImage(buildingImage, 0, 83 + buildingOffset, 20);

        if (showUnits) {
            try {
                for (index = units.length, counter = 0; counter < index; counter++) {
                    if (unitActive[counter]) {
                        // Each unit gets a shadow centred 18 pixels right of its x on the ground
                        // height of its column. An x outside 0–175 throws, which skips the rest of
                        // the units for this frame.
                        g.setClip(units[counter].x + 18 - FoxyCanvas.shadow0Image.getWidth() / 2, heights[units[counter].x] - FoxyCanvas.shadow0Image.getHeight() / 2 + buildingOffset, FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image.getHeight());
                        g.drawImage(FoxyCanvas.shadow0Image, units[counter].x + 18 - FoxyCanvas.shadow0Image.getWidth() / 2, heights[units[counter].x] - FoxyCanvas.shadow0Image.getHeight() / 2 + buildingOffset, 20);
                        units[counter].paint(g);
                    }
                }
            } catch (Exception e) {
            }
        }

        if (showTarget) {
            g.setClip(cursorX, cursorY + buildingOffset, FoxyCanvas.icons[4].getWidth(), FoxyCanvas.icons[4].getHeight());
            g.drawImage(FoxyCanvas.icons[4], cursorX, cursorY + buildingOffset, 20);
        }

        // The floor is clipped to its image height minus 10 plus the floor offset, and the
        // player's shadow is pinned to the ground line instead of to the player's y.
        g.setClip(0, 145, 176, floorImage.getHeight() - 10 + floorOffset);
        g.drawImage(floorImage, 0, 145 + floorOffset, 20);
        g.drawImage(FoxyCanvas.shadow0Image, player.x + 5, groundY + (player.height - 7) + floorOffset, 20);

        if (showProjectiles) {
            try {
                for (int i = 0; i < projectiles.length; i++) {
                    if (projectileActive[i]) {

                        // Types 11 and 2 are drawn shifted by the floor offset so that they line
                        // up with the floor layer; the shift is undone right after.
                        if ((projectiles[i].getType() == 11) || (projectiles[i].getType() == 2)) {
                            g.translate(0, floorOffset);
                        }

                        projectiles[i].paint(g);

                        if ((projectiles[i].getType() == 11) || (projectiles[i].getType() == 2)) {
                            g.translate(0, -floorOffset);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (showPlayer) {
            player.draw(g);


        }

        // The charge icon appears once charge reaches 1000, which event 12 can set directly.
        if (player.getCharge() >= 1000) {
            g.setClip(154, 170 + 1, FoxyCanvas.icons[3].getWidth(), FoxyCanvas.icons[3].getHeight());
            g.drawImage(FoxyCanvas.icons[3], 154, 170 + 1, 20);
        }

        // Labels, the boss banner and the player banner are drawn in screen coordinates. Line 747
        // restores the play-area shift.
        g.translate(0, -15);

        // Shows the boss name, plus a health gauge for each unit that is not attached, so clones
        // get no gauge.
        if (showLabels) {
            g.setClip(0, 0, 176, 208);
            g.setColor(0x00669fff);

            if (this.game.menuIndex == 8) {
                g.drawString("Lily", 5, 32, 20);
            } else {
                g.drawString("Rose", 5, 32, 20);
            }

            try {
                for (counter = 0; counter < units.length; counter++) {
                    if ((unitActive[counter]) && (!units[counter].isAttached())) {
                        FoxyCanvas.drawGauge(g, units[counter].getHealth(), Fighter2.maxHealth[units[counter].getKind()], 100, 40, 32);
                    }
                }
            } catch (Exception e) {
            }
        }

        // The lit stripe banner is for the boss and the plain one for the player.
        if (bossBanner) {
            this.game.paintStripeBannerLit(g);
        }

        if (playerBanner) {
            this.game.paintStripeBanner(g);
        }

        g.translate(0, 15);
        g.setColor(0);


        // The top 15 rows and the band from y 188 to 208 are blacked out over anything that
        // spilled outside the play area, and then the HUD and soft keys are drawn on top.
        g.setClip(0, 0, 176, 15);
        //0-15
        g.fillRect(0, 0, 176, 15);

        g.setClip(0, 170 + 18, 176, 20);

        g.fillRect(0, 170 + 18, 176, 20);



        this.game.drawHud(g, score, 4, 1);

        this.game.drawSoftKeys(g, null, "PAUSE");



        // The player's name and hit-point gauge sit in the bottom band, with the gauge just right
        // of the name's width.
        if (showLabels) {
            g.setClip(0, 0, 176, 208);

            g.setColor(0xff99ff);

            g.drawString("Foxy", 5, 170 + 23 + 3, 20);

            FoxyCanvas.drawGauge(g, this.game.progress.hp, this.game.progress.maxHp, 70, this.game.textRenderer.stringWidth("Foxy") + 10, 196);

        }


    }

    public final void onEvent(byte eventId, Object source, int p1, int p2, int p3, int p4, int p5, int p6)
    {
        Actor shot;

        // Dispatch codes: 0 spawns a projectile, 1 retires one, 2 reports a defeated unit, 3 and 4
        // raise the player and boss banners, 11 splits the boss into clones, and 12 finishes off
        // the clones.
        switch (eventId) {

            case 0:

                shot = new Actor(this);

                // p1 is the projectile type and picks its image: 2 enemy shuriken, 0 player
                // shuriken, 11 and 16 fire pillar, and 4, 5, 9, 10, 14 and 15 rock. p2 is the
                // damage, p3/p4 the start point and p5/p6 the destination.
                if (p1 == 2) {
                    shot.setImage(enemyShurikenImage);
                } else if (p1 == 0) {
                    shot.setImage(playerShurikenImage);
                } else if (p1 == 11) {
                    shot.setImage(firePillarImage);
                } else if (p1 == 16) {
                    shot.setImage(firePillarImage);
                } else if ((p1 == 5) || (p1 == 9) || (p1 == 10) || (p1 == 14) || (p1 == 15)) {
                    shot.setImage(rockImage);
                } else if (p1 == 4) {
                    shot.setImage(rockImage);
                }

                shot.setType((byte) p1);
                shot.setDamage(p2);

                shot.setPosition2(p3, p4);
                shot.setDestination(p5, p6);
                shot.reset();
                // The shot goes into the first free slot; when all 20 are active it is dropped.
                for (int i = 0; i < projectiles.length; i++) {
                    if (projectileActive[i] == false) {
                        projectiles[i] = shot;
                        projectileActive[i] = true;
                        break;
                    }
                }

                // A player shot counts as fired even when no slot was free, which lowers accuracy.
                if (source == player) {
                    shotsFired++;
                }
                break;

            case 1:
                for (int i = 0; i < projectiles.length; i++) {
                    // The projectile is found by identity, and only its active flag is cleared.
                    if (projectiles[i] == source) {
                        projectileActive[i] = false;
                        return;
                    }
                }
                break;

            case 2:

                // Defeat of the unattached boss wins the duel and deactivates both clone slots; a
                // defeated clone only frees its own slot.
                if (!((Fighter2) source).isAttached()) {
                    decided = true;
                    won = true;

                    for (int i = units.length - 1; i > 0; i--) {
                        unitActive[i] = false;
                    }

                    break;
                }

                //getting eliminated
                for (int i = units.length - 1; i > 0; i--) {
                    if (units[i] == source) {
                        unitActive[i] = false;
                        return;
                    }
                }
                break;

            case 3:
                // Both banner events restart the tick count and the canvas slide, so the next
                // update begins the 15-tick freeze.
                playerBanner = true;
                bannerTicks = 0;
                
                game.resetSlide();

                break;

            case 4:
                bossBanner = true;
                bannerTicks = 0;

                game.resetSlide();

                break;

            // Two clones are spawned at the boss's position. The random roll picks one of three
            // ways to share drift directions 1, 2 and 3 among the boss and its clones.
            case 11:
            {
                Fighter2 boss;

                // For roll 0 the directions for boss, first clone and second clone are 1, 2, 3;
                // for roll 1 they are 3, 2, 1; for roll 2 they are 2, 3, 1. Any other value leaves
                // the directions unchanged.
                int roll = FoxyCanvas.randomInt(3);

                    boss = units[0];
                    Fighter2 clone1 = new Fighter2(this);

                    clone1.setKind(boss.getKind());
                    clone1.reset();
                    clone1.setImage(characterImage);
                    clone1.setGround(heights);
                    clone1.setTarget(player);

                    // Attaching marks the clones, so they get no health gauge and their defeat
                    // through event 2 removes only themselves.
                    clone1.attachTo(boss);

                    clone1.setPosition(boss.x, boss.y);

                    Fighter2 clone2 = new Fighter2(this);

                    clone2.setKind(boss.getKind());
                    clone2.reset();
                    clone2.setImage(characterImage);
                    clone2.setGround(heights);
                    clone2.setTarget(player);

                    clone2.attachTo(boss);
                    clone2.setPosition(boss.x, boss.y);

                    if (roll == 0) {
                        boss.setDirection(1);
                        clone1.setDirection(2);
                        clone2.setDirection(3);
                    } else if (roll == 1) {
                        boss.setDirection(3);
                        clone1.setDirection(2);
                        clone2.setDirection(1);
                    } else if (roll == 2) {
                        boss.setDirection(2);
                        clone1.setDirection(3);
                        clone2.setDirection(1);
                    }

                    boss.setState(10);
                    clone1.setState(10);
                    clone2.setState(10);

                    // A kind 1 boss and its clones use pattern 6, with the clones in modes 1 and
                    // 2; any other kind uses pattern 4 for all three.
                    if (boss.getKind() == 1) {
                        boss.setPattern(6);
                        clone1.setPattern(6);
                        clone1.setMode((byte) 1);
                        clone2.setPattern(6);
                        clone2.setMode((byte) 2);
                    } else {
                        boss.setPattern(4);
                        clone1.setPattern(4);
                        clone2.setPattern(4);
                    }

                    // Each clone is updated once so that it is already in state 10 motion before
                    // the next frame.
                    clone1.update();
                    clone2.update();

                    // The clones replace whatever was in slots 1 and 2, active or not.
                    units[1] = clone1;
                    unitActive[1] = true;
                    units[2] = clone2;
                    unitActive[2] = true;
                }
                break;

            case 12:

                // Every active clone takes 999 damage; the boss in slot 0 is left out. A positive
                // p1 also fills the player's charge to 1000, but Countdown sends 0, so from there
                // only the clones are hit.
                for (counter = units.length - 1; counter > 0; counter--) {
                    if (unitActive[counter]) {
                        units[counter].onHit(0, 999);
                    }
                }

                if (p1 > 0) {
                    player.setCharge(1000);
                }
                break;
        }
    }

    /**
     * Passes the mode to the boss in slot 0.
     */
    public final void setBossMode(byte mode)
    {
        units[0].setMode(mode);
    }


}
