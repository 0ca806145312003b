/*
 * Keeps licence features in a map keyed by string. The named accessors read and write fixed keys,
 * so getCustomerName reads the entry that addFeature("customer.name", ...) wrote. A later add
 * under the same key replaces the earlier value, and a key never added reads as null.
 */
package com.alvavia.xplatform.license;

import java.util.HashMap;
import java.util.Map;

/**
 * The features of a licence by key; the accessors read and write the customer and server
 * features.
 */
public class License {

	private Map features = new HashMap();

	public License() {
	}

	public String getCustomerName() {
		return (String) getFeature("customer.name");
	}

	public void setCustomerName(String customerName) {
		addFeature("customer.name", customerName);
	}

	public String getCustomerDomain() {
		return (String) getFeature("customer.rootDomain");
	}

	public void setCustomerDomain(String customerDomain) {
		addFeature("customer.rootDomain", customerDomain);
	}

	public String getServerIpAddress() {
		return (String) getFeature("server.ipAddress");
	}

	public void setServerIpAddress(String serverIpAddress) {
		addFeature("server.ipAddress", serverIpAddress);
	}

	public String getSerialKey() {
		// There is no matching setter; the key is stored with addFeature("key", ...), as
		// LicenseChecker.validate does.
		return (String) getFeature("key");
	}

	public void addFeature(String key, Object value) {
		features.put(key, value);
	}

	public Object getFeature(String key) {
		return features.get(key);
	}
}
