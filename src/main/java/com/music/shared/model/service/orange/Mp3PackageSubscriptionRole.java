/*
 * Serializable MP3 package role: id, role type, period with units, and a number of tracks per
 * cycle.
 */
package com.music.shared.model.service.orange;

public class Mp3PackageSubscriptionRole implements java.io.Serializable {
	private int Id;
	private int RoleType;
	private int Period;
	private int PeriodUnits;
	private int NumberOfTracksPerCycle;
	
	

}
