/*
 * Sends a track's like mark to the server in the background and copies it to the local database
 * only when the call returns a result without an error; exceptions are printed and dropped.
 */
package com.fendavex.music.common.library;

import com.music.shared.delegates.Action0;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.LibraryService;

public class LibraryActions extends BackgroundActionBase {
	
	public LibraryActions() {
		super();
	}
	
	public void updateLibrary(final int trackId,final int value) {
		runInBackground(new Action0() {
			
			@Override
			public void call() {
				try {
					LibraryService library = new LibraryService();

					AjaxResult<Integer> result = library.likeItem(trackId, value);
					if(result != null && !result.hasError()){
						dataAccess.setTrackLikeMark(trackId, value);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	

}
