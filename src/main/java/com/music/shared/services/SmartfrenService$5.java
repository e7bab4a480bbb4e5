/*
 * Gson TypeToken subclass for AjaxResult<Integer>, preserving the Integer argument at runtime.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class SmartfrenService$5 extends TypeToken<AjaxResult<Integer>> {
}
