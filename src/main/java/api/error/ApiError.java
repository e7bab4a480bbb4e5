package api.error;

/**
 * Result of an API or billing call: a response code (0 is success) and its message.
 */
public class ApiError {

	int responseCode;
	String message;

	public ApiError(int responseCode, String message) {
		this.responseCode = responseCode;
		this.message = message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
