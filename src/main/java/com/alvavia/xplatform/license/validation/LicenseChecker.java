/*
 * On its first call, check() reads the properties resource, copies its fields into a License and
 * passes it to LicenseValidator. The static isChecked and failure fields then make every later
 * call return, or rethrow the stored exception, without reading the resource again. check() is
 * synchronized, so two threads making the first call cannot both load the licence. load and
 * validate turn a missing resource into code 1 and I/O or parse failures into code 2.
 */
package com.alvavia.xplatform.license.validation;

import com.alvavia.xplatform.license.InvalidLicenseException;
import com.alvavia.xplatform.license.License;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the licence from the class-path resource platform-license.properties and validates it
 * once; the outcome is kept for every later check.
 */
public class LicenseChecker {

	private static final String LICENSE_RESOURCE = "platform-license.properties";

	/**
	 * Set only after load and validate ended normally or with InvalidLicenseException. Any other
	 * RuntimeException escapes before this assignment, so the next call tries again.
	 */
	private static boolean isChecked;

	/**
	 * Stays null after a successful check.
	 */
	private static InvalidLicenseException failure;

	private static Log log = LogFactory.getLog(LicenseChecker.class);

	private LicenseChecker() {
	}

	/**
	 * @throws InvalidLicenseException when no valid licence is installed
	 */
	public static synchronized void check() throws InvalidLicenseException {
		if (!isChecked) {
			try {
				validate(load());
			} catch (InvalidLicenseException ex) {
				if (log.isErrorEnabled()) {
					log.error("Invalid license: code=" + ex.getCode() + ", ex=" + ex.getMessage());
				}
				failure = ex;
			}
			isChecked = true;
		}
		if (failure != null) {
			// The same exception object is thrown on every call, so its stack trace is the one
			// from the first check.
			throw failure;
		}
	}

	static Properties load() throws InvalidLicenseException {
		InputStream in = LicenseChecker.class.getClassLoader().getResourceAsStream(LICENSE_RESOURCE);
		if (in == null) {
			throw new InvalidLicenseException(1, "No license found: " + LICENSE_RESOURCE);
		}
		try {
			Properties props = new Properties();
			// Read through a UTF-8 reader, because Properties.load on a raw stream decodes it as
			// ISO-8859-1.
			props.load(new InputStreamReader(in, "UTF-8"));
			return props;
		} catch (IOException ex) {
			throw new InvalidLicenseException(2, ex);
		} finally {
			try {
				// A failure to close is ignored, so it neither hides the loaded properties nor
				// replaces an exception already thrown.
				in.close();
			} catch (IOException ex) {
			}
		}
	}

	static void validate(Properties props) throws InvalidLicenseException {
		License license = new License();
		license.setCustomerName(props.getProperty("customer.name"));
		license.setCustomerDomain(props.getProperty("customer.rootDomain"));
		license.setServerIpAddress(props.getProperty("server.ipAddress"));
		license.addFeature("key", props.getProperty("key"));
		try {
			// A missing license.type defaults to "", which parseInt rejects with
			// NumberFormatException. That is a subclass of IllegalArgumentException, so it ends as
			// code 2, like any IllegalArgumentException from the validator.
			int type = Integer.parseInt(props.getProperty("license.type", "").trim());
			new LicenseValidator().validate(type, license);
		} catch (IllegalArgumentException ex) {
			throw new InvalidLicenseException(2, ex);
		}
	}
}
