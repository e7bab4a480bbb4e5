/*
 * Holds a launch count together with the TimeUtils date counting started from; the count has a
 * setter, but the date is set only by the two-argument constructor.
 */
package com.music.shared.model.application;

import com.music.shared.Utils.TimeUtils;

public class LaunchInfo
{
	
	private TimeUtils CountStartDate;
	
	private int Count;

	public LaunchInfo()
	{
		
	}
	
	public int getCount()
	{
		return Count;
	}

	public TimeUtils getCountStartDate()
	{
		return CountStartDate;
	}
	
	public LaunchInfo(TimeUtils date, int count)
	{
		CountStartDate = date;
		Count = count;
	}

	public void setCount(int count)
	{
		this.Count = count;
	}
}
