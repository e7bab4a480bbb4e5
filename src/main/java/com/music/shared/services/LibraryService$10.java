/*
 * Captures AjaxResult<MobilePlaylistWithItems> as a TypeToken so Gson can deserialize responses
 * with their type arguments.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.MobilePlaylistWithItems;

class LibraryService$10
extends TypeToken<AjaxResult<MobilePlaylistWithItems>> {
    LibraryService this$0;
}
