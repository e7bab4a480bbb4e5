/*
 * Turns a headphone unplug into the end of playback. The receiver must be registered on a
 * PostLogedInActivity, because it casts its context to one and needs that activity's bound
 * service. It records a plug event (state 1) in _headsetConnected. A later unplug event (state 0)
 * while playing clears the flag, calls onPlaybackEnded and shows a short toast.
 */
package com.fendavex.music.activities.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;

public class HeadphonesReceiver extends BroadcastReceiver {

    /**
     * Starts false, so an unplug is ignored until a plug event has been seen by this receiver
     * instance.
     */
    private boolean _headsetConnected = false;
    private String Critical = "lock";

    @Override
    public void onReceive(Context context, Intent data) {
        try {
            // A context that is not a PostLogedInActivity throws ClassCastException here, which
            // the catch below prints and swallows.
            PostLogedInActivity activity = (PostLogedInActivity) context;
            if (activity!=null && activity.getIsBound()){
                if (data.getAction() == Intent.ACTION_HEADSET_PLUG && data.hasExtra("state")){
                     if (_headsetConnected && data.getExtras().getInt("state") == 0){
                         synchronized (Critical) {
                             if (activity.getBoundService().isPlaying()) {
                                 // Cleared only while playing; an unplug with nothing playing
                                 // leaves the flag true.
                                 _headsetConnected = false;
                                 activity.getBoundService().onPlaybackEnded();
                                 CustomToastFactory.createCustomToast(context, context.getString(R.string.headphonesUnplugged), Toast.LENGTH_SHORT).show();
                             }
                         }
                     }else if(!_headsetConnected && data.getExtras().getInt("state") == 1){
                         synchronized (Critical) {
                             _headsetConnected = true;
                         }
                     }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
