package Foxy;

import javax.microedition.lcdui.Image;

/**
 * The player's suit and stats. One instance, FoxyCanvas.progress, is shared with every scene;
 * stage, experience, points, rate and characterIndex are saved in slots 0-4 of Foxy_story, and the
 * scenes set the fight stats from CharacterTable when a mission starts.
 */
public final class Progress {
	/**
	 * Experience needed to reach each suit level 0-8; thresholds[stage + 1] is the next goal.
	 */
	public static final int[] thresholds = {0, 100, 250, 450, 700, 1000, 1400, 1900, 2500};

	public int stage; // suit level 0-8
	public int experience;
	public int points;
	public int rate; // average rate in %
	public int characterIndex; // suit / costume 0-8

	public int hp;
	public int maxHp;
	public int attack;
	public int defense;
	public int kickPower;
	public int jumpPower;

	public Image sprites; // the player's sprite sheet for the current mission
}
