/*
 * Wraps an ApiError in a checked exception whose message is the error's message. Every constructor
 * passes through the (ApiError, Exception) one, which stores the error and its cause.
 */
package api.error;

/**
 * An exception carrying an {@link ApiError}.
 */
public class ApiException extends Exception {

	ApiError error;
	public ApiError getError() {
		return error;
	}

	public ApiException(ApiError error){
		this(error, null);
	}

	public ApiException(int code, String message) {
		this(new ApiError(code,message));
	}

	public ApiException(ApiError edsfError, Exception cause) {
		super(edsfError.getMessage(), cause);
		this.error = edsfError;
	}
	public ApiException(int code, String getHeadendSettings_failed, Exception e) {
		this(new ApiError(code,getHeadendSettings_failed),e);
	}
}
