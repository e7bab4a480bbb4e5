/*
 * The constructor takes a queue id but keeps nothing; instances hold no state.
 */
package com.fendavex.music.AndroidServices.events;

public class IntegerHolder {	
	public IntegerHolder(Integer queueId) {
	}
}
