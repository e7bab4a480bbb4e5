/*
 * Hosts the subscription options fragment as its only content element and keeps the master player
 * hidden. The fragment created in GetContentElements is kept in a field, so activity results and
 * destruction can be passed on to it.
 */
package com.fendavex.music.activities.subsccription_section;

import android.content.Intent;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.subsccription_section.fragments.SubscriptionOptions;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionOptionsActivity extends PostLogedInActivity  {

    private SubscriptionOptions _fragment;

    @Override
    protected List<ContentElement> GetContentElements() {
        // The same instance is stored and returned, so the later result and destroy calls reach
        // the fragment that is on screen.
        _fragment = new SubscriptionOptions();
        List<ContentElement> l = new ArrayList<ContentElement>();

        ContentElement e = new ContentElement();
        e.Content =_fragment;
        e.TabTitle = getString(R.string.title_activity_subscription);
        l.add(e);


        return l;
    }

    public void updateMiniPlayer(){
        // Clears showMiniPlayer before the base update runs.
        showMiniPlayer = false;
        super.updateMiniPlayer();
    }

    public void initMiniPlayer(){
        View player= findViewById(R.id.master_player);
        player.setVisibility(View.GONE);
    }


    public void setShouldFinish(Boolean shouldFinish){
        super.setShouldFinish(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The fragment gets the result first; the base class handles it only when there is no
        // fragment or the fragment's purchase manager did not consume the request.
        if(_fragment == null ||
           !_fragment.callOnActivityResult(requestCode,resultCode,data)){
            super.onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    protected void onDestroy() {
        // Lets the fragment dispose its purchase manager before the activity itself is torn down.
        _fragment.callOnActivityDestroy();
        super.onDestroy();
    }
}
