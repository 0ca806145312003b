/*
 * Validates a License in a fixed sequence: type check, defaults, required fields, serial-key
 * checksum, parsing by LicenseParser, then expiry, and for type 0 also the server address and CPU
 * core count. Each failure becomes an InvalidLicenseException whose code groups the cause: 2 for
 * arguments, checksum and parsing, 3 for dates, 4 for cores and 5 for addresses. An unknown type
 * throws IllegalArgumentException instead. The License object is the shared state: applyDefaults
 * writes into it, and the later checks read its features. The clock, processor and address helpers
 * are package-private and non-final, so same-package subclasses can replace them.
 */
package com.alvavia.xplatform.license.validation;

import com.alvavia.xplatform.license.InvalidLicenseException;
import com.alvavia.xplatform.license.License;
import com.alvavia.xplatform.util.JavaEnvUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 라이센스 유형별(Full, TimedClient, TimedServer)로 라이센스 정보가 유효한지 검증한다. 
 */
class LicenseValidator {
	private static final boolean debug = false;
	
	/**
	 * 라이센스 정보가 요구사항을 충족하는지 검증한다.
	 * 
	 * <p>검증에 실패하면 {@link InvalidLicenseException}발생
	 * 
	 * @param licenseType 라이센스 유형 (0: Full, 1, 2: 시간제)
	 * @param clictKeyLicense 라이센스 요구사항: {@link License}
	 * 
	 * @throws InvalidLicenseException
	 */
	public void validate(int licenseType, License clictKeyLicense)
		throws InvalidLicenseException {
		
		checkType(licenseType);
		applyDefaults(licenseType, clictKeyLicense);
		checkRequiredFields(clictKeyLicense);
		checkChecksum(clictKeyLicense);
		
		LicenseParser parser = new LicenseParser();
		
		try {
			// Any IllegalArgumentException from parsing is reported as code 2, the same code used
			// for bad arguments and checksums.
			parser.parse(licenseType, clictKeyLicense);
		} catch (IllegalArgumentException ex) {
			throw new InvalidLicenseException(2, ex);
		}
		
		traceLicense(clictKeyLicense);
		
		// Runs for every type, but checkExpiry returns at once unless the license type feature
		// names a monthly or yearly term.
		checkExpiry(clictKeyLicense);
		
		if (licenseType == 0) {
			
			checkIpAddress(clictKeyLicense);
			
			try {
				// A core count failure is only logged and added to WarningLog.messages, so
				// validate still returns normally for type 0.
				checkCpuCoreCount(clictKeyLicense);
			} catch (InvalidLicenseException ex) {
				if (this.log.isWarnEnabled()) {
					this.log.warn("Invalid license: ex=" + ex.getMessage());
				}
				
				WarningLog.messages.add("WARN Invalid license: ex=" + ex.getMessage());
			}
		}
	}

	List parseLicenseAddresses(License clictKeyLicense) {
		String addressList = (String)clictKeyLicense.getFeature("server.ipAddress");
		
		List addresses = new ArrayList();
		int index = 0;
		
		if (addressList.indexOf(',') == -1) {
			addresses.addAll(lookUpAddresses(addressList.trim()));
		} else {
			int nextIndex = -1;
			
			while (true) {
				
				// index always points just past the last comma consumed; when no comma remains,
				// the tail after it is the final entry.
				nextIndex = addressList.indexOf(',', index);
				
				if (nextIndex == -1) {
					addresses.addAll(lookUpAddresses(addressList.substring(index).trim()));
					break;
				}
				addresses.addAll(lookUpAddresses(addressList.substring(index, nextIndex).trim()));
				index = nextIndex + 1;
			}
		}
		
		return addresses;
	}
	
	/**
	 * 로컬 호스트의 아이피주소를 얻어 반환한다.
	 * 
	 * <p>로컬 호스트가 갖고 있는 아이피주소가 여러개일 수 있으므로 List 형태로 반환한다.
	 */
	List getLocalIpAddresses() {
		// On runtimes the helper reports as 1.4 or later, every interface is enumerated; otherwise
		// only the single local host address is available.
		if (JavaEnvUtils.isAtLeastJavaVersion("1.4")) {
			return listInterfaceAddresses();
		} else {
			return getLocalHostAddress();
		}
	}
	
	List listInterfaceAddresses() {
		List ipAddresses = new ArrayList();
		
		try {
			Enumeration e1 = NetworkInterface.getNetworkInterfaces();
			
			while (e1.hasMoreElements()) {
				NetworkInterface n = (NetworkInterface)e1.nextElement();
				Enumeration e2 = n.getInetAddresses();
				
				while (e2.hasMoreElements()) {
					InetAddress i = (InetAddress)e2.nextElement();
					String ipAddress = i.getHostAddress();
					
					if (!"127.0.0.1".equals(ipAddress)) {
						ipAddresses.add(ipAddress);
					}
				}
			}
			
		} catch (SocketException ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error("Could not get ip addresses", ex);
			}
		}
		return ipAddresses;
	}
	
	List getLocalHostAddress() {
		List ipAddresses = new ArrayList();
		
		try {
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			
			if (!"127.0.0.1".equals(ipAddress)) {
				ipAddresses.add(ipAddress);
			}
			
		} catch (UnknownHostException ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error("Could not get ip addresses", ex);
			}
		}
		
		return ipAddresses;
	}
	/**
	 * 머신의 프로세서 코어 갯수를 얻어 반환한다.
	 */
	int getProcessorCount() {
		// With 0 returned, checkCpuCoreCount's test coreCount < processorCount cannot fail for any
		// non-negative licensed count.
		if (JavaEnvUtils.isAtLeastJavaVersion("1.4")) {
			return Runtime.getRuntime().availableProcessors();
		} else {
			return 0;
		}
	}

	/**
	 * checkExpiry reads the clock only through this method, so a same-package subclass can supply
	 * a fixed time.
	 */
	long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 필수 입력값을 검증한다.
	 * 
	 * @param clictKeyLicense {@link License}
	 * 
	 * @throws InvalidLicenseException 필수입력값이 없으면.
	 */
	private void checkRequiredFields(License clictKeyLicense)
		throws InvalidLicenseException {
		
		String customerName = (String)clictKeyLicense.getCustomerName();
		String customerDomain = (String)clictKeyLicense.getCustomerDomain();
		String ipAddress = (String)clictKeyLicense.getServerIpAddress();
		String serialKey = (String)clictKeyLicense.getSerialKey();
		
		// isBlank catches only null and "", so a value of spaces passes here.
		if (isBlank(customerName) || isBlank(customerDomain)
		    || isBlank(ipAddress) || isBlank(serialKey)) {
			
			throw new InvalidLicenseException(2,
			                                  "Invalid args");
		}
	}
	
	/**
	 * 시리얼번호의 체크섬이 유효한 값인지 검증한다.
	 * 
	 * @param clictKeyLicense {@link License}
	 * 
	 * @throws InvalidLicenseException 체크섬이 유효하지 않은 값이거나 디코딩할 수 없는 값이면 
	 */
	private void checkChecksum(License clictKeyLicense)
		throws InvalidLicenseException {
		
		SerialKeyDecoder decoder = new SerialKeyDecoder();
		String serialKey = (String)clictKeyLicense.getFeature("key");
		
		try {
			// The decoded bytes must number at least 20. Bytes 16 to 19 each hold the XOR of every
			// fourth byte of bytes 0 to 15, starting at the matching column. For example, if
			// buf[0]=0x01, buf[4]=0x02, buf[8]=0x04 and buf[12]=0x08, then buf[16] must be 0x0F.
			byte buf[] = decoder.decode(serialKey);
			
			byte checksum = (byte)(buf[0] ^ buf[4] ^ buf[8] ^ buf[12]);
			if (checksum != buf[16]) {
				throw new InvalidLicenseException(2,
				                                  "Invalid checksum");
			}
			checksum = (byte)(buf[1] ^ buf[5] ^ buf[9] ^ buf[13]);
			if (checksum != buf[17]) {
				throw new InvalidLicenseException(2,
						                          "Invalid checksum");
			}
			
			checksum = (byte)(buf[2] ^ buf[6] ^ buf[10] ^ buf[14]);
			if (checksum != buf[18]) {
				throw new InvalidLicenseException(2,
						                          "Invalid checksum");
			}
			
			checksum = (byte)(buf[3] ^ buf[7] ^ buf[11] ^ buf[15]);
			if (checksum != buf[19]) {
				throw new InvalidLicenseException(2,
						                          "Invalid checksum");
			}
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException raised while decoding is reported with the same code and
			// message as a checksum mismatch.
			if (this.log.isDebugEnabled()) {
				this.log.debug(ex.getMessage());
				this.log.debug("Could not decode serialKey");
			}
			throw new InvalidLicenseException(2,
			                                  "Invalid checksum");
		}
	}
	
	/**
	 * 시간제 라이센스의 설치일자와 유효기간을 검사한다.
	 * 
	 * @param clictKeyLicense {@link License}
	 * 
	 * @throws InvalidLicenseException 설치일자가 현재일자 이후이거나 유효기간이 지났을때,
	 * 또는 날짜나 기간 값을 해석할 수 없을때.
	 */
	private void checkExpiry(License clictKeyLicense)
		throws InvalidLicenseException {
		
		if (!isTimeLimited(clictKeyLicense)) {
			return;
		}
		
		String iso8601Date = (String)clictKeyLicense.getFeature("date.activation");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			// 설치일자 확인
			Date activationDate = sdf.parse(iso8601Date);
			long activation = activationDate.getTime();
			
			// 현재일자
			long currentTime = getCurrentTime();
			Date currentDate = new Date(currentTime);
			String currentDate10 = sdf.format(currentDate);
			
			if (this.log.isTraceEnabled()) {
				this.log.trace("checkTime():"
					+ " activation=" + activationDate
					+ ", current=" + currentDate
				);
			}
			
			// An activation instant after the current time is rejected with code 3.
			if (activation > currentTime) {
				throw new InvalidLicenseException(3,
				                                  "License has expired:"
				                                  + " activationDate=" + iso8601Date
				                                  + ", currentDate=" + currentDate10
				);
			}
			
			// 유효기간 확인
			iso8601Date = (String)clictKeyLicense.getFeature("date.term");
			
			// "date.term" must be a decimal integer. Months are checked first, so a type string
			// holding both flags, "TimeByMonth,TimeByYear", with term 3 adds three months, not
			// three years.
			int term = Integer.parseInt(iso8601Date);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(activationDate);
			if (isTimeByMonth(clictKeyLicense)) {
				cal.add(Calendar.MONTH, term);
			} else {
				cal.add(Calendar.YEAR, term);
			}
			Date expireDate = cal.getTime();
			long expire = expireDate.getTime();
			
			if (this.log.isTraceEnabled()) {
				this.log.trace("checkTime():"
					+ " expire=" + expireDate
					+ ", current=" + currentDate
				);
			}
			// The comparison is strict, so the license stays valid up to and including the exact
			// expiry instant.
			if (expire < currentTime) {
				iso8601Date = sdf.format(expireDate);
				
				throw new InvalidLicenseException(3,
				                                  "License has expired:"
				                                  + " expireDate=" + iso8601Date
				                                  + ", currentDate=" + currentDate10
				);
			}
		} catch (ParseException ex) {
			if (this.log.isDebugEnabled()) {
				this.log.debug("Could not parse date: " + ex.getMessage());
			}
			
			throw new InvalidLicenseException(3,
					               		  "License has expired: " + ex);
		} catch (NumberFormatException ex) {
			if (this.log.isDebugEnabled()) {
				this.log.debug("Could not parse int: " + ex.getMessage());
			}
			
			throw new InvalidLicenseException(3,
				                              "License has expired: " + ex);
		}
		
	}
	
	private boolean isTimeLimited(License clictKeyLicense) {
		// Both helpers search the comma-joined license type string for a substring, so either flag
		// alone makes the license time-limited.
		return (isTimeByMonth(clictKeyLicense) || isTimeByYear(clictKeyLicense));
	}
	
	private boolean isTimeByMonth(License clictKeyLicense) {
		String licenseType = (String)clictKeyLicense.getFeature("product.licenseType");
		
		if (licenseType == null) {
			return false;
		}
		return (licenseType.indexOf("TimeByMonth") != -1);
	}
	
	private boolean isTimeByYear(License clictKeyLicense) {
		String licenseType = (String)clictKeyLicense.getFeature("product.licenseType");
		
		if (licenseType == null) {
			return false;
		}
		return (licenseType.indexOf("TimeByYear") != -1);
	}
	
	/**
	 * 서버 머신의 프로세서 코어 갯수가 유효한 값인지 검사한다.
	 * 
	 * @param clictKeyLicense {@link License}
	 * 
	 * @throws InvalidLicenseException 서버 머신의 프로세서 코어 갯수가 유효하지 않은 값일때.
	 */
	private void checkCpuCoreCount(License clictKeyLicense)
		throws InvalidLicenseException {
		
		// A missing feature reaches Integer.parseInt as null, which throws NumberFormatException
		// and becomes code 4. A count of 0 skips the comparison. Otherwise the license must cover
		// at least the machine's processors: licensed 4 on an 8-processor machine fails, licensed
		// 8 on 4 passes.
		String iso8601Date = (String)clictKeyLicense.getFeature("server.cpuCoreCount");
		
		try {
			int coreCount = Integer.parseInt(iso8601Date);
			
			if (this.log.isTraceEnabled()) {
				this.log.trace("checkCpuCore():"
					+ " coreCount=" + coreCount
				);
			}
			
			if (coreCount == 0) {
				return;
			}
			
			int processorCount = getProcessorCount();
			
			if (this.log.isTraceEnabled()) {
				this.log.trace("checkCpuCore():"
					+ " processorCount=" + processorCount
				);
			}
			
			if (coreCount < processorCount) {
				throw new InvalidLicenseException(4,
				                                  "Invalid cpu core count:"
				                                  + " expected=" + coreCount
				                                  + ", actual=" + processorCount);
			}
			
		} catch (NumberFormatException ex) {
			
			if (this.log.isDebugEnabled()) {
				this.log.debug("Could not parse int: " + ex.getMessage());
			}
			
			throw new InvalidLicenseException(4,
					                          "Invalid cpu core count: " + ex);
		}
	}
	
	/**
	 * 서버 머신의 아이피주소가 유효한 값인지 검사한다.
	 * 
	 * @param clictKeyLicense {@link License}
	 * 
	 * @throws InvalidLicenseException 서버 머신의 아이피주소가 유효하지 않은 값일때.
	 */
	private void checkIpAddress(License clictKeyLicense)
		throws InvalidLicenseException {
		
		List licenseAddresses = parseLicenseAddresses(clictKeyLicense);
		List localAddresses = getLocalIpAddresses();
		
		if (this.log.isTraceEnabled()) {
			this.log.trace("isValidIpAddress():"
				+ " licenseAddresses=" + licenseAddresses
				+ ", localAddresses=" + localAddresses
			);
		}
		
		int numOfLicenseAddress = -1;
		int numOfLocalAddress = -1;
		
		numOfLicenseAddress = (licenseAddresses == null) ? -1 : licenseAddresses.size(); 
		numOfLocalAddress = (localAddresses == null) ? -1 : localAddresses.size();
		
		if (numOfLicenseAddress > 0) {
			String licenseAddress = null;
			
			String localAddress = null;
			for (int i = 0; i < numOfLicenseAddress; i++) {
				licenseAddress = (String)licenseAddresses.get(i);
				
				if ("0.0.0.0".equals(licenseAddress)) {
					return;
				}
				for (int j = 0; j < numOfLocalAddress; j++) {
					localAddress = (String)localAddresses.get(j);
					// Plain string equality, so the same address written in different textual
					// forms does not match.
					if (licenseAddress.equals(localAddress)) {
						return;
					}
				}
			}
		}
		throw new InvalidLicenseException(5,
		                                  "Invalid ip address:"
		                                  + " expected=" + licenseAddresses
		                                  + ", actual=" + localAddresses);
	}
	
	/**
	 * 라이선스 유스 유형이 유효한 값인지 검사한다.
	 * 
	 * @param licenseType 라이선스 유스 유형 (0, 1, 2)
	 * 
	 * @throws IllegalArgumentException 라이선스 유스 유형이 유효하지 않은 값일때.
	 */
	private void checkType(int licenseType) {
		
		// Only 0, 1 and 2 are accepted; validate relies on this before applyDefaults and the
		// type-0 branch.
		switch (licenseType) {
			case 0:
			case 2:
			case 1:
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + licenseType);
		}
	}
	
	/**
	 * 라이선스 유스 유형 값이 없을경우 디폴값을 설정한다.
	 * <ul>
	 * <li><code>customerDomain</code>값이 없는 경우 기본 도메인을
	 * 설정한다.
	 * <li><code>ipAddress</code>값이 없는 경우 <code>0.0.0.0</code>일
	 * 설정한다.
	 * </ul>
	 * 
	 * @param licenseType 라이선스 유스 유형 (0, 1, 2)
	 * @param clictKeyLicense {@link License}
	 */
	private void applyDefaults(int licenseType, License clictKeyLicense) {
		
		// Type 0 gets only a default domain, type 1 only a default address, and type 2 both. Only
		// null is replaced, so an empty string still fails checkRequiredFields.
		if (licenseType == 0) {
			if (clictKeyLicense.getCustomerDomain() == null) {
				clictKeyLicense.setCustomerDomain("www.licensor.example");
			}
		} else if (licenseType == 1) {
			if (clictKeyLicense.getServerIpAddress() == null) {
				clictKeyLicense.setServerIpAddress("0.0.0.0");
			}
		} else if (licenseType == 2) {
			if (clictKeyLicense.getCustomerDomain() == null) {
				clictKeyLicense.setCustomerDomain("www.licensor.example");
			}
			if (clictKeyLicense.getServerIpAddress() == null) {
				clictKeyLicense.setServerIpAddress("0.0.0.0");
			}
		}
	}

	/**
	 * <code>address</code>에 해당하는 모든 아이피주소의 문자열을 반환한다.
	 * 
	 * <p>아이피 주소가 IP 또는 DNS인 경우 Host의 주소들은 2개 이상 있을 수 있으므로
	 * 모든 값을 갖는 리스트를 반환한다.
	 * <p>찾지 못한 아이피주소는 리스트에 저장되지 않고 암묵적으로 건너뛴다.
	 * 
	 * @param address 호스트주소
	 */
	private List lookUpAddresses(String address) {
		
		List ipAddresses = new ArrayList();
		
		try {
			// InetAddress.getAllByName accepts either a literal address or a host name; an
			// unresolvable name is logged and yields an empty list, so that entry adds nothing.
			InetAddress addresses[] = InetAddress.getAllByName(address);
			int numOfAddresses = (addresses == null) ? -1 : addresses.length;
			
			for (int i = 0; i < numOfAddresses; i++) {
				ipAddresses.add(addresses[i].getHostAddress());
			}
		} catch (UnknownHostException ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error("Could not look up ip addresses", ex);
			}
		}
		
		return ipAddresses;
	}
	
	/**
	 * <code>value</code>가 null이거나 길이가 0인지 확인하다.
	 */
	private boolean isBlank(String value) {
		
		return ((value == null) || "".equals(value));
	}
	
	/**
	 * 디버깅 로그 출력
	 * 
	 * @param value {@link License}라이센스 요구사항 객체 정보 
	 */
	private void traceLicense(License value) {
		
		// Features are read only when trace logging is on; a feature that was never set prints as
		// null.
		if (this.log.isTraceEnabled()) {
			String productName = (String)value.getFeature("product.name");
			String productVersion = (String)value.getFeature("product.version");
			String functionBinary = (String)value.getFeature("product.function.binary");
			String licenseType = (String)value.getFeature("product.licenseType");
			String customerName = (String)value.getFeature("customer.name");
			String developerCount = (String)value.getFeature("customer.developerCount");
			String domain = (String)value.getFeature("customer.rootDomain");
			String targetPlatform = (String)value.getFeature("customer.targetPlatform");
			String activationDate = (String)value.getFeature("date.activation");
			String dateTerm = (String)value.getFeature("date.term");
			String dateTermUnit = (String)value.getFeature("date.term.unit");
			String cpuCoreCount = (String)value.getFeature("server.cpuCoreCount");
			String ipAddress = (String)value.getFeature("server.ipAddress");
			String separator = System.getProperty("line.separator");
			
			this.log.trace("check():"
				+ " productName=" + productName + separator
				+ ", productVersion=" + productVersion + separator
				+ ", functionBinary=" + functionBinary + separator
				+ ", licenseType=" + licenseType + separator
				+ ", customerName=" + customerName + separator
				+ ", developerCount=" + developerCount + separator
				+ ", domain=" + domain + separator
				+ ", targetPlatform=" + targetPlatform + separator
				+ ", activationDate=" + activationDate + separator
				+ ", dateTerm=" + dateTerm + separator
				+ ", dateTermUnit=" + dateTermUnit + separator
				+ ", cpuCoreCount=" + cpuCoreCount + separator
				+ ", ipAddress=" + ipAddress
			);
		}
	}

	/**
	 * Instance field initialisers run before the constructor body, so every method can use this
	 * logger.
	 */
	private Log log = LogFactory.getLog(LicenseValidator.class);
}
