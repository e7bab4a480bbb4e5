package api.error;

/**
 * An exception carrying a message.
 */
public class ApiMessageException extends Exception {
	
	/**
	 * Only the message is kept; there is no cause or error code.
	 */
	public ApiMessageException(String message){
		super(message);
	}
}
