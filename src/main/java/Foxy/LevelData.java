package Foxy;

public final class LevelData {
	
	private byte level;
	private String[] data;
	
	/**
	 * Entry 0 holds the level number and the remaining entries are its strings.
	 */
	public LevelData(String[] levelData) {
		level = (byte)Integer.parseInt(levelData[0]);
		data = levelData;
	}
	public final int getCount() {
		return data.length - 1;
	}
	public final int getLevel() {
		return level;
	}
	public final String getString(int index) {
		// Indexes are shifted by one past the level number, and a null entry reads as "".
		if(data[index + 1] == null) return "";
		
		return data[index + 1];
	}
}
