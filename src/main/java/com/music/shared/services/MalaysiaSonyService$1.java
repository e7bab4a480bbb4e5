/*
 * TypeToken carrying AjaxResult<MsisdnInfo> so Gson can rebuild the result with its generic type
 * argument.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.malaysiasony.MsisdnInfo;

class MalaysiaSonyService$1
extends TypeToken<AjaxResult<MsisdnInfo>> {
    MalaysiaSonyService this$0;
}
