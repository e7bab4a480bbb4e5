/*
 * Holds AjaxResult<Integer> as a Gson TypeToken subclass, so its getType returns the full
 * parameterized type.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;

class SmartfrenService$4 extends TypeToken<AjaxResult<Integer>> {
}
