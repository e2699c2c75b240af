/*
 * Fixed game data held in static arrays: mission names indexed by mission number, and creature
 * tables indexed by creature id. The five creature arrays run in parallel with 73 entries each, so
 * one id reads its waypoints, pause and key flag at the same index.
 */
package Foxy;

/**
 * Fixed game data: mission names, indexed by mission 0-27 (menuIndex).
 */
public final class Config {
	/**
	 * The tests use mission 8 ("Lily") and mission 27 ("Rose") as the duel missions.
	 */
	public static final String[] missionNames = {
		"Street Sweep", "Night Visit", "Rooftop Run", "Warehouse Blast", "Crowd Hunt", "Harbour Sweep", "Office Visit",
		"Depot Blast", "Lily", "Market Hunt", "Bridge Blast", "Dock Sweep", "Lab Visit", "Vault Visit", "Tower Blast",
		"Park Sweep", "Alley Sweep", "Yard Blast", "Club Hunt", "Plant Blast", "Party Hunt", "Tunnel Sweep", "Casino Hunt",
		"Base Sweep", "Factory Blast", "Palace Visit", "Final Sweep", "Rose"
	};

	/**
	 * Creature data, indexed by creature id: InfiltrationLevel uses ids 0-32, LevelScreen 33-72.
	 * Waypoints are cell codes row * 32 + col, and a 0 ends the route; pauseTimes are the idle ticks
	 * at a waypoint, and holdsKey marks InfiltrationLevel's key holder.
	 */
	public static final int[] waypoint0 = {
		104, 172, 148, 198, 212, 136, 198, 112, 178, 207, 152,
		217, 72, 132, 196, 110, 174, 80, 208, 146, 100, 166,
		142, 208, 194, 74, 132, 196, 116, 174, 238, 150, 226,
		66, 76, 86, 130, 140, 150, 194, 204, 86, 130, 140,
		150, 194, 204, 214, 66, 140, 150, 194, 204, 214, 66,
		76, 86, 194, 204, 214, 66, 76, 86, 130, 140, 214,
		66, 76, 86, 130, 140, 150, 194
	};
	/**
	 * This is the second waypoint. For example, creature 0 walks from cell 104 (row 3, column 8)
	 * to cell 110 (row 3, column 14).
	 */
	public static final int[] waypoint1 = {
		110, 178, 156, 208, 222, 142, 204, 118, 186, 214, 157,
		222, 78, 138, 204, 116, 182, 88, 216, 152, 108, 174,
		148, 216, 202, 82, 140, 204, 122, 182, 246, 156, 232,
		72, 82, 92, 136, 146, 156, 200, 210, 92, 136, 146,
		156, 200, 210, 220, 72, 146, 156, 200, 210, 220, 72,
		82, 92, 200, 210, 220, 72, 82, 92, 136, 146, 220,
		72, 82, 92, 136, 146, 156, 200
	};
	/**
	 * These two arrays stay all zero, so every route ends after its first two waypoints.
	 */
	public static final int[] waypoint2 = new int[73];
	public static final int[] waypoint3 = new int[73];
	/**
	 * InfiltrationLevel creatures (ids 0-32) all wait 20 ticks. From id 33 on, the waits run in
	 * pairs of 30, 30, 0, 0.
	 */
	public static final int[] pauseTimes = {
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
		30, 30, 0, 0, 30, 30, 0, 0, 30, 30, 0,
		0, 30, 30, 0, 0, 30, 30, 0, 0, 30, 30,
		0, 0, 30, 30, 0, 0, 30, 30, 0, 0, 30,
		30, 0, 0, 30, 30, 0, 0
	};
	/**
	 * True only at ids 4, 11, 19, 24 and 32, all of them in InfiltrationLevel's range.
	 */
	public static final boolean[] holdsKey = {
		false, false, false, false, true, false, false, false, false, false, false,
		true, false, false, false, false, false, false, false, true, false, false,
		false, false, true, false, false, false, false, false, false, false, true,
		false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false
	};
}
