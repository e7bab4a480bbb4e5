/*
 * Captures AjaxResult<SecureSession> as a Gson TypeToken subclass, so the SecureSession argument
 * survives erasure for deserialization.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;

class SmartfrenService$2 extends TypeToken<AjaxResult<SecureSession>> {
}
