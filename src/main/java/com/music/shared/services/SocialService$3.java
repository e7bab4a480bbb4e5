/*
 * Captures AjaxResult<PrivacySettingsDTO> as a Gson TypeToken subclass, so the DTO type argument
 * stays visible at runtime.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.PrivacySettingsDTO;
import com.music.shared.model.service.common.AjaxResult;

class SocialService$3 extends TypeToken<AjaxResult<PrivacySettingsDTO>> {
}
