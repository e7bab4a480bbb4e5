/*
 * Holds one fixed UUID, available as text and, through emptyUuid, parsed on each call.
 */
package com.music.shared.auxilliary;

import java.util.UUID;

public class EmptyUUID {
	public static final String ID = "00000000-0000-0000-0000-000000000000";

	public EmptyUUID() {
	}

	public static UUID emptyUuid() {
		return UUID.fromString(ID);
	}
}
