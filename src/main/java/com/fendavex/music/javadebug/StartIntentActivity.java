/*
 * Empty subclass that takes all of its behavior from BaseStartIntentActivity.
 */
package com.fendavex.music.javadebug;

import com.fendavex.music.activities.BaseStartIntentActivity;

public class StartIntentActivity extends BaseStartIntentActivity {
}
