package com.fendavex.music.AndroidServices.events;

import e.g.a.j0.c_2.a;

public class DefaultDownloadListener implements a {

	@Override
	public int a(int retryCount, String networkType, String error, long offset) {
		return 1;
	}
}
