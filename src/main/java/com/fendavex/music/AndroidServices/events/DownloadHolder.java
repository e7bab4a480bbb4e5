/*
 * Wraps a single DownloadDTO given to the constructor and returns it from getDownload; there is no
 * setter.
 */
package com.fendavex.music.AndroidServices.events;

import com.music.shared.model.DownloadDTO;

public class DownloadHolder {
	private DownloadDTO download;

	public DownloadHolder(DownloadDTO download) {
		this.download = download;
	}

	public DownloadDTO getDownload() {
		return download;
	}	
}
