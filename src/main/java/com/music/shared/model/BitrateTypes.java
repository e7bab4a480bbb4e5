package com.music.shared.model;

/**
 * Two bitrate choices, each carrying an int that getBitRate returns: Normal 64 and Excellent 0.
 */
public enum BitrateTypes 
{
    Normal(64), Excellent(0); 
	
	private int bitRate;
		
	BitrateTypes(int bitRate) {
		this.bitRate = bitRate;
	}
	
	public int getBitRate()
	{
		return bitRate;
	}
}
