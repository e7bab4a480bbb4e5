/*
 * Declares a getter and setter pair for one boolean open-state flag.
 */
package com.fendavex.music.dialogs.IActivation;

public interface IMOSendResultCallback {
    boolean getIsActivateFragmentOpen();
    void setIsActivateFragmentOpen(boolean value);
}
