package api.error;

/**
 * The outcome of a call: a response code (0 is success) and a message.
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

	@Override
	public String toString() {
		return "ApiError: " + message + " (" + responseCode + ")";
	}
}
