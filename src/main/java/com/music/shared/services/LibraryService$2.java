/*
 * Captures AjaxResult<MobilePager<MobileFullTrack>> as a TypeToken so Gson sees the nested type
 * arguments of a paged track response.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;

class LibraryService$2
extends TypeToken<AjaxResult<MobilePager<MobileFullTrack>>> {
    LibraryService this$0;
}
