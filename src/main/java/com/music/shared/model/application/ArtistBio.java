/*
 * Read-only holder for an artist biography as detail text, HTML body, HTML first line and a
 * preview. Nothing here sets the fields.
 */
package com.music.shared.model.application;

public class ArtistBio
{
	private String Detail;

	private String DetailBodyHtml;

	private String DetailFirstLineHtml;

	private String Preview;

	public String getDetail()
	{
		return Detail;
	}

	public String getDetailBodyHtml()
	{
		return DetailBodyHtml;
	}

	public String getDetailFirstLineHtml()
	{
		return DetailFirstLineHtml;
	}

	public String getPreview()
	{
		return Preview;
	}

}
