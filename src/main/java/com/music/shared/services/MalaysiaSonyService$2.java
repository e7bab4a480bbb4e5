/*
 * TypeToken carrying an AjaxResult of the imported response-type model, so Gson keeps the type
 * argument.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.malaysiasony.MalaysiaSonyResponseType;

class MalaysiaSonyService$2
extends TypeToken<AjaxResult<MalaysiaSonyResponseType>> {
    MalaysiaSonyService this$0;
}
