/*
 * Hosts the ChangePassword fragment as its single content element, with the burger menu and search
 * turned off, and titles the action bar from the changePassText string.
 */
package com.fendavex.music.activities.change_password;

import android.os.Bundle;

import com.fendavex.music.R;
import com.fendavex.music.activities.change_password.fragment.ChangePassword;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordActivity extends PostLogedInActivity {

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected List<ContentElement> GetContentElements() {
        List<ContentElement> list = new ArrayList<ContentElement>();
        // No TabTitle is set on this element.
        ContentElement foo = new ContentElement();

        foo.Content = new ChangePassword();
        list.add(foo);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the base activity setup has run before the title is set.
        setFendavexActionBarTitle(getString(R.string.changePassText));
    }
}
