/*
 * Records the timing and context of preparing and buffering one track, then turns them into
 * BufferItem records or a readable summary. It keeps three TimeUtils marks: when preparation
 * started, when the track was prepared and when buffering completed. Each duration is the
 * difference of getTime() values, measured from the start mark. toBufferItems yields an "initial"
 * item, plus a "full" item copied from it when a completion mark exists, and toString reports the
 * same two durations. Both methods catch any exception, falling back to Object's toString or to
 * null.
 */
package com.music.shared.model.application;

import com.music.shared.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DbBufferStateInfo
{
	private TimeUtils PreparedTime;
	
	private TimeUtils BufferCompleteTime;
	
	/**
	 * The base mark that every duration subtracts.
	 */
	private TimeUtils PrepareStartTime;

	private String DownloadUrl;
	
	private String ConnectionType;
	
	private String NetworkType;
	
	private int TrackId;
	
	private boolean Offline;
	
	private boolean Preload;
	
	public DbBufferStateInfo()
	{
		
	}

	/**
	 * @param trackId the trackId to set
	 */
	public void setTrackId(int trackId)
	{
		TrackId = trackId;
		
	}

	/**
	 * @return the trackId
	 */
	public int getTrackId()
	{
		return TrackId;
	}
	
	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(String networkType)
	{
		NetworkType = networkType;
	}

	@Override
	public String toString()
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			builder.append("TrackID: ");
			builder.append(TrackId);
			builder.append("\n");
			
			builder.append("DownloadUrl: ");
			builder.append(DownloadUrl);
			builder.append("\n");
			
			builder.append("Start play time: ");
			// Needs both PreparedTime and PrepareStartTime. If either is null, the call throws and
			// the catch returns Object's default string instead.
			builder.append(String.valueOf(PreparedTime.getTime() - PrepareStartTime.getTime()));
			builder.append("\n");
			
			builder.append("Buffer complete time: ");
			// A missing completion mark prints "-" instead of a number. For a start of 1000 and a
			// completion of 4500, it prints 3500.
			builder.append(String.valueOf(null != BufferCompleteTime ? BufferCompleteTime.getTime() - PrepareStartTime.getTime() : "-"));
			builder.append("\n");
			
			builder.append("Network: ");
			builder.append(NetworkType);
		return builder.toString();
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Reached only when building the text threw.
		return super.toString();
	}

	/**
	 * @param bufferCompleteTime the bufferCompleteTime to set
	 */
	public void setBufferCompleteTime(TimeUtils bufferCompleteTime)
	{
		BufferCompleteTime = bufferCompleteTime;
	}

	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl)
	{
		DownloadUrl = downloadUrl;
	}

	/**
	 * @param preparedTime the preparedTime to set
	 */
	public void setPreparedTime(TimeUtils preparedTime)
	{
		PreparedTime = preparedTime;
	}

	/**
	 * @param connectionType the connectionType to set
	 */
	public void setConnectionType(String connectionType)
	{
		ConnectionType = connectionType;
	}

	/**
	 * @param prepareStartTime the prepareStartTime to set
	 */
	public void setPrepareStartTime(TimeUtils prepareStartTime)
	{
		PrepareStartTime = prepareStartTime;
	}

	/**
	 * @param offline the offline to set
	 */
	public void setOffline(boolean offline)
	{
		Offline = offline;
	}
	
	public void setPreload(boolean preload)
	{
		Preload = preload;
	}
	
	/**
	 * For marks of start 1000, prepared 1800 and complete 4500, the result is an "initial" item
	 * with 800 and a "full" item with 3500, both stamped from the start mark.
	 */
	public List<BufferItem> toBufferItems()
	{
		try
		{
			List<BufferItem> bufferItems=new ArrayList<BufferItem>();
			
			BufferItem firstItem=new BufferItem();
			firstItem.setTrackid(TrackId);
			firstItem.setStreamurl(DownloadUrl);
			
			firstItem.setConnection(ConnectionType);
			firstItem.setNetwork(NetworkType);
			firstItem.setIsoffline(Offline);
			
			// Both items get their timestamp from the start mark, because the full item is copied
			// from this one.
			firstItem.setTimestamp(TimeUtils.formatTimestamp(PrepareStartTime));
			firstItem.setBufferingtype("initial");
			
			// Without a prepared mark, the initial item keeps timeinmsecs at 0.
			if(null!=PreparedTime)
			firstItem.setTimeinmsecs(PreparedTime.getTime() - PrepareStartTime.getTime());
			
			firstItem.setIspreloaded(Preload);
			bufferItems.add(firstItem);
			
			
			if(null!=BufferCompleteTime)
			{
				// copy carries over the track, URL, connection, network, timestamp and flags, so
				// only the type and the elapsed value change.
				BufferItem bufferItem= firstItem.copy();
					bufferItem.setBufferingtype("full");
					
					bufferItem.setTimeinmsecs(BufferCompleteTime.getTime() - PrepareStartTime.getTime());
					
					
					bufferItems.add(bufferItem);
			}
			return bufferItems;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Null, rather than an empty list, signals that building the items threw.
		return null;
	}

}
