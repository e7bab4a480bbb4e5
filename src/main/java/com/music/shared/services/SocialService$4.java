/*
 * Gson TypeToken subclass capturing AjaxResult<String>, with its String argument kept at runtime.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class SocialService$4 extends TypeToken<AjaxResult<String>> {
}
