package Foxy;

/**
 * Fixed game data: mission names, indexed by mission 0-27 (menuIndex).
 */
public final class Config {
	public static final String[] missionNames = {
		"Street Sweep", "Night Visit", "Rooftop Run", "Warehouse Blast", "Crowd Hunt", "Harbour Sweep", "Office Visit",
		"Depot Blast", "Lily", "Market Hunt", "Bridge Blast", "Dock Sweep", "Lab Visit", "Vault Visit", "Tower Blast",
		"Park Sweep", "Alley Sweep", "Yard Blast", "Club Hunt", "Plant Blast", "Party Hunt", "Tunnel Sweep", "Casino Hunt",
		"Base Sweep", "Factory Blast", "Palace Visit", "Final Sweep", "Rose"
	};
}
