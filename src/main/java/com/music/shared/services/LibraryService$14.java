/*
 * TypeToken holding AjaxResult<String> so Gson keeps the String type argument.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class LibraryService$14
extends TypeToken<AjaxResult<String>> {
    LibraryService this$0;
}
