/*
 * Runs one timed level: the player steers an aim point over a tile map and throws shuriken at
 * eight enemies, trying to hit the one target chosen at random, helped by clues that appear over
 * time. loadStep advances loading by one step per call and stops changing once it reaches 100.
 * initLevel must run before resetLevel, since enemies are handed the map it builds, and startGame
 * uses the clock that resetLevel creates. After that, update and render run every frame, with key
 * events in between. The index, cameraX and cameraY fields serve as loading counters before update
 * reuses them for other purposes.
 */
package Foxy;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Listens for its own type 1 event, which update raises when a shuriken hits.
 */
public final class LevelScreen implements GameEventListener {
	
	/**
	 * The position of game.menuIndex in this array becomes levelIndex, which picks the stage and
	 * the column of enemySlots.
	 */
	public int[] missionIds;
	public int[] stages;
	/**
	 * Each row is one of the eight enemy slots and each column is a level index. A non-zero entry
	 * minus one is passed to the Creature constructor, and zero leaves the slot empty.
	 */
	public int[][] enemySlots;
	/**
	 * Indexed by slot, like the rows of enemySlots. Mode 1 draws as red on the radar and any other
	 * mode draws as yellow.
	 */
	public int[] enemyModes;
	public int[] enemySpeeds;
	/**
	 * One flag per clue kind. Each kind can be shown only once per round.
	 */
	public boolean[] messageAvailable;
	
	FoxyCanvas game;
	
	TileMap map;
	Rect player;
	Rect target;

	/**
	 * The target enemy's last position, used to place the alarm icon.
	 */
	int spotX;
	int spotY;
	
	/**
	 * During loading this is the progress value from 0 to 100. Afterwards it is a shared loop
	 * counter, and innerIndex serves as its nested counterpart.
	 */
	int index;
	int cameraX;
	int cameraY;
	int innerIndex;
	
	private boolean roundOver;
	private boolean won;
	private int levelIndex;
	private int score;
	private int accuracy;
	private int accuracyBonus;
	private int startShuriken;
	private int shurikenCount;
	private int shotsFired;
	/**
	 * The slot index of this round's target. Slots 0 to 3 are described as carrying a knife and
	 * the others a gun.
	 */
	private byte randomEnemy;
	
	private Creature[] enemies;
	private boolean[] enemyActive;
	private Vector shurikens;
	/**
	 * Hits are queued here and removed from shurikens later, so the in-flight list is never shrunk
	 * while update is looping over it.
	 */
	private Vector spentShurikens;
	private Creature targetEnemy;
	
	private String[] messages;
	/**
	 * Counted down once per update. A throw sets it to 50 and toggling the clue panel sets it to
	 * 10; either action is refused while it is above zero.
	 */
	private int messageCooldown;
	private int elapsed;
	private boolean showMessages;
	private boolean showAlarm;

	private Image shurikenImage;
	private Image[] enemyImages;
	private Image[] tileImages;
	
	private boolean initialized;
	private boolean movingLeft;
	private boolean movingRight;
	private boolean movingUp;
	private boolean movingDown;
	/**
	 * While this is set, running out of time or shuriken does not end the round, so the dying
	 * enemy can finish first.
	 */
	private boolean enemyDying;

	private Rect lockedEnemy;
	private boolean enemySpotted;
	
	private int[] drawOrder;
	
	public LevelScreen(FoxyCanvas owner) {
		missionIds = new int[] { 4, 9, 18, 20, 22 };
		stages = new int[] { 6, 7, 8, 9, 10 };
		enemySlots = new int[][] { {  34, 42, 50, 58, 66 },
		 					 	   {  35, 43, 51, 59, 67 },
		 					 	   {  36, 44, 52, 60, 68 },
		 					 	   {  37, 45, 53, 61, 69 },
		 					 	   {  38, 46, 54, 62, 70 },
		 					 	   {  39, 47, 55, 63, 71 },
		 					 	   {  40, 48, 56, 64, 72 },
		 					 	   {  41, 49, 57, 65, 73 } };
		enemyModes = new int[] { 0, 0, 0, 0, 
				 			  1, 1, 1, 1 };
		enemySpeeds = new int[] { 4, 1, 4, 1, 4, 1, 4, 1 };
		messageAvailable = new boolean[] { true, true, true };
		
		game = owner;
		
		enemies = new Creature[8];
		enemyActive = new boolean[8];
		shurikens = new Vector();
		spentShurikens = new Vector();
		
		tileImages = new Image[46];
		enemyImages = new Image[60];
		
		initialized = false;
	}
	
	/**
	 * Returns the progress value. While cameraY is above zero, each call only decrements it and
	 * returns without progress; for example, cameraY 3 stalls three calls. At 0 it loads the enemy
	 * frames, at 40 the shuriken image, at 50 the tiles, and at 90 it drops backdrops[1]. At 100
	 * the value is returned unchanged.
	 */
	public final int loadStep()
	{
		if(index < 100)
		{
			if(cameraY > 0)
			{
				cameraY --;
				return index;
			}
			cameraY = 0;
		}
		else
		{
			return index;
		}
		try
		{
			if(index == 0)
			{
				for(cameraX = 0; cameraX < enemyImages.length; cameraX ++)
				{
					// If any frame fails to load, the outer catch abandons the rest of this loop,
					// but index still advances.
					enemyImages[cameraX] = Image.createImage("/infiltration_enemy/" + cameraX + ".png");
				}
			}
			else if(index == 40)
			{
				shurikenImage = Image.createImage("/shuriken_player.png");
			}
			else if(index == 50)
			{
				for(cameraX = 0; cameraX < 46; cameraX ++)
				{
					try
					{
						// Tile files are numbered from 1 and stored from slot 0. A tile that fails
						// to load stays null without stopping the others.
						tileImages[cameraX] = Image.createImage("/Tile/" + (cameraX + 1) + ".png");
					}
					catch(Exception ex)
					{
					}
				}
			}
			else if(index == 90)
			{
				game.backdrops[1] = null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		index ++;
		
		return index;
	}
	public final void initLevel()
	{
		// Runs once per screen instance. If menuIndex matches no mission id, levelIndex keeps its
		// previous value.
		if(initialized) return;
		
		for(index = 0; index < missionIds.length; index ++)
		{
			if(missionIds[index] == game.menuIndex)
			{
				levelIndex = index;
				
				break;
			}
		}
		
		// The starting shuriken count is the average of the character's HP and defense stats,
		// using integer division; for example, 5 and 4 give 4.
		startShuriken = (CharacterTable.HP_STAT[game.progress.characterIndex] + CharacterTable.DEFENSE_STAT[game.progress.characterIndex]) / 2;
		
		player = new Rect();
		player.x = 88; 
		player.y = 104;

		player.width = FoxyCanvas.icons[1].getWidth();
		player.height = FoxyCanvas.icons[1].getHeight();

		// The aim rectangle starts out on the player and later snaps to nearby enemies in update.
		target = new Rect();
		
		target.x = player.x;
		target.y = player.y;
		target.width = player.width;
		target.height = player.height;
		
		map = new TileMap();
		map.setTarget(player);

		// This shares the array that loadStep filled at step 50, so loading must reach that step
		// before the map is drawn.
		map.tileImages = tileImages;
		
		map.loadMap(stages[levelIndex]);
		
		initialized = true;
		
		score = 0;
	}
	/**
	 * Restores all per-round state and fills every non-empty enemy slot using the column for
	 * levelIndex.
	 */
	public final void resetLevel()
	{
		messages = new String[3];
		messageCooldown = 0;
		messages[2] = messages[1] = messages[0] = "";
		showMessages = false;
		showAlarm = false;
		spotX = spotY = 0;
		
		roundOver = false;
		won = false;
		
		enemyDying = false;
		shotsFired = 0;
		shurikenCount = startShuriken;
		
		movingRight = movingLeft = false;
		
		for(int i = 0; i < enemies.length; i ++)
		{
			enemies[i] = null;
			enemyActive[i] = false;
		}
		shurikens.removeAllElements();
		spentShurikens.removeAllElements();
		
		// Picks the slot whose enemy becomes targetEnemy in the loop below.
		randomEnemy = (byte)FoxyCanvas.randomInt(8);
		
		try
		{
			for(index = 0; index < enemySlots.length; index ++)
			{
				if(enemySlots[index][levelIndex] != 0)
				{
					Creature customer = new Creature(enemySlots[index][levelIndex] - 1, game);
					customer.setMap(map);
					customer.setSpeed(enemySpeeds[index]);
					customer.setMode(enemyModes[index]);
					customer.setFrames(enemyImages);
					customer.reset();
					enemies[index] = customer;
					enemyActive[index] = true;
					
					if(index == randomEnemy) targetEnemy = customer;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		score = 0;
		
		drawOrder = new int[enemies.length];
		
		messageAvailable[2] = messageAvailable[1] = messageAvailable[0] = true;
		
		// A new countdown clock set to one minute. It does not run until startGame is called.
		if(game.hud != null) game.hud = null;
		
        game.hud = new GameClock();
        game.hud.setCountDown(true);
        game.hud.setStartMinutes(1);
        game.hud.reset();
	}
	public final void startGame()
	{
		game.hud.start();
	}
	
	/**
	 * Clue 0 depends on the target's slot, clue 1 on whether its max cooldown is positive, and
	 * clue 2 on its speed, where any speed above 1 is reported as slow.
	 */
	private String describeEnemy(int whichClue)
	{
		if(whichClue == 0)
		{
			if(randomEnemy <= 3)
			{
				return "He has a knife.";
			}
			else
			{
				return "He has a gun.";
			}
		}
		else if(whichClue == 1)
		{
			if(targetEnemy.getMaxCooldown() > 0)
			{
				return "He sometimes stop walking.";
			}
			else
			{
				return "He never stop walking.";
			}
		}
		else
		{
			if(targetEnemy.getSpeed() > 1)
			{
				return "He walks slowly.";
			}
			else
			{
				return "He walks fast.";
			}
		}
	}
	/**
	 * Once roundOver is set, each call scores the round, reports it to the game as event 8 and
	 * clears the enemies. Otherwise it advances the clock-driven clues, the player, the shuriken
	 * and the enemies, then aims and orders the drawing.
	 */
	public final void update()
	{
		if(roundOver)
		{
			game.hud.setPaused(true);
			
			// Time bonus: 3000 within 15 seconds, then 100 less per extra second, with a floor of
			// zero. For example, 30 seconds gives 1500 and 45 or more gives 0.
			if(game.hud.getElapsed() <= 15)
			{
				game.timeBonus = 3000;
			}
			else
			{
				game.timeBonus = 3000 - (game.hud.getElapsed() - 15) * 100;
				
				if(game.timeBonus < 0) game.timeBonus = 0;
			}
			if(won)
			{
				if(shotsFired > 0)
				{
					// Accuracy uses integer division: one throw gives 100 and a bonus of 2000, and
					// three throws give 33 and a bonus of 660.
					accuracy = 100 / shotsFired;
					accuracyBonus = accuracy * 20;
				}
				else
				{
					accuracy = 0;
					accuracyBonus = 0;
				}
				score += accuracyBonus + game.timeBonus;
				
				score += FoxyCanvas.tensRoundDelta(score);
				
				// Argument 1 marks a win and -1 a loss. On a loss, the next flag is 1 only when
				// the loss came from running out of shuriken.
				game.onEvent((byte)8, this, score, accuracy, 0x1, 0x0, 0, 0);
			}
			else
			{
				score += FoxyCanvas.tensRoundDelta(score);
				
				if(shurikenCount == 0)
				{
					game.onEvent((byte)8, this, score, accuracy, -1, 0x1, 0, 0);
				}
				else
				{
					game.onEvent((byte)8, this, score, accuracy, -1, 0x0, 0, 0);
				}
			}

			shurikens.removeAllElements();
			spentShurikens.removeAllElements();
			
			for(int i = 0; i < enemies.length; i ++)
			{
				enemies[i] = null;
				enemyActive[i] = false;
			}
			return;
		}
		elapsed = game.hud.getElapsed();
		// This only sets the flags. Scoring happens on the next call, and the rest of this frame
		// still runs.
		if((elapsed >= 60 || shurikenCount == 0) && !enemyDying)
		{
			roundOver = true;
			won = false;
			
			game.hud.setPaused(true);
		}
		// At 0, 15 and 30 seconds a clue goes into slot 0, 1 or 2; elapsed/15 maps 15 to 1 and 30
		// to 2. The empty-slot check means each slot is filled once, even though the condition
		// holds for a whole second of frames.
		if(elapsed % 15 == 0 && elapsed < 45)
		{
			if(elapsed > 0)
			{
				elapsed /= 15;
			}
			if(messages[elapsed].length() == 0)
			{
				// The loop retries random kinds until it finds an unused one. There are three
				// slots and three kinds, so a free kind is left each time.
				for(index = FoxyCanvas.randomInt(3); !messageAvailable[index]; index = FoxyCanvas.randomInt(3));
				
				messages[elapsed] = describeEnemy(index);
				
				messageAvailable[index] = false;
				
				showMessages = true;
			}
		}
		// From 45 seconds on, the alarm icon marks the target and the radar highlights it in
		// green.
		if(elapsed >= 45)
		{
			showAlarm = true;
		}
		if(messageCooldown > 0) messageCooldown --;
		
		removeSpentShurikens();
		
		// Each held direction moves the player by JUMP_STAT + 2 pixels. The bound is checked
		// before the move, so one step can pass it.
		if(movingUp && player.y > 16)
		{
			player.y -= CharacterTable.JUMP_STAT[game.progress.characterIndex] + 2;
		}
		if(movingDown && player.y < map.mapHeight - 16) 
		{
			player.y += CharacterTable.JUMP_STAT[game.progress.characterIndex] + 2;
		}
		if(movingLeft && player.x > 0)
		{
			player.x -= CharacterTable.JUMP_STAT[game.progress.characterIndex] + 2;
		}
		if(movingRight && player.x < map.mapWidth)
		{
			player.x += CharacterTable.JUMP_STAT[game.progress.characterIndex] + 2;
		}
		for(index = 0; index < shurikens.size(); index ++)
		{
			Actor shuriken = (Actor)shurikens.elementAt(index);
			shuriken.update();
			
			for(innerIndex = 0; innerIndex < enemies.length; innerIndex ++)
			{
				// A shuriken counts as a hit only after isDone and only once, since a queued
				// shuriken is skipped. It hits at most one enemy, because the loop breaks after
				// the first.
				if(enemyActive[innerIndex] && shuriken.collidesWith(enemies[innerIndex]) && shuriken.isDone() && !spentShurikens.contains(shuriken))
				{
					enemies[innerIndex].setState(6);
					
					enemyDying = true;
				
					onEvent((byte)1, shuriken, 0, 0, 0, 0, 0, 0);

					break;
				}
			}
		}
		
		for(index = 0; index < enemies.length; index ++)
		{
			if(enemyActive[index])
			{
				enemies[index].update();
				
				if(enemies[index] == targetEnemy)
				{
					spotX = enemies[index].x;
					spotY = enemies[index].y;
				}
				if(enemies[index].isGone())
				{
					// Removing a non-target enemy only costs a shuriken; the round is won only
					// when the target's dying finishes.
					if(enemies[index] == targetEnemy)
					{
						roundOver = true;
						won = true;
					}
					enemyActive[index] = false;
					
					enemyDying = false;
				}
			}
		}
		removeSpentShurikens();
		
		// Auto-aim: an active enemy qualifies when the player is within 40 pixels horizontally and
		// 50 vertically of its centre. The limits then shrink to the player's distance from its
		// x+15 and y+15 point, so a later enemy must be closer to replace it. For example, with
		// the player at (90,110) and a 30x30 enemy at (100,100), the distances are 25 and 5, and
		// the target snaps to (100,100).
		int spotXDistHeld = 40;
		int spotYDistHeld = 50;
		int lastX = 0;
		int lastY = 0;
		
		for(index = 0; index < enemies.length; index ++)
		{
			if(enemyActive[index])
			{
				int enemyMidX = enemies[index].x + enemies[index].width / 2;
				int enemyMidY = enemies[index].y + enemies[index].height / 2;
				
				if(Math.abs(player.x - enemyMidX) <= spotXDistHeld && Math.abs(player.y - enemyMidY) <= spotYDistHeld)
				{
					spotXDistHeld = Math.abs(player.x - (enemies[index].x + 15));
					spotYDistHeld = Math.abs(player.y - (enemies[index].y + 15));
					
					lastX = enemies[index].x;
					lastY = enemies[index].y;
				}
			}
			// This is checked on every pass, but only the result of the last pass stands.
			if(spotXDistHeld < 40 && spotYDistHeld < 50)
			{
				target.x = lastX;
				target.y = lastY;
			}
			else
			{
				target.x = player.x;
				target.y = player.y;
			}
		}
		enemySpotted = false;
		lockedEnemy = null;
		
		// The first active enemy, in slot order, that overlaps the aim becomes the homing target
		// for throws.
		for(index = 0; index < enemies.length; index ++)
		{
			if(enemyActive[index] && enemies[index].collidesWith(target))
			{
				enemySpotted = true;
				lockedEnemy = enemies[index];
				
				break;
			}
		}
		map.updateScroll();
		for(index = 0; index < enemies.length; index ++)
		{
			drawOrder[index] = index;
		}
		// Sorts slot indexes by ascending y, so enemies lower on the screen are drawn later and
		// appear on top.
		for(index = 0; index < enemies.length; index ++)
		{
			for(innerIndex = enemies.length; innerIndex > index; innerIndex --)
			{
				if(enemies[drawOrder[innerIndex - 1]].y < enemies[drawOrder[index]].y)
				{
					int temp = drawOrder[innerIndex - 1];
					drawOrder[innerIndex - 1] = drawOrder[index];
					drawOrder[index] = temp;
				}
			}
		}
		// Centres a map smaller than the 176x208 screen; for example, a map 150 wide gives an
		// offset of 13.
		cameraX = map.mapWidth < 176 ? (176 - map.mapWidth) / 2 : 0;
		cameraY = map.mapHeight < 208 ? (208 - map.mapHeight) / 2 : 0;
	}
	/**
	 * Draws the HUD, then clips the playfield to y 15 to 193 for the map, enemies and aim icon.
	 * After that come the shuriken count strip, the foreground, the clues, the alarm, the
	 * shuriken, the soft keys and the radar. Any exception is swallowed, leaving that frame partly
	 * drawn.
	 */
	public final void render(Graphics graphics)
	{
		try
		{
			graphics.setClip(0, 0, 176, 208);
			
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			
	        game.drawHud(graphics, score, 4, 0x1);
			
			graphics.setClip(0, 15, 176, 178);
			
			map.drawBackground(graphics, cameraX, cameraY);
			
			for(index = 0; index < drawOrder.length; index ++)
			{
				enemies[drawOrder[index]].draw(graphics, map.getScrollX() - cameraX, map.getScrollY() - cameraY);
			}
			// When locked on, icons[1] is drawn offset by (5,25); otherwise icons[4] is drawn at
			// the aim point.
			if(enemySpotted)
			{
				graphics.setClip(target.x - map.getScrollX() + cameraX + 5, target.y - (map.getScrollY() - cameraY) + 25, FoxyCanvas.icons[1].getWidth(), FoxyCanvas.icons[1].getHeight());
				
				graphics.drawImage(FoxyCanvas.icons[1], target.x - map.getScrollX() + cameraX + 5, target.y - (map.getScrollY() - cameraY) + 25, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				graphics.setClip(target.x - map.getScrollX() + cameraX, target.y - (map.getScrollY() - cameraY), FoxyCanvas.icons[4].getWidth(), FoxyCanvas.icons[4].getHeight());
				
				graphics.drawImage(FoxyCanvas.icons[4], target.x - map.getScrollX() + cameraX, target.y - (map.getScrollY() - cameraY), Graphics.TOP | Graphics.LEFT);		
			}
			graphics.setClip(0, 176, 176, 32);
			
			graphics.setColor(0);
			graphics.fillRect(0, 176, 176, 32);
			
			graphics.setColor(0xff99ff);
			graphics.drawString("Shuriken x " + shurikenCount, 2, 188, Graphics.TOP | Graphics.LEFT);
			
			graphics.setClip(0, 0, 176, 208);
			
			map.drawForeground(graphics, cameraX, cameraY);
			
			if(showMessages)
			{
				game.drawPanel(graphics, 10, 37, 150, 51);
				
				graphics.setColor(0xffffff);
				if(messages[0].length() > 0) graphics.drawString(messages[0], 15, 42, Graphics.TOP | Graphics.LEFT);
				if(messages[1].length() > 0) graphics.drawString(messages[1], 15, 57, Graphics.TOP | Graphics.LEFT);
				if(messages[2].length() > 0) graphics.drawString(messages[2], 15, 72, Graphics.TOP | Graphics.LEFT);
			}
			if(showAlarm)
			{
				graphics.setClip(0, 0, 176, 208);
				graphics.drawImage(FoxyCanvas.icons[5], spotX - map.getScrollX() - cameraX + 18, spotY, Graphics.TOP | Graphics.HCENTER);
			}
			
			for(index = 0; index < shurikens.size(); index ++)
			{
				Actor shuriken = (Actor)shurikens.elementAt(index);
				shuriken.drawAt(graphics, map.getScrollX() - cameraX, map.getScrollY() - cameraY);
			}
			graphics.setClip(0, 0, 176, 208);
			
			game.drawSoftKeys(graphics, null, "PAUSE");
			
			// The radar scales world coordinates by one tenth into a box 30 pixels high, set at
			// the right edge at y 162. For example, a map 400 wide gives a box 40 wide starting at
			// x 135.
			int radarX = player.x / 10;
			int radarY = player.y / 10 + 5;
			int width = map.mapWidth / 10;
			
			graphics.translate(176 - width - 1, 162);

			graphics.setColor(0xffffff);
			graphics.drawRect(0, 0, width - 1, 29);

			graphics.setClip(1, 1, width - 2, 28);

			graphics.setColor(0x333333);
			graphics.drawLine(radarX, 1, radarX, 28);
			graphics.drawLine(1, radarY, width - 2, radarY);
			
			graphics.drawRect(radarX - 4, radarY - 4, 8, 8);
			
			for(int i = 0; i < enemies.length; i ++)
			{
				if(enemyActive[i])
				{
					radarX = enemies[i].x / 10;
					radarY = enemies[i].y / 10 + 7;
					
					// The target shows in green only once the alarm is on, so earlier it looks
					// like any other enemy.
					if(enemies[i] == targetEnemy && showAlarm)
						graphics.setColor(0x00ff00);
					else
						graphics.setColor(enemies[i].getMode() == 1 ? 0xff0000 : 0xffff00);
					
					graphics.fillRect(radarX - 1, radarY - 1, 3, 3);
					
					graphics.setColor(0xffffff);

					// small arrow pointing in the enemy's facing direction
					switch(enemies[i].getFacing())
					{
						case 3: // right
							graphics.drawLine(radarX + 2, radarY, radarX + 2, radarY);
							graphics.drawLine(radarX + 3, radarY - 1, radarX + 3, radarY + 1);
							graphics.drawLine(radarX + 4, radarY - 2, radarX + 4, radarY + 2);
					break;
						case 2: // left
							graphics.drawLine(radarX - 2, radarY, radarX - 2, radarY);
							graphics.drawLine(radarX - 3, radarY - 1, radarX - 3, radarY + 1);
							graphics.drawLine(radarX - 4, radarY - 2, radarX - 4, radarY + 2);
					break;
						case 1: // down
							graphics.drawLine(radarX, radarY + 2, radarX, radarY + 2);
							graphics.drawLine(radarX - 1, radarY + 3, radarX + 1, radarY + 3);
							graphics.drawLine(radarX - 2, radarY + 4, radarX + 2, radarY + 4);
					break;
						case 0: // up
							graphics.drawLine(radarX, radarY - 2, radarX, radarY - 2);
							graphics.drawLine(radarX - 1, radarY - 3, radarX + 1, radarY - 3);
							graphics.drawLine(radarX - 2, radarY - 4, radarX + 2, radarY - 4);
					break;
					}
				}
			}
			// Undoes the earlier translate so later drawing uses screen coordinates again.
			graphics.translate(1 + width - 176, -162);
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Clears only the in-flight list and leaves any queued hits.
	 */
	public final void clearShurikens()
	{
		shurikens.removeAllElements();
	}
	
	/**
	 * Each pass removes the shuriken from the flight list and dequeues it. The i-- keeps the index
	 * at 0, so the whole queue drains.
	 */
	private void removeSpentShurikens()
	{
		int i = 0;
		
		for(i = 0; i < spentShurikens.size(); i ++)
		{
			shurikens.removeElement(spentShurikens.elementAt(i));
			spentShurikens.removeElementAt(i --);
		}
	}
	/**
	 * Direction presses clear the other three flags, so only one direction is active at a time.
	 */
	public final void onKeyPressed(int keyCode)
	{
		switch(keyCode)
		{
			case -7: // right soft key
				game.onEvent((byte)9, this, 0, 0, 0, 0, 0, 0);
				
		    return;
			case -5: // fire key
			case Canvas.KEY_NUM5:
				if(roundOver) return;
				
				// Throwing does not lower shurikenCount, which drops only when a hit reaches
				// onEvent. With no shuriken in flight at least 1 must remain; with some in flight
				// at least 2 must remain.
				if(shurikens.size() <= 0)
				{
					if(messageCooldown > 0 || shurikenCount <= 0) return;
					
					Actor shuriken = new Actor(this);
			
					shuriken.setImage(shurikenImage);
					shuriken.setType((byte)0);
					shuriken.setDamage(999);
					// The shuriken starts at the player's x and a fixed y of 150, aimed at the
					// current target. Its bias is 1.5 times JUMP_STAT using integer maths; for
					// example, 3 gives 4.
					shuriken.setPosition2(player.x, 150);
					shuriken.setDestination(target.x, target.y);
					shuriken.setBias((byte)(CharacterTable.JUMP_STAT[game.progress.characterIndex] + CharacterTable.JUMP_STAT[game.progress.characterIndex] / 2));
					
					if(enemySpotted)
					{
						shuriken.setTracking(true);
						shuriken.setTarget(lockedEnemy);
					}
					shuriken.reset();
					
					shurikens.addElement(shuriken);
					
					shotsFired ++;
					messageCooldown = 50;
					
					return;
				}
				if(messageCooldown > 0 || shurikenCount <= 1) return;
				
				Actor shuriken = new Actor(this);
		
				shuriken.setImage(shurikenImage);
				shuriken.setType((byte)0);
				shuriken.setDamage(999);
				shuriken.setPosition2(player.x, 150);
				shuriken.setDestination(target.x, target.y);
				shuriken.setBias((byte)(CharacterTable.JUMP_STAT[game.progress.characterIndex] + CharacterTable.JUMP_STAT[game.progress.characterIndex] / 2));
				
				if(enemySpotted)
				{
					shuriken.setTracking(true);
					shuriken.setTarget(lockedEnemy);
				}
				shuriken.reset();
				
				shurikens.addElement(shuriken);
				
				shotsFired ++;
				messageCooldown = 50;

		    return;
			case -4: // right
			case Canvas.KEY_NUM6:
				movingLeft = false;
				movingRight = true;
				movingDown = false;
				movingUp = false;

		    return;
			case -3: // left
			case Canvas.KEY_NUM4:
				movingLeft = true;
				movingRight = false;
				movingDown = false;
				movingUp = false;

		    return;
			case -2: // down
			case Canvas.KEY_NUM8:
				movingDown = true;
				movingRight = false;
				movingLeft = false;
				movingUp = false;
		    return;
			case Canvas.KEY_NUM0:
				if(messageCooldown > 0) return;
				
				showMessages = !showMessages;
				messageCooldown = 10;
				
		    return;
			// Only when FoxyCanvas.initialized is set, this ends the round as a win with 5 throws
			// counted, giving an accuracy of 20.
			case Canvas.KEY_POUND:
				if(!FoxyCanvas.initialized) return;

				roundOver = true;
				won = true;
				shotsFired = 5;
				
		    return;
			case Canvas.KEY_STAR:
				if(!FoxyCanvas.initialized) return;

				// With the count at zero, the next update ends the round as a loss.
				shurikenCount = 0;

		    return;
			case -1: // up
			case Canvas.KEY_NUM2:
				movingLeft = false;
				movingRight = false;
				movingDown = false;
				movingUp = true;
		}
	}
	
	/**
	 * Clears only the released key's own flag, so releasing an older key leaves the newer
	 * direction running.
	 */
	public final void onKeyReleased(int keyCode) {
		switch(keyCode)
		{
			case -3:
			case Canvas.KEY_NUM4:
				movingLeft = false;
			return;
			case -4:
			case Canvas.KEY_NUM6:
				movingRight = false;
			return;
			case -2:
			case Canvas.KEY_NUM8:
				movingDown = false;
			return;
			case -1:
			case Canvas.KEY_NUM2:
				movingUp = false;
		}
	}
	
	/**
	 * Drops the image references and finishes the clock, if there is one.
	 */
	public final void release() {
		enemyImages = null;
		shurikenImage = null;
		tileImages = null;
		
		if(game.hud != null) game.hud.finish();
	}
	/**
	 * Type 1 comes from a hit in update. It queues the shuriken for removal and spends one from
	 * the count, and other types are ignored.
	 */
	public final void onEvent(byte type, Object sender, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
		switch(type)
		{
			case 1:
				spentShurikens.addElement(sender);
				shurikenCount --;
		}
	}
}
