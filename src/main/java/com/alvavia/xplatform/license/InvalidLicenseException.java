package com.alvavia.xplatform.license;

/**
 * A licence that is missing or not valid. Codes: 1 no licence, 2 invalid, 3 expired, 4 CPU count,
 * 5 address.
 */
public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = 2946520139441396226L;

	/**
	 * This holds one of the codes listed above. LicenseChecker logs it, and
	 * JavaTypePlatformResponse puts it in its message.
	 */
	private int code;

	public InvalidLicenseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public InvalidLicenseException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
