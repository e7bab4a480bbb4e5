/*
 * TypeToken carrying AjaxResult<SecureSession> so Gson can deserialize a session result with its
 * type argument.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;

class MalaysiaSonyService$3
extends TypeToken<AjaxResult<SecureSession>> {
    MalaysiaSonyService this$0;
}
