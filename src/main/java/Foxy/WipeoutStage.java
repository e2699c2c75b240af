/*
 * Runs a single-screen shooting stage: enemies appear in a 3×3 grid of cells and the player throws
 * shots at chosen cells. initStage must run before loadNextImage, whose step 40 fills the array
 * initStage creates, and resetStage before startRound, which starts the clock resetStage makes;
 * update, paint and the key handlers then run each frame. onEvent matches its source against
 * shots, enemies or the shooter: 0 creates a shot, 1 removes one, 2 records a defeated enemy, 3
 * starts a timed fire-pillar wave. The stage ends when targetsLeft or hp reaches 0, and update
 * then sends score and accuracy to the canvas as event 8.
 */
package Foxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WipeoutStage
    implements GameEventListener
{
    //first initialise all the parameters needed to set up the game
    public static int[] enemyLaneX     = {  34, 89, 143};
    /**
     * With enemyLaneX, gives the pixel x of the three grid columns and the y of the three rows;
     * cell n uses column n % 3 and row n / 3.
     */
    public static int[] enemyLaneY = {  33, 78, 125};

    /**
     * initStage sets levelIndex to the position of game.menuIndex here, and that position indexes
     * every per-level table: menuIndex 11 gives levelIndex 3. With no match levelIndex keeps its
     * earlier value.
     */
    public int[] levelIds  = {0, 2, 5, 11, 15, 16, 21, 23, 26};

    /**
     * resetStage copies this into targetsLeft. An enemy is never spawned beyond the number still to
     * defeat.
     */
    public static int[] targetLimits = {20, 20, 25, 25, 30, 30, 35, 40, 45}; //number of characters to defeat
    /**
     * Weights of spawn levels 0 to 3 for each stage level, read with the next three tables;
     * resetStage sums them into cumulative bounds.
     */
    public int[] spawnBase   = {80, 75, 50, 70, 50, 50, 40, 30, 10};
    public int[] spawnStepOne = {20, 25, 0, 20, 20, 10, 30, 30, 40};
    public int[] spawnStepTwo  = {0, 0, 50, 0, 10, 20, 20, 30, 40};
    public int[] spawnStepThree  = {0, 0, 0, 10, 10, 10, 10, 10, 10};

    /**
     * Cap on enemies alive at once; no entry may exceed 5, the number of enemy slots initStage
     * allocates.
     */
    public int[] maxEnemies     = {2, 3, 3, 3, 2, 5, 4, 3, 4};
    /**
     * One flag per grid cell, set when a spawned enemy takes it and cleared when it is defeated,
     * or later when the pickup it dropped is collected or expires.
     */
    public boolean[] cellUsed    = {false, false, false, false, false, false, false, false, false};

    
    //initialise vars
    int temp_int_1; int temp_int_2;
    int spawnCell;
    /**
     * spawnReady is recomputed each update from the clock; spawnCooldown counts down updates after
     * a spawn attempt.
     */
    private boolean spawnReady; private int spawnCooldown;
    /**
     * Cumulative upper bounds for the roll in pickSpawnLevel, built by resetStage.
     */
    private int spawnRangeTotal; private int spawnRange0; private int spawnRange1; private int spawnRange2; private int spawnRange3;
    /**
     * blockedCell is the cell kept flagged in cellUsed while the pickup dropped there is on
     * screen.
     */
    private int targetsLeft; private int blockedCell;

    private Image[] enemyImages; private Image shurikenImage; private Image bulletImage;
    public Image fireImage;
    public Image stageImage;
    public Image foregroundImage;
    

    /**
     * Each enemy and shot slot counts only while its flag in the parallel boolean array is true;
     * inactive slots may hold an old object or null.
     */
    private EnemySprite shooter; private Fighter[] enemies; private boolean[] enemyActive;
    private Actor[] shots; private boolean[] shotActive;

    /**
     * elapsed counts tickWave calls up to duration, which event 3 sets to 70.
     */
    public boolean waveRunning; public int elapsed; public int duration;

    private Rect pickup;
    /**
     * Five fire-pillar slots: phase -1 is idle, 0 to 3 are drawn frames; pillarIndex picks the
     * next slot round-robin.
     */
    public int[] pillarPhases; public int[] pillarX; public int[] pillarY; public int pillarIndex;
    /**
     * pickupTimer counts updates since the pickup appeared; pickupCollected stays set until
     * resetStage or the end of a wave.
     */
    private int pickupTimer; private boolean pickupActive; private boolean pickupCollected;
    /**
     * hits counts enemy hits and pickup collections, shotsFired only shots whose source is the
     * shooter, so accuracy can exceed 100.
     */
    private int shotsFired; private int hits; private int score; private int accuracy; private boolean finished;

    
    private boolean wonLevel; 
    private int levelIndex; private boolean initialized;
    private int enemyCount;
    private FoxyCanvas game;

    /**
     * Serves as the loader's wait counter and, in update, as the chosen enemy mode; temp_int_1 and
     * temp_int_2 are likewise shared counters.
     */
    int temp_int_27;

    /**
     * Arrays are not created here; initStage does that once.
     */
    public WipeoutStage(FoxyCanvas canvas)//constructor method
    {
        game = canvas;//get game canvas from parameter
        initialized = false;
    }

    /**
     * Rolls 1 + randomInt(spawnRangeTotal) and returns the first level whose cumulative bound is
     * at least the roll. For level 2 the bounds are 50, 50, 100, 100: a roll of 60 passes 50 twice
     * and gives level 2, and level 1 can never come up. A roll above spawnRange3 returns -1, which
     * update treats as no spawn.
     */
    private int pickSpawnLevel()
    {
        int i = 1 + FoxyCanvas.randomInt(spawnRangeTotal);
        if(i <= spawnRange0) return 0;
        if(i <= spawnRange1) return 1;
        if(i <= spawnRange2) return 2;
        if(i <= spawnRange3) return 3;
        return -1;
    }

    /**
     * Does one loading step per call: handles the step in temp_int_1, advances it and returns the
     * new value. While temp_int_27 is positive the call only counts it down and returns the same
     * step, delaying loading by that many calls.
     */
    public final int loadNextImage()
    {
        if(temp_int_27 > 0)
        {
            temp_int_27--;
            return temp_int_1;
        }
        temp_int_27 = 0;
        try
        {
            // Steps without a case only advance; case 80 falls through into the empty default.
            switch(temp_int_1)
            {
            case 0:
                break;

            case 10:
                shurikenImage = Image.createImage("/shuriken_player.png");
                break;

            case 15:
                bulletImage = Image.createImage("/wipeout_bullet.png");
                break;

            case 20:
            
                // Drops the canvas's reference to that backdrop.
                game.backdrops[1] = null;
                break;
        
            case 25:
                stageImage = Image.createImage("/Wipe-out-stage[real].png");
                break;
            
            case 35:
                foregroundImage = Image.createImage("/Wipe-out-stage[forground].png");
                break;

            case 40:
            //enemy sprite image
                for(temp_int_2 = 0; temp_int_2 < 50; temp_int_2++)
                {
                    enemyImages[temp_int_2] = Image.createImage((new StringBuffer()).append("/wipeout_enemy/nw").append(temp_int_2).append(".png").toString());

                }

                break;

            case 70:
                // The sheet follows characterIndex: index 2 loads /foxy_wipeout_2.png.
                game.progress.sprites = Image.createImage((new StringBuffer()).append("/foxy_wipeout_").append(game.progress.characterIndex).append(".png").toString());
                break;
                
            case 80:
                for(temp_int_2 = 0; temp_int_2 < 5; temp_int_2++)
                {
                    fireImage = Image.createImage("/fire_pillar.png");
                }
		
        
            default:
        
            }
        }
        catch(Exception exception)
        {
            // A failed step is printed and skipped; the counter still advances.
            System.out.println((new StringBuffer()).append("-->temp_int_1 = ").append(temp_int_1).toString());
            exception.printStackTrace();
        }
        temp_int_1++;
        return temp_int_1;
    }

    /**
     * Runs once per instance: after the first call initialized stays true and later calls return
     * at once. It clears the cell flags, creates the shooter, finds levelIndex, zeroes the loader
     * counters and allocates every array the other methods index.
     */
    public final void initStage()
    {
        if(initialized)//if level has already begun don't re-initialise
            return;

        for(temp_int_1 = 0; temp_int_1 < cellUsed.length; temp_int_1++ )//clear the cellUsed array
        {
            cellUsed[temp_int_1] = false;
        }

        shooter = new EnemySprite(this);
        // Passes whatever bulletImage holds at this moment.
        shooter.setImage(bulletImage);//set the shooter's image to the bulletImage
        shooter.attach(3, game.progress);
        game.missionWon = false;
        for(temp_int_1 = 0; temp_int_1 < levelIds.length; temp_int_1++)//go through levelids array looking for current levelID
        {
           if(levelIds[temp_int_1] == game.menuIndex)
           {
                levelIndex = temp_int_1;
                break;
           }
        }

        // Restarts loadNextImage at step 0 with no wait.
        temp_int_27 = 0; temp_int_2 = 0; temp_int_1 = 0;
        pillarPhases = new int[5];
        pillarX = new int[5]; pillarY = new int[5];
        enemyImages = new Image[50];
        // These sizes, five enemies and ten shots, bound every loop over the slots.
        enemies = new Fighter[5];//5 enemies per level maximum
        enemyActive = new boolean[5];
        shots = new Actor[10];
        shotActive = new boolean[10];
        initialized = true;
    }

    /**
     * Drops the stage images and finishes the clock if one exists; the arrays and initialized are
     * left as they are.
     */
    public final void releaseImages()
    {
        stageImage = null;
        bulletImage = null;
        enemyImages = null;
        fireImage= null;
        foregroundImage=null;
        shurikenImage = null;
        if(game.hud != null)
        {
            game.hud.finish();
        }
    }

    /**
     * Empties every enemy and shot slot; update calls it after reporting a result so nothing is
     * updated or drawn afterward.
     */
    public final void resetEntities()
    {
        for(temp_int_1 = 0; temp_int_1 < enemies.length; temp_int_1++)//first deactivate all enemies
        {
            enemies[temp_int_1] = null;
            enemyActive[temp_int_1] = false;
        }

        enemyCount = 0;
        for(temp_int_1 = 0; temp_int_1 < shots.length; temp_int_1++)
        {
            shots[temp_int_1] = null;
            shotActive[temp_int_1] = false;
        }
    }

    /**
     * Prepares a fresh attempt at the current level: target count, zeroed stats, spawn bounds from
     * the level's weights, empty slots and cells, a reset shooter and a new, unstarted clock.
     */
    public final void resetStage()
    {
        targetsLeft = targetLimits[levelIndex];
        waveRunning = false; 
        pickupCollected = false;
        elapsed = 0; pickupActive = false; pickupTimer = 0;
        finished = false; wonLevel = false; spawnReady = false; spawnCooldown = 0; shotsFired = 0; hits = 0; score = 0; accuracy = 0;
        // For level 3 (70, 20, 0, 10) the bounds become 70, 90, 90 and 100.
        spawnRangeTotal = spawnBase[levelIndex] + spawnStepOne[levelIndex] + spawnStepTwo[levelIndex] + spawnStepThree[levelIndex];
        spawnRange0 = spawnBase[levelIndex]; spawnRange1 = spawnBase[levelIndex] + spawnStepOne[levelIndex];
        spawnRange2 = (spawnBase[levelIndex] + spawnStepOne[levelIndex]) + spawnStepTwo[levelIndex];
        spawnRange3 = spawnRangeTotal;
        for(temp_int_1 = 0; temp_int_1 < enemyActive.length; temp_int_1++)
        {
            enemies[temp_int_1] = null; enemyActive[temp_int_1] = false;
        }

        for(temp_int_1 = 0; temp_int_1 < shotActive.length; temp_int_1++)
        {
            shots[temp_int_1] = null; shotActive[temp_int_1] = false;
        }
        
        int cell = 0;
        do
        {
            if(cell >= cellUsed.length)
            {
                break;
            }
        cellUsed[cell] = false;
        cell++;
        } while(true);
        // Slot 0 gets an object but its flag stays false, so it is neither updated nor drawn.
        shots[0] = new Actor(this);
        enemyCount = 0; shooter.reset(); shooter.update();
        if(game.hud != null)
        {
            game.hud = null;
        }
        // The new clock is not started; startRound does that.
        game.hud = new GameClock();
    }

    /**
     * Needs the clock that resetStage creates.
     */
    public final void startRound()
    {
        game.hud.start();
    }

    /**
     * Advances the wave by one tick; once elapsed reaches duration later calls do nothing.
     */
    public final void tickWave()
    {
        if(!waveRunning || elapsed >= duration)
        {
            return;
        }
        elapsed++;
        if(elapsed >= duration)
        {
            // At the end every active enemy takes a type 13 hit of 999, and a collected pickup is
            // lost.
            waveRunning = false; pickupCollected = false;
            for(int i = 0; i < enemies.length; i++)
            {
                if(enemyActive[i])
                {
                    enemies[i].takeHit((byte)13, 999);
                }
            }

        }
        // For elapsed 1 to 14 only the banner stripes move; paint shows the banner over the same
        // span.
        if(elapsed < 15)
        {
            game.scrollStripes();
            return;
        }
        // Each live pillar advances one phase per tick and one at phase 4 goes idle, so a pillar
        // started at phase 0 is drawn for four ticks and is idle on the sixth.
        for(temp_int_1 = 0; temp_int_1 < 5; temp_int_1++)
        {
            if(pillarPhases[temp_int_1] >= 4)
            {
                pillarPhases[temp_int_1] = -1;
            }
            if(pillarPhases[temp_int_1] > -1)
            {
                pillarPhases[temp_int_1]++;
            }
        }
        // Every third tick a pillar starts at phase 0 in the next slot at a random point at least
        // 20 px from the top-left; with five slots a slot is reused after 15 ticks, long after it
        // went idle.
        if(elapsed % 3 == 0)
        {
            if(pillarIndex >= 5)
            {
                pillarIndex = 0;
            }
            pillarPhases[pillarIndex] = 0;
            pillarX[pillarIndex] = 20 + FoxyCanvas.randomInt(146);
            pillarY[pillarIndex] = 20 + FoxyCanvas.randomInt(158);
            pillarIndex++;
            return;
        }
    }

    /**
     * While waveRunning is set only tickWave runs, so combat, spawning and input wait until that
     * phase ends.
     */
    public final void update()
    {
        if(waveRunning)
        {
            tickWave();
            return;
        }
        // Runs on each update once finished is set, whether the result came from the hp check
        // below, onEvent or a key.
        if(finished)
        {
            waveRunning = false;
            game.hud.setPaused(true);
            if(wonLevel)
            {
                if(shotsFired > 0)
                {
                    // Integer percent: 18 hits from 24 shots gives 75.
                    accuracy = (hits * 100) / shotsFired;
                } else
                {
                    accuracy = 0;
                }

                // Time bonus is 3600 less 20 per clock unit: 90 gives 1800, and 180 or more gives
                // 0 after the clamp.
                game.timeBonus = 36*(100) - (game.hud.getElapsed()*(20));//add score for time
                if(game.timeBonus < 0)
                {
                   game.timeBonus = 0;
                }
                int accuracyBonus;//add bonus for accuracy
                // Only accuracy above 60 earns a bonus: 75 adds (75 - 60) * 20 = 300.
                if((accuracyBonus = (accuracy - 60) * 20) < 0)
                {
                    accuracyBonus = 0;
                }
                score += accuracyBonus + game.timeBonus;
                score += FoxyCanvas.tensRoundDelta(score);
                // Event 8 carries score, accuracy and 1 for a win; the loss branch sends -1.
                game.onEvent((byte)8, this, score, accuracy, 1, 0, 0, 0);
            } else
            {
                score += FoxyCanvas.tensRoundDelta(score);
                game.onEvent((byte)8, this, score, accuracy, -1, 0, 0, 0);
            }
            resetEntities();
            return;
        }
        // Zero hp ends the stage as a loss; the result is reported on the next update by the
        // branch above.
        if(game.progress.hp <= 0)            
        {
            finished = true;
            wonLevel = false;
            game.hud.setPaused(true);
            return;
        }
        if(finished)
        {
            return;
        }
        // Spawning is allowed only on updates where the clock reads a nonzero multiple of 3.
        if(game.hud.getElapsed() % 3 == 0 && game.hud.getElapsed() != 0)
        {
            spawnReady = true;
        } else
        {
            spawnReady = false;
        }
        // An uncollected pickup is removed once its timer passes 200, freeing the cell it held.
        if(pickupActive)
        {
            if(pickupTimer > 200)
            {
                pickup = null;
                pickupActive = false;
                cellUsed[blockedCell] = false;
            } else
            {
                pickupTimer++;
            }
        }
        // Shots are checked against enemies, the shooter and the pickup only once isDone reports
        // true; before that they only move.
        for(temp_int_1 = 0; temp_int_1 < shots.length; temp_int_1++)
        {
            if(!shotActive[temp_int_1])
            {
                continue;
            }
            shots[temp_int_1].update();
            if(!shots[temp_int_1].isDone())
            {
                continue;
            }
            for(int l = 0; l < enemies.length; l++)
            {
                if(enemyActive[l])
                {
                    // A shot damages an enemy only if they collide, the shot is type 0 and
                    // overlapWidth reaches its minOverlap; the first such enemy takes the hit and
                    // the shot is spent.
                    if(!enemies[l].collidesWith(shots[temp_int_1]))
                        continue;
                    if(shots[temp_int_1].getType() != 0)
                        continue;
                    if(shots[temp_int_1].overlapWidth(enemies[l]) < shots[temp_int_1].minOverlap)
                    {
                        continue;
                    }
                    enemies[l].takeHit(shots[temp_int_1].getType(), shots[temp_int_1].getDamage());
                    shotActive[temp_int_1] = false;
                    hits++;
                    break;
                }
            }

            // Any non-type-0 shot touching the shooter's hitbox hurts the player and costs 50
            // points, floored at 0.
            if(shooter.getHitbox().collidesWith(shots[temp_int_1]) && shots[temp_int_1].getType() != 0)
            {
                shooter.hitPlayer();
                score -= 50;
                if(score < 0)
                {
                    score = 0;
                }
                shotActive[temp_int_1] = false;
            }
            // A type 0 shot collects the pickup anywhere in a 40×20 area that starts 10 px left of
            // it. Collecting frees the cell held in blockedCell and counts as a hit.
            if(shots[temp_int_1].getType() != 0 || pickup == null || !shots[temp_int_1].collidesWith(new Rect(pickup.x - 10, pickup.y, 40, 20)))
                continue;
            hits++;
            pickupActive = false; pickupCollected = true; pickup = null;
            cellUsed[blockedCell] = false; shotActive[temp_int_1] = false;
        }

        // Recounted each update, since onEvent may have cleared slots.
        enemyCount = 0;
        for(int k = 0; k < enemyActive.length; k++)
        {
            if(enemyActive[k])
            {
                enemyCount++;
            }
        }

        // The effective cap is the smaller of maxEnemies and targetsLeft: on level 0 with 1 target
        // left, at most 1 enemy is out.
        if(enemyCount < maxEnemies[levelIndex] && enemyCount < targetsLeft && spawnReady && spawnCooldown <= 0)
        {
            temp_int_2 = pickSpawnLevel();
            // Even split between modes 2 and 3; side columns override it below.
            temp_int_27 = FoxyCanvas.randomInt(100);
            if(temp_int_27 < 50)
            {
                temp_int_27 = 2;
            } else
            {
                temp_int_27 = 3;
            }
            // Retries until a free cell turns up, so at least one cellUsed entry must be false
            // when spawning.
            do
                spawnCell = FoxyCanvas.randomInt(9);
            while(cellUsed[spawnCell]);
            // With -1 no enemy is made, but the cooldown below is still set.
            if(temp_int_2 != -1)
            {
                // enemyCount below maxEnemies, itself at most 5, means this search stops at a free
                // slot.
                for(temp_int_1 = 0; temp_int_1 < enemyActive.length; temp_int_1++)
                {
                    if(!enemyActive[temp_int_1])
                        break;
                }

                enemies[temp_int_1] = new Fighter(this, (byte)temp_int_2, (byte)3, (byte)spawnCell);
                enemies[temp_int_1].setOverlay(bulletImage);
                enemies[temp_int_1].setMode((byte)temp_int_27);
                enemies[temp_int_1].setTargetBox(shooter);
                // Cell 7, for example, lands in row 2 (y 125) and column 1 (x 89).
                if(spawnCell < 3)
                {
                    enemies[temp_int_1].y = enemyLaneY[0];
                    enemies[temp_int_1].x = enemyLaneX[spawnCell];
                } else
                if(spawnCell < 6)
                {
                    enemies[temp_int_1].y = enemyLaneY[1];
                    enemies[temp_int_1].x = enemyLaneX[spawnCell - 3];
                } else
                {
                    enemies[temp_int_1].y = enemyLaneY[2];
                    enemies[temp_int_1].x = enemyLaneX[spawnCell - 6];
                }
                enemies[temp_int_1].start();
                enemies[temp_int_1].reset();
                enemies[temp_int_1].setFrames(enemyImages);
                enemies[temp_int_1].setOverlay(bulletImage);
                // Centre-column enemies always get direction 0; left-column ones get mode 3 and
                // right-column ones mode 2, replacing the random mode.
                if(enemies[temp_int_1].x == enemyLaneX[1])
                {
                    enemies[temp_int_1].setDirection((byte)0);
                } else
                {
                    enemies[temp_int_1].setDirection((byte)FoxyCanvas.randomInt(3));
                }
                if(enemies[temp_int_1].x == enemyLaneX[0])
                {
                    enemies[temp_int_1].setMode((byte)3);
                } else
                if(enemies[temp_int_1].x == enemyLaneX[2])
                {
                    enemies[temp_int_1].setMode((byte)2);
                }
                enemyActive[temp_int_1] = true;
                cellUsed[spawnCell] = true;
            }
            // Whether or not an enemy appeared, spawning waits 20 updates; the decrement below
            // makes it 19 on this same update.
            spawnReady = false;
            spawnCooldown = 20;
        }
        if(spawnCooldown > 0)
        {
            spawnCooldown--;
        }
        shooter.update();
        for(temp_int_1 = 0; temp_int_1 < enemies.length; temp_int_1++)
        {
            if(enemyActive[temp_int_1])
            {
                enemies[temp_int_1].update();
            }
        }

    }
    
    /**
     * Draw order sets the layering: arena, HUD, enemies, pickup, foreground, shots, pillars,
     * shooter, target count, soft keys and hp gauge.
     */
    public final void  paint(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        g.drawImage(stageImage, 0, 0, 20);//draw the arena image
        game.drawHud(g, score, 4, 1);//draw the timer and score
        // Arena content is drawn 15 px higher until the matching translate back.
        g.translate(0, -15);
        for(temp_int_1 = 0; temp_int_1 < enemies.length; temp_int_1++)//now go through each potential enemy drawing each of them
        {
            if(enemyActive[temp_int_1])
            {
                enemies[temp_int_1].paint(g);
            }
        }
        //now draw flashing pickup
        if(pickupActive && (pickupTimer < 120 || pickupTimer % 5 == 0))
        {
           
            g.setClip(0, 0, 176, 208);
            // Anchor 17 is HCENTER|TOP. The pickup shows steadily while its timer is below 120,
            // then only when the timer is a multiple of 5.
            g.drawImage(FoxyCanvas.icons[3], pickup.x, pickup.y, 17);
        }
   
        // The foreground covers the enemies but not the shots; its clip starts at y 30.
        g.setClip(0, 30, foregroundImage.getWidth(),foregroundImage.getHeight());
        g.drawImage(foregroundImage, 0, 21, Graphics.TOP|Graphics.LEFT);
    
        
      //now draw shots   
        for(temp_int_1 = 0; temp_int_1 < shots.length; temp_int_1++)
        {
            if(shotActive[temp_int_1])
            {
                shots[temp_int_1].paint(g);
            }
        }
           
        // Pillars are drawn only after the 14-tick banner and while the wave lasts.
        if(waveRunning && elapsed >= 15 && elapsed < duration)
        {
            for(temp_int_1 = 0; temp_int_1 < 5; temp_int_1++)
            {
                if(pillarPhases[temp_int_1] <= -1)
                {
                    continue;
                }
                // Each phase uses a clip box around the pillar's point and shifts fireImage so a
                // different region of it shows through; phase 4 is never drawn.
                switch(pillarPhases[temp_int_1])
                {
                case 0:
                    g.setClip(pillarX[temp_int_1] - 5, pillarY[temp_int_1] - 5, 11, 11);
                    g.drawImage(fireImage, pillarX[temp_int_1] - 5, (pillarY[temp_int_1] - 5) - 33, 20);
                    break;

                case 1:
                    g.setClip(pillarX[temp_int_1] - 10, pillarY[temp_int_1] - 11, 21, 23);
                    g.drawImage(fireImage, (pillarX[temp_int_1] - 10) - 30, pillarY[temp_int_1] - 11, 20);
                    break;

                case 2:
                    g.setClip(pillarX[temp_int_1] - 15, pillarY[temp_int_1] - 16, 30, 33);
                    g.drawImage(fireImage, pillarX[temp_int_1] - 15, pillarY[temp_int_1] - 16, 20);
                    break;

                case 3:
                    g.setClip(pillarX[temp_int_1] - 11, pillarY[temp_int_1] - 12, 23, 24);
                    g.drawImage(fireImage, (pillarX[temp_int_1] - 11) - 30, (pillarY[temp_int_1] - 12) - 23, 20);
                    break;
                }
            }
            
        }
        shooter.draw(g);
        g.setColor(0x6699ff);
        g.setClip(0, 194, 176, 12);
        // Anchor 24 is TOP|RIGHT, so the count ends at x 173.
        g.drawString((new StringBuffer()).append("target x ").append(targetsLeft).toString(), 173, 194, 24);
        if(pickupCollected)
        {
            g.setClip(5, 188, 20, 20);
            g.drawImage(FoxyCanvas.icons[3], 5, 188, 20);
        }
        if(waveRunning && elapsed < 15)
        {
            game.paintStripeBanner(g);
        }
        // Undoes the earlier translate so the soft keys and hp gauge use screen coordinates.
        g.translate(0, 15);
        g.setClip(0, 193, 176, 15);
        game.drawSoftKeys(g, null, "PAUSE");
        g.setClip(0, 0, 176, 208);
        g.setColor(0xFF99FF);
        g.drawString("Foxy", 5, 193, 20);
        FoxyCanvas.drawGauge(g, game.progress.hp, game.progress.maxHp, 70, game.textRenderer.stringWidth("Foxy") + 10, 196);

    }
    
    /**
     * All keys are ignored during a wave. Keys -3 and -4 call move(2) and move(3) unless the
     * shooter state is 1 or 3.
     */
    public final void  handleKey(int keyCode)
    {
        if(waveRunning)
        {
            return;
        }
        else
        if(keyCode == -3)
        {
            if(shooter.getState() != 1 && shooter.getState() != 3)
            {
                shooter.move(2);
            }
        } else
        if(keyCode == -4)
        {
            if(shooter.getState() != 1 && shooter.getState() != 3)
            {
                shooter.move(3);
            }
        } else
        if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
        {
            if(shooter.getState() != 2)
            {
                shooter.startShoot();
                // Keys 1 to 9 pick cells 0 to 8 in reading order; key 5 aims at cell 4, the
                // centre.
                shooter.setTargetCell(keyCode - Canvas.KEY_NUM1);
            }
        }else
        if(keyCode == Canvas.KEY_NUM0 || keyCode == -2 && shooter.getState() != 2 && shooter.getState() != 3)
        {
            if(pickupCollected || FoxyCanvas.initialized)
            {
                shooter.startHide();
            }

        } else
        if(keyCode == Canvas.KEY_POUND)
        {
            if(FoxyCanvas.initialized)
            {
                // Pound forces a win with 100 hits from 100 shots and 400 points; star below sets
                // hp to 0 so the next update ends in a loss.
                targetsLeft = 0;
                hits = 100; shotsFired = 100; score = 400;
                finished = true; wonLevel = true;
            }
        } else
        if(keyCode == Canvas.KEY_STAR)
        {
            if(FoxyCanvas.initialized)
            {
                targetsLeft = 1; game.progress.hp = 0;
                hits = 100; shotsFired = 100; score = 400;
            }
        } else
        if(keyCode == -7)
        {
            // Key -7 passes event 9 to the canvas with this stage as source.
            game.onEvent((byte)9, this, 0, 0, 0, 0, 0, 0);
        }
   
    }

    /**
     * Releasing -3 or -4 calls the same move as pressing it, under the same shooter-state check.
     */
    public final void  handleKeyRelease(int keyCode)
    {
        if(waveRunning)
        {
            return;
        }
        if(keyCode == -3)
        {
            if(shooter.getState() != 1 && shooter.getState() != 3)
            {
                shooter.move(2);
            }
        } else
        if(keyCode == -4 && shooter.getState() != 1 && shooter.getState() != 3)
        {
            shooter.move(3);
        }
    }

    public final void  onEvent(byte eventType, Object source, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6)
    {
        if(eventType == 3)
        {
            // Event 3 starts the wave: 70 ticks, all pillars idle, every shot removed.
            elapsed = 0; duration = 70;
            for(temp_int_1 = 0; temp_int_1 < 5; temp_int_1++)
            {
                pillarPhases[temp_int_1] = -1;
            }
            pillarIndex = 0;
            for(int i = 0; i < shots.length; i++)
            {
                if(shotActive[i])
                {
                    shotActive[i] = false;
                }
            }

            game.resetSlide();
            waveRunning = true;
            return;
        }
        if(eventType == 1)
        {
            for(int j = 0; j < shots.length; j++)
            {
                // Event 1 frees the shot slot holding the source object, compared by reference.
                if(shotActive[j] && shots[j] == source)
                {
                    shotActive[j] = false;
                    return;
                }
            }

            return;
        }
        if(eventType == 2)
        {
            // Event 2 frees the slot holding the defeated Fighter, compared by reference.
            for(temp_int_1 = 0; temp_int_1 < enemies.length; temp_int_1++)
            {
                if(enemyActive[temp_int_1] && enemies[temp_int_1] == source)
                {
                    enemyActive[temp_int_1] = false;
                    break;
                }
            }
            // Only a positive arg2 counts toward the target. targetsLeft drops by arg1, is clamped
            // at 0, and reaching 0 wins. A positive arg2 is doubled before it is added, so 30
            // adds 60. A negative one is subtracted, and the score is floored at 0.
            if(arg2 > 0)
            {
                targetsLeft -= arg1;
            }
            if(targetsLeft < 0)
            {
                targetsLeft = 0;
            }
            if(targetsLeft == 0)
            {
                finished = true;
                wonLevel = true;
            }
            if(arg2 > 0)
            {
                arg2 *= 2;
            }
            score += arg2;
            if(score < 0)
            {
                score = 0;
            }
            // The canvas receives event 11 with the points just added, doubled when positive, plus
            // arg5 and arg6.
            game.onEvent((byte)11, this, arg2, arg5, arg6, 0, 0, 0);
            // For event 2, source must be a Fighter. A pickup drops 10 px below the enemy when
            // arg3 exceeds 80, arg2 is positive, and no pickup is out or held. It keeps that
            // enemy's cell flagged until collected or expired; otherwise the cell is freed at once.
            if(arg3 > 80 && arg2 > 0 && !pickupActive && !pickupCollected && targetsLeft < targetLimits[levelIndex])
            {
                pickupActive = true;
                blockedCell = ((Fighter)source).getCell();
                pickup = new Rect();
                pickup.x = ((Fighter)source).x;
                pickup.y = ((Fighter)source).y + 10;
                pickup.width = 20; pickup.height = 20; pickupTimer = 0;
            } else
            {
                cellUsed[((Fighter)source).getCell()] = false;
            }
            return;
        }
        if(eventType == 0)
        {
            // Event 0 fills the first inactive shot slot with a new Actor: type arg1, damage arg2,
            // start arg3,arg4, destination arg5,arg6. When all ten slots are active no shot is
            // created.
            for(temp_int_1 = 0; temp_int_1 < shots.length; temp_int_1++)
            {
                if(shotActive[temp_int_1])
                {
                    continue;
                }
                shots[temp_int_1] = new Actor(this);
                shots[temp_int_1].setType((byte)arg1);
                // Only types 0 and 3 get an image here.
                if(arg1 == 0)
                {
                    shots[temp_int_1].setImage(shurikenImage);
                }
                else
                if(arg1 == 3)
                {
                    shots[temp_int_1].setImage(bulletImage);
                }
                shots[temp_int_1].setDamage(arg2);
                // Bias is three times the JUMP_STAT entry for the player's character.
                shots[temp_int_1].setBias((byte)(3 * CharacterTable.JUMP_STAT[shooter.progress.characterIndex]));
                shots[temp_int_1].setPosition2(arg3, arg4);
                shots[temp_int_1].setDestination(arg5, arg6);
                shots[temp_int_1].reset();
                shotActive[temp_int_1] = true;
                break;
            }
            // shotsFired grows even when no slot was free.
            if(source == shooter)
            {
                shotsFired++;
            }
            return;
        }
    }

    /**
     * Places an enemy at a given column and row outside the random spawner. It passes cell 0 and
     * leaves cellUsed unset, so the spawner may still pick that cell.
     */
    public final void  spawnEnemy(int slot, byte level, byte kind, byte column, byte row)
    {
        enemies[slot] = new Fighter(this, level, kind, (byte)0);
        enemies[slot].setFrames(enemyImages);
        enemies[slot].x = enemyLaneX[column];
        enemies[slot].y = enemyLaneY[row];
        enemies[slot].start();
        enemies[slot].reset();
        enemyActive[slot] = true;
    }

    /**
     * This and updateEnemy need a Fighter in the slot; an empty slot throws NullPointerException.
     */
    public final void  setEnemyState(int slot, int state)
    {
        enemies[slot].setState(state);
    }

    public final void updateEnemy(int slot)
    {
        enemies[slot].update();
    }

}
