/*
 * A preset holding a name and a vector of per-band levels.
 */
package com.music.shared.model.application;

import java.util.Vector;

public class EqPresetInfo
{

	private String PresetName;

	private Vector<Integer> BandLevels;

	public Vector<Integer> getBandLevels()
	{
		return BandLevels;
	}

	public EqPresetInfo()
	{

	}

	/**
	 * Sets every band to 1500; for example, 5 gives five entries of 1500. For zero or a negative
	 * count, BandLevels stays null, as with the no-arg constructor.
	 */
	public EqPresetInfo(int numberOfBands)
	{
		if (numberOfBands > 0)
		{
			BandLevels = new Vector<Integer>();
			for (int i = 0; i < numberOfBands; i++)
			{
				BandLevels.add(1500);
			}
		}
	}

	public void setBandLevels(Vector<Integer> bandLevels)
	{
		// Stores the vector passed in, so the caller and this object share it.
		this.BandLevels = bandLevels;
	}
}
