/*
 * Captures an AjaxResult of a UUID-to-String SimpleEntry as a TypeToken, keeping both type
 * arguments for Gson.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

import java.util.AbstractMap;
import java.util.UUID;

class LibraryService$11
extends TypeToken<AjaxResult<AbstractMap.SimpleEntry<UUID, String>>> {
    LibraryService this$0;
}
