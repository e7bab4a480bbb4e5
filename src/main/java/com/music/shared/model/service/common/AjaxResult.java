/*
 * Carries a service call's outcome as an error code, error text and a typed payload. Instances
 * come from the two static factories, which are the only code here that writes the fields. A zero
 * error code means success and any other value means an error, which is exactly what hasError
 * tests.
 */
package com.music.shared.model.service.common;

import java.io.Serializable;

public class AjaxResult<T> implements Serializable {
    private String ErrorData;
    private int ErrorId;
    private T Result;

    
    public String getErrorData() {
        return ErrorData;
    }

    public int getErrorId() {
        return ErrorId;
    }

    public boolean hasError() {
        return this.ErrorId != 0;
    }

    public T getResult() {
        return Result;
    }

    /**
     * Forces a zero errorId to 1, so an error built with code 0 still reports hasError as true;
     * for example, createError("x", 0, null) yields ErrorId 1.
     */
    public static <V> AjaxResult<V> createError(String errorData, int errorId, V result) {
        try {
            int error = errorId;
            if (error == 0) {
                error = 1;
            }
            AjaxResult<V> ajaxResult = new AjaxResult<>();
            ajaxResult.ErrorId = error;
            ajaxResult.ErrorData = errorData;
            ajaxResult.Result = result;

            return ajaxResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <V> AjaxResult<V> createSuccess(V result) {
        try {
            AjaxResult<V> ajaxResult = new AjaxResult<>();
            ajaxResult.Result = result;
            ajaxResult.ErrorData = "";
            ajaxResult.ErrorId = 0;

            return ajaxResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
