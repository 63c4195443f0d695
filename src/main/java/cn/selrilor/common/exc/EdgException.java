package cn.selrilor.common.exc;

/**
 * A failed call to the platform server: the HTTP status (negative when the server could not be
 * reached) and the message to show.
 */
public class EdgException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	/**
	 * The message goes to Exception, so getMessage returns the text to show.
	 */
	public EdgException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
