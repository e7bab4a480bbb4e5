/*
 * Declares one callback that takes a boolean flag for showing a credentials login.
 */
package com.fendavex.music.dialogs.IActivation;

public interface ILoginWithCredentials {
    void showLoginWithCredentials(boolean isFallBack);
}
