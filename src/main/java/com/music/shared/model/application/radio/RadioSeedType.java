/*
 * Ties each radio seed kind to a fixed int code and maps codes back to constants.
 */
package com.music.shared.model.application.radio;

public enum RadioSeedType {

	Tag(11),
	Artist(12),
	Album(13),
	Track(14),
	Location(201);

	private int seedType;

	private RadioSeedType(int seedType) {
		this.seedType = seedType;
	}

	/**
	 * Scans every constant, so 13 gives Album and an unknown code such as 15 gives null.
	 */
	public static RadioSeedType getValue(int val){
		for(RadioSeedType g : RadioSeedType.values())
			if(g.getSeedType()==val) return g;
		return null;
	}

	public int getSeedType() {
		return seedType;
	}
}
