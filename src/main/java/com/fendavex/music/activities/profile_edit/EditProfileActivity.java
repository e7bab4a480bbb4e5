/*
 * Hosts the profile-editing screen inside the logged-in activity shell. The base class asks for
 * content elements, and this activity supplies one EditProfile fragment, sets the action bar title
 * after the base onCreate has run, and turns off the burger menu and search.
 */
package com.fendavex.music.activities.profile_edit;

import android.os.Bundle;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.profile_edit.fragments.EditProfile;

import java.util.ArrayList;
import java.util.List;

public class EditProfileActivity extends PostLogedInActivity {

    @Override
    protected List<ContentElement> GetContentElements() {
        List<ContentElement> ltElements = new ArrayList<ContentElement>();

        ContentElement element = new ContentElement();
        // This is the only element, and the fragment it holds does all of the loading and saving.
        element.Content = new EditProfile();
        ltElements.add(element);

        return ltElements;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFendavexActionBarTitle(getString(R.string.editProfileTxt));
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }
}
