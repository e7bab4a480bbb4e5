/*
 * One buffering measurement for a track, holding a stream URL, connection and network labels,
 * offline and preload flags, a buffering type, an elapsed value and a timestamp. DbBufferStateInfo
 * builds these items. copy makes a field-by-field duplicate so that a second measurement can reuse
 * the first one's context.
 */
package com.music.shared.model.application;

public class BufferItem
{
	private int trackid;

	private String connection;

	private String network;

	private boolean isoffline;

	private boolean ispreloaded;

	/**
	 * Holds "initial" or "full" in the items that DbBufferStateInfo creates.
	 */
	private String bufferingtype;

	/**
	 * Set by DbBufferStateInfo from the difference of two TimeUtils getTime() readings, and 0 if
	 * never set.
	 */
	private long timeinmsecs;

	private String timestamp;
	
	private String streamurl;

	public BufferItem()
	{

	}

	public void setTrackid(int trackid)
	{
		this.trackid = trackid;
	}

	public void setConnection(String connection)
	{
		this.connection = connection;
	}

	public String getConnection()
	{
		return connection;
	}

	public String getNetwork()
	{
		return network;
	}

	
	public String getStreamurl()
	{
		return streamurl;
	}

	public long getTimeinmsecs()
	{
		return timeinmsecs;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public int getTrackid()
	{
		return trackid;
	}

	public boolean getIspreloaded()
	{
		return ispreloaded;
	}

	public boolean getIsoffline()
	{
		return isoffline;
	}

	public void setBufferingtype(String bufferingtype)
	{
		this.bufferingtype = bufferingtype;
	}

	public String getBufferingtype()
	{
		return bufferingtype;
	}

	public void setNetwork(String network)
	{
		this.network = network;
	}

	
	public void setStreamurl(String streamurl)
	{
		this.streamurl = streamurl;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setTimeinmsecs(long timeinmsecs)
	{
		this.timeinmsecs = timeinmsecs;
	}

	public void setIsoffline(boolean isoffline)
	{
		this.isoffline = isoffline;
	}

	public void setIspreloaded(boolean ispreloaded)
	{
		this.ispreloaded = ispreloaded;
	}
	

	/**
	 * Copies each field through the getters and setters into a new item, with strings shared by
	 * reference. If anything throws, the catch prints the stack trace and the method returns null
	 * instead of a copy.
	 */
	public BufferItem copy()
	{
		try
		{
			BufferItem _bufferItem = new BufferItem();
			_bufferItem.setTrackid(getTrackid());
			_bufferItem.setConnection(getConnection());
			_bufferItem.setNetwork(getNetwork());
			_bufferItem.setBufferingtype(getBufferingtype());
			_bufferItem.setTimeinmsecs(getTimeinmsecs());
			_bufferItem.setStreamurl(getStreamurl());
			_bufferItem.setTimestamp(getTimestamp());
			_bufferItem.setIsoffline(getIsoffline());
			_bufferItem.setIspreloaded(getIspreloaded());
		return _bufferItem;

		}catch(Exception ex){
			ex.printStackTrace();
		}


		return null;
	}
}
