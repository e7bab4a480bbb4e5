/*
 * Holds two strings, set once in the constructor and read back through getters; nothing can change
 * them afterwards.
 */
package com.fendavex.music.AndroidServices.audio.events;

public class StringPair {
	private String first, second;

	public StringPair(String first, String second) {
		super();
		this.first = first;
		this.second = second;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}
	
}
