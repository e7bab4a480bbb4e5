/*
 * Links a filter id to a GenreInfo and a selected flag; nothing here keeps this flag in step with
 * GenreInfo's own selected field.
 */
package com.music.shared.model.application;

public class GenreFilterInfo
{
	private int FilterID;

	private GenreInfo Info;

	private boolean Selected;

	public int getFilterID()
	{
		return FilterID;
	}

	public GenreInfo getInfo()
	{
		return Info;
	}

	public boolean getSelected()
	{
		return Selected;
	}

	public void setFilterID(int filterID)
	{
		this.FilterID = filterID;
	}

	public void setInfo(GenreInfo info)
	{
		this.Info = info;
	}

	public void setSelected(boolean selected)
	{
		this.Selected = selected;
	}

}
