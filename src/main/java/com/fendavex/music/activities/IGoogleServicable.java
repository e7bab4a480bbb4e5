/*
 * Contract for handing an activity result to an implementer, which answers with a boolean.
 */
package com.fendavex.music.activities;

import android.content.Intent;

public interface IGoogleServicable {

    boolean callOnActivityResult(int requestCode, int resultCode, Intent data);
}
