/*
 * Adds and removes the user as a fan of artists, tracks or albums. addFan and removeFan call the
 * social service on a background thread and update the matching local data only when the service
 * answers "success". fanArtistAndNotify writes locally and records an offline action instead.
 * Failures are printed and never passed back.
 */
package com.fendavex.music.common.library;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.music.shared.delegates.Action0;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.services.SocialService;

public class SocialFanActions extends BackgroundActionBase {



	public void addFan(final int itemId,final ModuleType type,Context c) {
		runInBackground(() -> {
            try {

                SocialService service = new SocialService();
                AjaxResult<String> result = service.fanItem(itemId, type.toString(), true);

                // Any answer other than "success" is thrown and then printed, so the local data is
                // left unchanged.
                if (!result.getResult().equals("success")) {
                    throw new Exception("Fan Item " + result.getErrorData());
                }

                // Only these three types change local data; for any other type the server call is
                // made but nothing is stored here.
                switch (type) {
                    case AC_MusicStore_Artist:
                        dataAccess.fanArtist(itemId);
                        break;
                    case AC_MusicStore_Track:
                        dataAccess.fanTrack(itemId);
                        break;
                    case AC_MusicStore_Album:
                        dataAccess.fanAlbum(itemId);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
	}

	public void removeFan(final int itemId,final ModuleType type ,Context c) {
		runInBackground(new Action0() {

            @Override
            public void call() {
                try {
                    SocialService service = new SocialService();
                    // This is the same call as in addFan but with the flag set to false, which
                    // asks the server to remove the fan mark.
                    AjaxResult<String> result = service.fanItem(itemId, type.toString(), false);
                    if (!result.getResult().equals("success")) {
                        throw new Exception("UnFan Item " + result.getErrorData());
                    }
                    // Mirrors addFan: the local unfan runs only for the three store types, and
                    // only after a "success" answer.
                    switch (type) {
                        case AC_MusicStore_Artist:
                            dataAccess.unfanArtist(itemId);
                            break;
                        case AC_MusicStore_Track:
                            dataAccess.unfanTrack(itemId);
                            break;
                        case AC_MusicStore_Album:
                            dataAccess.unfanAlbum(itemId);
                            break;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	public void fanArtistAndNotify(final int artistId, final ModuleType type, final FragmentActivity activity, final boolean notify) {
		// Only the artist type does anything here, and no server call is made. notify is passed
		// through to addFanOfflineAction.
		runInBackground(() -> {
            switch (type) {
                case AC_MusicStore_Artist:
                    dataAccess.fanArtist(artistId);
                    dataAccess.addFanOfflineAction(artistId, type.toString(), notify);
                    break;
            }
        });
	}

}
