/*
 * Tells FileDownloader to use one connection on every attempt, whatever the retry, network or
 * offset.
 */
package com.fendavex.music.AndroidServices.events;

import com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCountAdapter;

public class DefaultDownloadListener implements ConnectionCountAdapter {

	@Override
	public int determineConnectionCount(int retryCount, String networkType, String error, long offset) {
		return 1;
	}
}
