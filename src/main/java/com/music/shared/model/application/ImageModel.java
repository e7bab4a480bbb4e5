package com.music.shared.model.application;

public class ImageModel
{
	private String Copyright;

	private String Description;

	private String ImageUrl;

	public ImageModel()
	{
	}

	public String getImageUrl()
	{
		return ImageUrl;
	}
}
