package com.alvavia.xplatform.tx;

/**
 * Data could not be sent or received.
 */
public class PlatformException extends Exception {

	private static final long serialVersionUID = -1180418398151658743L;

	public PlatformException(String message) {
		super(message);
	}

	/**
	 * Wraps a stream failure, so callers catch one checked type.
	 */
	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
