/*
 * Gives Gson the full generic type AjaxResult<UserLastActivityDto>, which a plain Class object
 * cannot carry.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.UserLastActivityDto;

class LibraryService$1
extends TypeToken<AjaxResult<UserLastActivityDto>> {
    LibraryService this$0;
}
