package com.alvavia.xplatform.license.validation;

import com.alvavia.xplatform.license.License;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 라이센스 필드값을 디코딩한다.
 * 
 * @see #decodeLicense(int, String, String, String, byte[])
 */
class LicenseDecoder {
	
	public LicenseDecoder() {
		super();
	}
	
	/**
	 * 라이센스 필드값을 디코딩하여 {@link License}객체에 설정한다.
	 * 
	 * @param type 라이센스 유형 (0: Full, 1, 2: 시간제)
	 * @param customerName 고객명
	 * @param customerDomain 고객 도메인
	 * @param serverIpAddress 서버 아이피주소
	 * @param data 디코딩할 바이트배열
	 * 
	 * @return 라이센스 객체 {@link License}
	 */
	public License decodeLicense(int type, String customerName, String customerDomain, String serverIpAddress, byte data[]) {
		
		License clictKeyLicense = new License();
		
		clictKeyLicense.setCustomerName(customerName);
		clictKeyLicense.setCustomerDomain(customerDomain);
		clictKeyLicense.setServerIpAddress(serverIpAddress);
		
		return decodeLicense(type, clictKeyLicense, data);
	}
	
	public License decodeLicense(int type, License clictKeyLicense, byte data[]) {
		
		// Types 1 and 2 decode identically here; only LicenseValidator treats them differently.
		// The array must hold at least 14 bytes (offsets 0 to 13), or array indexing throws.
		if (type == 0) {
			return decodeFullLicense(clictKeyLicense, data);
		} else if (type == 1) {
			return decodeTimedLicense(clictKeyLicense, data);
		} else if (type == 2) {
			return decodeTimedLicense(clictKeyLicense, data);
		} else {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * The full and timed layouts differ only at bytes 8-9: the full layout holds the CPU core
	 * count there, the timed layout the developer count.
	 */
	private License decodeFullLicense(License clictKeyLicense, byte data[]) {
		
		decodeProductName(clictKeyLicense, 0, data);
		decodeLicenseType(clictKeyLicense, 0, data);
		decodeProductVersion(clictKeyLicense, 1, data);
		decodeActivationDate(clictKeyLicense, 5, data);
		decodeCpuCoreCount(clictKeyLicense, 8, data);
		decodeTerm(clictKeyLicense, 10, data);
		decodeTargetPlatform(clictKeyLicense, 11, data);
		decodeFunctionBinary(clictKeyLicense, 12, data);
		
		return clictKeyLicense;
	}
	
	private License decodeTimedLicense(License clictKeyLicense, byte data[]) {
		
		decodeProductName(clictKeyLicense, 0, data);
		decodeLicenseType(clictKeyLicense, 0, data);
		decodeProductVersion(clictKeyLicense, 1, data);
		decodeActivationDate(clictKeyLicense, 5, data);
		decodeDeveloperCount(clictKeyLicense, 8, data);
		decodeTerm(clictKeyLicense, 10, data);
		decodeTargetPlatform(clictKeyLicense, 11, data);
		decodeFunctionBinary(clictKeyLicense, 12, data);
		
		return clictKeyLicense;
	}
	
	/**
	 * 제품명 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeProductName(License clictKeyLicense, int index, byte data[]) {
		
		// The product code sits in bits 4-6 of byte 0, and the low nibble holds the license type,
		// so both decoders read index 0. For example, 0x12 masks to 0x10 = 16 (XPLATFORM) and
		// leaves type bits 0x02.
		byte value = (byte)(data[index] & 0x70);
		
		clictKeyLicense.addFeature("product.name", toProductName(value));
	}
	
	/**
	 * 제품 코드에 대응되는 제품명을 반환한다.
	 * 
	 * @param b 제품 코드
	 * 
	 * @return 제품명
	 */
	private String toProductName(byte b) {
		
		if (b == 16) {
			return "XPLATFORM";
		} else if (b == 32) {
			return "X-POP";
		} else if (b == 48) {
			return "X-PUSH";
		} else if (b == 64) {
			return "X-UP";
		} else {
			throw new IllegalArgumentException("Invalid product: 0x" + Integer.toHexString(b));
		}
	}
	
	/**
	 * 라이센스 유형 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeLicenseType(License clictKeyLicense, int index, byte data[]) {
		
		// Bit 0 means Function, bit 1 TimeByMonth and bit 2 TimeByYear, joined by commas. If bits
		// 1 and 2 are both set, "date.term.unit" is written twice, with "year" last.
		byte value = (byte)(data[index] & 0x0F);
		StringBuffer licenseType = new StringBuffer();
		
		if ((value & 0x01) > 0) {
			licenseType.append("Function");
		}
		
		if ((value & 0x02) > 0) {
			if (licenseType.length() > 0) {
				licenseType.append(",");
			}
			licenseType.append("TimeByMonth");
			clictKeyLicense.addFeature("date.term.unit", "month");
		}
		
		if ((value & 0x04) > 0) {
			if (licenseType.length() > 0) {
				licenseType.append(",");
			}
			licenseType.append("TimeByYear");
			clictKeyLicense.addFeature("date.term.unit", "year");
		}
		
		clictKeyLicense.addFeature("product.licenseType", licenseType.toString());
	}
	private Log log = LogFactory.getLog(LicenseDecoder.class);
	/**
	 * 필드 버전 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeProductVersion(License clictKeyLicense, int index, byte data[]) {
		
		// This reads a little-endian 16-bit value: the low byte is at index and the high byte at
		// index + 1. The masks stop sign extension of bytes at or above 0x80. For example, 0x2C,
		// 0x01 gives 300.
		int version = (((int)data[index] & 0x00FF)) +
			      (((int)(data[index + 1] << 8) & 0xFF00));
		
		clictKeyLicense.addFeature("product.version", String.valueOf(version));
	}
	
	/**
	 * 설치일자 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeActivationDate(License clictKeyLicense, int index, byte data[]) {
		
		if (this.log.isTraceEnabled()) {
			this.log.trace("setActivationDate():"
				+ ", b[index]=0x" + Integer.toHexString(data[index])
				+ ", b[index + 1]=0x=" + Integer.toHexString(data[index + 1])
				+ ", b[index + 2]=0x=" + Integer.toHexString(data[index + 2])
			);
		}
		
		// The year is 12 bits: all of the first byte, then the upper nibble of the second. The
		// lower nibble of the second byte is the month and the third byte is the day. For example,
		// 0x7E, 0x35, 0x0F gives (126 << 4) | 3 = 2019, month 5, day 15.
		int year = ((data[index] & 0x00FF) << 4)
		     | ((data[index + 1] & 0x00F0) >> 4);
		int month = (data[index + 1] & 0x000F);
		int day = (data[index + 2] & 0x00FF);
		
		if (this.log.isTraceEnabled()) {
			this.log.trace("setActivationDate():"
				+ ", year=" + year
				+ ", month=" + month
				+ ", day=" + day
			);
		}
		
		// Accepted ranges are year 1901-3999, month 1-12 and day 1-31.
		if (year <= 1900 || year >= 4000) {
			throw new IllegalArgumentException("Invalid activation year: " + year);
		} else if (month <= 0 || month > 12) {
			throw new IllegalArgumentException("Invalid activation month: " + month);
		} else if (day <= 0 || day > 31) {
			throw new IllegalArgumentException("Invalid activation day: " + day);
		}
		
		StringBuffer activationDate = new StringBuffer();
		
		activationDate.append(year);
		activationDate.append('-');
		
		// Zero padding yields yyyy-MM-dd, the pattern LicenseValidator.checkExpiry parses back.
		// The year always has four digits after the range check.
		if (month < 10) {
			activationDate.append('0');
		}
		activationDate.append(month);
		activationDate.append('-');
		
		if (day < 10) {
			activationDate.append('0');
		}
		activationDate.append(day);
		
		clictKeyLicense.addFeature("date.activation", activationDate.toString());
	}
	
	/**
	 * 타겟 플랫폼 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeTargetPlatform(License clictKeyLicense, int index, byte data[]) {
		
		// Bits 0-2 of this byte mean Windows, CE and Linux, joined by commas. The result is an
		// empty string when none are set.
		byte value = (byte)(data[index] & 0x0F);
		StringBuffer targetPlatform = new StringBuffer();
		
		if ((value & ((byte)(1))) > 0) {
			targetPlatform.append("Windows");
		}
		
		if ((value & ((byte)(1 << 1))) > 0) {
			if (targetPlatform.length() > 0) {
				targetPlatform.append(',');
			}
			targetPlatform.append("CE");
		}
		
		if ((value & ((byte)(1 << 2))) > 0) {
			if (targetPlatform.length() > 0) {
				targetPlatform.append(',');
			}
			targetPlatform.append("Linux");
		}
		
		clictKeyLicense.addFeature("customer.targetPlatform", targetPlatform.toString());
	}
	
	/**
	 * 기능비트 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeFunctionBinary(License clictKeyLicense, int index, byte data[]) {
		
		// product.name must already be set, so decodeProductName has to run before this method.
		String productName = (String)clictKeyLicense.getFeature("product.name");
		
		if (productName == null) {
			throw new IllegalArgumentException("No product specified");
		} else {
			// The function bits are bytes 12-13, little-endian, shown most significant bit first
			// and left-padded to 16 characters. For example, 5 gives "101" plus 13 zeros,
			// "0000000000000101".
			int value = (((int)data[index] & 0x000000FF)) |
				    (((int)(data[index + 1] << 8) & 0x0000FF00));
			String bit = Integer.toBinaryString(value);
			int numOfZero = 16 - bit.length();
			
			clictKeyLicense.addFeature("product.function.binary", zeroPadding[numOfZero] + bit);
		}
		
	}
	
	/**
	 * Entry n holds n zeros (0..16). toBinaryString of a value up to 0xFFFF has 1 to 16
	 * characters, so only indexes 0..15 are reached.
	 */
	private static final String zeroPadding[] = new String[] {"", "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000",
		                                                  "000000000", "0000000000", "00000000000", "000000000000", "0000000000000", "00000000000000",
		                                                  "000000000000000", "0000000000000000"};
	
	/**
	 * CPU 코어 갯수 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeCpuCoreCount(License clictKeyLicense, int index, byte data[]) {
		
		int value = (((int)data[index] & 0x00FF)) |
			    (((int)(data[index + 1] << 8) & 0xFF00));
		
		clictKeyLicense.addFeature("server.cpuCoreCount", String.valueOf(value));
	}
	
	/**
	 * 개발자 수 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeDeveloperCount(License clictKeyLicense, int index, byte data[]) {
		
		int value = (((int)data[index] & 0x00FF)) |
		            (((int)(data[index + 1] << 8) & 0xFF00));
		
		clictKeyLicense.addFeature("customer.developerCount", String.valueOf(value));
	}
	
	/**
	 * 계약기간 필드 디코딩
	 * 
	 * @param index 필드 시작위치
	 * @param data 디코딩할 바이트배열
	 */
	private void decodeTerm(License clictKeyLicense, int index, byte data[]) {
		
		// The term is one unsigned byte, 0-255. Its unit is month or year, depending on the
		// license-type bits.
		int value = (((int)data[index] & 0x00FF));
		
		clictKeyLicense.addFeature("date.term", String.valueOf(value));
	}
}
