/*
 * Gson TypeToken subclass capturing AjaxResult<Integer>, whose runtime Type keeps the Integer
 * argument.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class SmartfrenService$3 extends TypeToken<AjaxResult<Integer>> {
}
