package com.alvavia.xplatform.license.validation;

import com.alvavia.xplatform.license.License;

/**
 * Fills the features of a licence from its serial key.
 */
class LicenseParser {

	/**
	 * @throws IllegalArgumentException when the key or its fields are not valid
	 */
	public License parse(int licenseType, License clictKeyLicense) {
		// The key is checked for 40 hexadecimal digits before any field is decoded.
		byte data[] = new SerialKeyDecoder().decode(clictKeyLicense.getSerialKey());
		return new LicenseDecoder().decodeLicense(licenseType, clictKeyLicense, data);
	}
}
