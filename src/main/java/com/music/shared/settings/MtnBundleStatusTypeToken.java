/*
 * Gson TypeToken subclass that captures the MtnBundleStatus type and also holds a UserSettings
 * reference.
 */
package com.music.shared.settings;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.mtn.MtnBundleStatus;

class MtnBundleStatusTypeToken extends TypeToken<MtnBundleStatus> {
    UserSettings userSettings;
}
