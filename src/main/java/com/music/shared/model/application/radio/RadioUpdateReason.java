/*
 * Four constants, each holding an int code from 1 to 4 in updateReason.
 */
package com.music.shared.model.application.radio;

public enum RadioUpdateReason {

	Created(1),
	Played(2),
	Skipped(3),
	Disliked(4);

	private int updateReason;

	private RadioUpdateReason(int updateReason) {
		this.updateReason = updateReason;
	}
}
