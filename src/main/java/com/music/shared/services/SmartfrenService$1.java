/*
 * Captures AjaxResult<Integer> as a Gson TypeToken subclass, keeping the Integer argument
 * available at runtime.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class SmartfrenService$1 extends TypeToken<AjaxResult<Integer>> {
}
