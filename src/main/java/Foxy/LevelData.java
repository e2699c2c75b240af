package Foxy;

public final class LevelData {
	
	private byte speaker;
	private String[] data;
	
	/**
	 * Entry 0 holds the speaker number and the remaining entries are its strings.
	 */
	public LevelData(String[] levelData) {
		speaker = (byte)Integer.parseInt(levelData[0]);
		data = levelData;
	}
	public final int getCount() {
		return data.length - 1;
	}
	public final int getSpeaker() {
		return speaker;
	}
	public final String getString(int index) {
		// Indexes are shifted by one past the speaker number, and a null entry reads as "".
		if(data[index + 1] == null) return "";
		
		return data[index + 1];
	}
}
