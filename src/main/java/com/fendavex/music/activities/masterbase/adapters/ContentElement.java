/*
 * Holds one pager tab's title, fragment arguments and fragment instance, which TabFragmentAdapter
 * reads.
 */
package com.fendavex.music.activities.masterbase.adapters;

import android.os.Bundle;

import com.fendavex.music.activities.masterbase.PostLogedInFragment;

public class ContentElement {


    public String TabTitle ;
    public Bundle Args ;
    public PostLogedInFragment Content;

}
