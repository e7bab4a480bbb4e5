/*
 * Hosts the PIN-entry fragment as the only content element of a logged-in activity, hides the
 * master player view, and always passes true to the base finish flag.
 */
package com.fendavex.music.activities.subsccription_section;

import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.subsccription_section.fragments.Step2;

import java.util.ArrayList;
import java.util.List;

public class Step2Activity extends PostLogedInActivity  {

    @Override
    protected List<ContentElement> GetContentElements() {
        List<ContentElement> l = new ArrayList<ContentElement>();

        ContentElement e = new ContentElement();
        e.Content = new Step2();
        e.TabTitle = getString(R.string.title_activity_subscription_pin);
        l.add(e);


        return l;
    }

    public void initMiniPlayer(){
        View player= findViewById(R.id.master_player);
        player.setVisibility(View.GONE);
    }


    /**
     * The argument is ignored; true is passed up on every call.
     */
    public void setShouldFinish(Boolean shouldFinish){
        super.setShouldFinish(true);
    }

}
