package Foxy;

/**
 * Static data describing the playable characters and their core stats
 */
public final class CharacterTable {
	/**
	 * Parallel tables: entry i of each stat array belongs to CHARACTER_NAMES[i], so all arrays
	 * must keep the same order and length.
	 */
	public static final String[] CHARACTER_NAMES = { "Ninja", "Spy", "Cmdo", "Dark", "Ninja_S", "Spy_S", "Cmdo_S", "Dark_S", "Paradise" };
	public static final int[] HP_STAT = { 3, 4, 5, 1, 3, 4, 5, 1, 1 };
	public static final int[] POWER_STAT = { 3, 1, 3, 5, 4, 2, 3, 5, 1 };
	public static final int[] DEFENSE_STAT = { 3, 3, 3, 4, 3, 3, 4, 5, 1 };
	public static final int[] JUMP_STAT = { 3, 4, 1, 2, 3, 4, 1, 2, 5 };
}
