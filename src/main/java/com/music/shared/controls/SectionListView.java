/*
 * A ListView subclass with no behavior beyond its ListView parent.
 */
package com.music.shared.controls;

import android.widget.ListView;

public class SectionListView extends ListView {

	protected SectionListView () {
		super(null);
	}

}
