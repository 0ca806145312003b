/*
 * Tests that license validation refuses bad input with an InvalidLicenseException whose code tells
 * the case: 1 from check() in this test setup, and 2 for properties that fail validation.
 */
package com.alvavia.xplatform.license.validation;

import static org.junit.Assert.*;

import com.alvavia.xplatform.license.InvalidLicenseException;

import java.util.Properties;

import org.junit.Test;

public class LicenseCheckerTest {

  /**
   * Returns the refusal code; the return after fail is there only for the compiler, since fail
   * throws.
   */
  private int codeOf(Properties props) {
    try {
      LicenseChecker.validate(props);
      fail("accepted");
      return 0;
    } catch (InvalidLicenseException ex) {
      return ex.getCode();
    }
  }

  /**
   * Builds otherwise complete properties so each case varies one field: a malformed key, a dashed
   * 43-character key, a missing customer name, or an unknown license type.
   */
  private Properties license(String key) {
    Properties props = new Properties();
    props.setProperty("license.type", "0");
    props.setProperty("customer.name", "Customer");
    props.setProperty("customer.rootDomain", "customer.test");
    props.setProperty("server.ipAddress", "0.0.0.0");
    props.setProperty("key", key);
    return props;
  }

  @Test
  public void noLicenseIsRefused() {
    try {
      LicenseChecker.check();
      fail("accepted");
    } catch (InvalidLicenseException ex) {
      assertEquals(1, ex.getCode());
    }
  }

  @Test
  public void invalidLicensesAreRefused() {
    assertEquals(2, codeOf(license("not-a-key")));
    assertEquals(2, codeOf(license("0123456789-0123456789-0123456789-0123456789")));
    Properties noName = license("0123456789012345678901234567890123456789");
    noName.remove("customer.name");
    assertEquals(2, codeOf(noName));
    Properties badType = license("0123456789012345678901234567890123456789");
    badType.setProperty("license.type", "7");
    assertEquals(2, codeOf(badType));
  }
}
