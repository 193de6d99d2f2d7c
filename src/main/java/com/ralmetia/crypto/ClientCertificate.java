/*
 * Loads one client X.509 certificate, either from a servlet request or from a bare Base64 string,
 * and exposes its serial number, issuer and subject parts, validity dates, version and text
 * through public fields. A caller first runs loadFromRequest or loadFromString. Each of these
 * clears all state and hands off to loadCertificate, and only after it returns 0 do the read and
 * format methods have a certificate at index 0 to work on. Each load, read and format method
 * returns 0 on success and a negative code otherwise, and getErrorMessage turns such a code into a
 * message. Results are left in the public fields rather than returned.
 */
package com.ralmetia.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ralmetia.format.FormatUtil;

/**
 * Each call mutates the instance's fields, so one instance holds the state of one certificate at a
 * time.
 */
public class ClientCertificate {
	/** request and response from SSL session */
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;

	/** certString and certificate created from SSL certificate */
	protected String certString = null;
	/**
	 * Filled by loadCertificate; the read and format methods use only element 0, so when a request
	 * supplies a chain only its first certificate is read.
	 */
	protected X509Certificate[] certificates = null;
	protected byte[] rawBytes;

	/** the serial number of the certificate */
	public String serialNumber = null;

	/** The before and after dates the certificate is valid */
	public String notBefore = null;
	public String notAfter = null;

	/** the certificate version */
	public String version = null;

	/** the certificate issuer */
	public Vector issuerEntries = new Vector();

	/** the certificate subject */
	public Vector subjectEntries = new Vector();

	/** the certificate in text format */
	public String certText = null;

	/** from the request object */
	public int loadFromRequest(HttpServletRequest req) {
		// Kept as the return value if clearing the fields throws before loadCertificate has run.
		int errorcode = -2147483377;
		try {
			request = null;
			response = null;
			certificates = null;
			certString = null;
			/** indicates that there is no serial number loaded yet */
			serialNumber = null;
			notBefore = null;
			notAfter = null;
			version = null;
			issuerEntries = new Vector();
			subjectEntries = new Vector();
			// Setting only request, with certString left null, is what sends loadCertificate down
			// the request branch.
			request = req;
			errorcode = loadCertificate();
			if (errorcode != 0) {
				return errorcode;
			}
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** from the certificate string */
	public int loadFromString(String certificate) {
		int errorcode = -2147483377;
		try {
			request = null;
			response = null;
			certificates = null;
			certString = null;
			/** indicates that there is no serial number loaded yet */
			serialNumber = null;
			notBefore = null;
			notAfter = null;
			version = null;
			issuerEntries = new Vector();
			subjectEntries = new Vector();
			// Setting only certString, with request left null, sends loadCertificate down the
			// string branch.
			certString = certificate;
			errorcode = loadCertificate();
			if (errorcode != 0) {
				return errorcode;
			}
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** clean up data elements for re-use */
	public int reset() {
		int errorcode = -2147483378;
		try {
			request = null;
			response = null;
			certificates = null;
			certString = null;
			/** indicates that there is no serial number loaded yet */
			serialNumber = null;
			notBefore = null;
			notAfter = null;
			version = null;
			issuerEntries = new Vector();
			subjectEntries = new Vector();
			errorcode = 0;
			return errorcode;
		} catch (Exception e) {
			return errorcode;
		}

	}

	/** loads the certificates */
	private int loadCertificate() {
		int errorcode = -2147483361;
		try {
			// Exactly one source must be set: both set returns -2147483374 and neither returns
			// -2147483375, which is why the public loaders clear both before setting one.
			if (request != null || certString != null) {
				if (request != null && certString != null) {
					errorcode = -2147483374;
					return errorcode;
				} else {
					if (request != null && certString == null) {

						// 同时获取http request头“X-Client-Cert”，查看是否获取到了客户端证书信息。
						certificates = (X509Certificate[]) request
								.getAttribute("javax.servlet.request.X509Certificate");

						// The container attribute holds the certificates from the TLS handshake;
						// only when it is absent or empty is the X-Client-Cert header tried.
						if (certificates == null || certificates.length == 0) {
							String clientCertByHeader = request
									.getHeader("X-Client-Cert");
							if (clientCertByHeader != null
									&& !clientCertByHeader.equals("")) {
								// 开始解析证书
								byte[] headerBytes = clientCertByHeader.getBytes();
								// ';' in the header stands for a line break
								byte[] certBytes = new byte[headerBytes.length + 1];
								// Each ';' becomes '\n', so a PEM block sent on one header line
								// regains its line breaks, and the extra final byte adds a newline
								// after the END line; the header is turned into bytes with the
								// platform default charset.
								for (int i = 0; i < headerBytes.length; i++) {
									certBytes[i] = headerBytes[i] == ';' ? (byte) '\n' : headerBytes[i];
								}
								certBytes[headerBytes.length] = '\n';
								InputStream bais = new ByteArrayInputStream(certBytes);
								CertificateFactory cf = CertificateFactory.getInstance("X.509");
								certificates = new X509Certificate[1];
								certificates[0] = (X509Certificate) cf
										.generateCertificate(bais);
							}
						}

					} else {
						// certString is treated as a Base64 body without PEM armor, so it is
						// wrapped in BEGIN and END lines and broken into 64-character CRLF lines
						// before parsing.
						byte[] head = "-----BEGIN CERTIFICATE-----\r\n"
								.getBytes();
						byte[] foot = "\r\n-----END CERTIFICATE-----\r\n"
								.getBytes();
						byte[] bodyInit = certString.getBytes();
						int lineCount = 0;
						int offset = 0;
						// Room is made for one CRLF per full 64 bytes; for example, a 130-byte
						// body gets breaks before bytes 64 and 128, so lineCount reaches 2 and
						// uses the 4 extra bytes.
						byte[] certificate = new byte[bodyInit.length
								+ head.length + foot.length
								+ (bodyInit.length / 64) * 2];

						/** insert the cert begin string into the certificate */
						for (int ii = 0; ii < head.length; ii++) {
							certificate[ii] = head[ii];
						}

						offset = head.length;
						lineCount = 0;
						/** insert the cert text into the certificate */
						for (int ii = 0; ii < bodyInit.length; ii++) {
							if ((ii != 0) && (ii % 64 == 0)) {
								// Each earlier break shifts the target by 2, so byte ii lands at
								// offset + ii + 2*lineCount; at ii=64 the CRLF goes to offset+64
								// and offset+65 and the byte itself to offset+66.
								certificate[offset + ii + (2 * lineCount)
										+ 0] = '\r';
								certificate[offset + ii + (2 * lineCount) + 1] = '\n';
								lineCount++;
							}
							certificate[offset + ii + (2 * lineCount)] = bodyInit[ii];
						}

						/** insert the cert end string into the certificate */
						offset = offset + bodyInit.length + (2 * lineCount);

						for (int ii = 0; ii < foot.length; ii++) {
							certificate[offset + ii] = foot[ii];
						}
						InputStream bais = null;
						/** Convert the certificate into an X509Certificate object */
						CertificateFactory cf = null;
						bais = new ByteArrayInputStream(certificate);
						cf = CertificateFactory.getInstance("X.509");
						certificates = new X509Certificate[1];
						certificates[0] = (X509Certificate) cf
								.generateCertificate(bais);
					}
					// Reached on the request path when neither the attribute nor the header
					// yielded a certificate.
					if (certificates == null || certificates.length == 0) {
						errorcode = -2147483373;
						return errorcode;
					}
				}
			} else {
				errorcode = -2147483375;
				return errorcode;
			}
		} catch (ArrayIndexOutOfBoundsException ae) {
			return -2147483369;
		} catch (CertificateException ce) {
			return -2147483368;
		} catch (Exception e) {
			return errorcode;
		}

		return 0;
	}

	/** read the SerialNumber */
	public int readSerialNumber() {
		int errorcode = -2147483345;
		try {
			int i = 0;
			// BigInteger.toByteArray is big-endian two's complement, so a positive serial whose
			// top bit is set keeps a leading 00 byte in the result.
			byte[] snBytes = certificates[0].getSerialNumber().toByteArray();
			String sn = "";
			for (i = 0; i < snBytes.length; i++) {
				// toHexString sign-extends a negative byte, so -128 gives FFFFFF80, which is cut
				// to 80; a byte of 5 gives 5, which is padded to 05.
				String tempHex = Integer.toHexString(snBytes[i]).toUpperCase();
				if (tempHex.length() > 2) {
					tempHex = tempHex.substring((tempHex.length() - 2));
				} else if (tempHex.length() < 2) {
					tempHex = "0" + tempHex;
				}
				sn = sn + tempHex;
			}
			serialNumber = sn;
			errorcode = 0;
		} catch (IndexOutOfBoundsException ie) {
			return -2147483359;
		} catch (Exception e) {
			return errorcode;
		}
		return errorcode;
	}

	/** read the Issuer list */
	public int readIssuer() {
		int errorcode = -2147483329;
		X509Certificate theCertificate = null;
		StringTokenizer st = null;
		try {
			theCertificate = certificates[0];
			// The DN string is split on every comma and trimmed, so "CN=a, O=b" yields "CN=a" and
			// "O=b".
			st = new StringTokenizer(theCertificate.getIssuerDN().toString(),
					",");

			while (st.hasMoreTokens()) {
				// Entries are appended without clearing issuerEntries, so repeated calls
				// accumulate until a load or reset replaces the Vector.
				issuerEntries.add(st.nextToken().trim());
			}
		} catch (NoSuchElementException nse) {
			return -2147483343;
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** read the Subject list */
	public int readSubject() {
		int errorcode = -2147483313;
		X509Certificate theCertificate = null;
		StringTokenizer st = null;
		try {
			theCertificate = certificates[0];
			st = new StringTokenizer(theCertificate.getSubjectDN().toString(),
					",");

			while (st.hasMoreTokens()) {
				// Uses the same comma split as readIssuer, and entries accumulate in
				// subjectEntries the same way.
				subjectEntries.add(st.nextToken().trim());
			}
		} catch (NoSuchElementException nse) {
			return -2147483327;
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** format the notBefore date */
	public int formatNotBefore(String format) {
		int errorcode = -2147483297;
		try {
			// Any NullPointerException, including one raised because no certificate is loaded,
			// returns -2147483311, and an IllegalArgumentException returns -2147483310.
			notBefore = FormatUtil.formatDateWithPattern(certificates[0]
					.getNotBefore(), format);
		} catch (NullPointerException noe) {
			return -2147483311;
		} catch (IllegalArgumentException iae) {
			return -2147483310;
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** format the notAfter date */
	public int formatNotAfter(String format) {
		int errorcode = -2147483281;
		try {
			// Follows the same pattern and exception mapping as formatNotBefore, but with its own
			// codes.
			notAfter = FormatUtil.formatDateWithPattern(certificates[0]
					.getNotAfter(), format);
		} catch (NullPointerException noe) {
			return -2147483295;
		} catch (IllegalArgumentException iae) {
			return -2147483294;
		} catch (Exception e) {
			return errorcode;
		}
		return 0;
	}

	/** read the certificate version */
	public int readVersion() {
		int errorcode = -2147483265;
		X509Certificate theCertificate = null;
		try {
			theCertificate = certificates[0];
			// getVersion returns the X.509 version number, so a v3 certificate gives "V3".
			version = "V"
					+ Integer.toString(theCertificate.getVersion());
			errorcode = 0;
		} catch (Exception e) {
			return errorcode;
		}
		return errorcode;
	}

	/** build the certificate text */
	protected int buildCertText(boolean addHTML) {
		int errorcode = -2147483249;
		String temp = "";
		StringBuffer sb = new StringBuffer();
		try {
			temp = certificates[0].toString();
			// With addHTML set, each '\n' is replaced by "<br>", so "a\nb\nc" becomes
			// "a<br>b<br>c"; any '\r' or '<' is copied unchanged.
			int index = temp.indexOf("\n");
			if (addHTML) {
				while (index >= 0) {
					sb.append(temp.substring(0, index) + "<br>");
					temp = temp.substring(index + 1);
					index = temp.indexOf("\n");
				}
				sb.append(temp);
				certText = new String(sb);
			} else {
				certText = temp;
			}
			errorcode = 0;
		} catch (Exception e) {
			return errorcode;
		}
		return errorcode;
	}

	/** build the error message for the errorcode */
	public String getErrorMessage(int errorcode) {
		String message = "";
		// Each code returned by this class maps to a fixed message, with 0 meaning success; any
		// unlisted code falls to the default message.
		switch (errorcode) {
		case 0:
			message = "操作成功";
			break;
		case -2147483377:
			message = "初始化SSL请求失败";
			break;
		case -2147483369:
			message = "内部错误，数组越界";
			break;
		case -2147483368:
			message = "转换X509格式证书错误，初始化参数错误或者运行环境不支持X509证书格式";
			break;
		case -2147483378:
			message = "复位SSL请求失败";
			break;
		case -2147483361:
			message = "异常错误，获取证书失败";
			break;
		case -2147483375:
			message = "没有初始化SSL请求，SSL请求为空";
			break;
		case -2147483374:
			message = "重复初始化SSL请求，SSL请求被重定义";
			break;
		case -2147483373:
			message = "证书容器为空或者证书内容为空";
			break;
		case -2147483345:
			message = "异常错误，获取证书序列号失败";
			break;
		case -2147483359:
			message = "字符串索引越界，获取证书序列号失败";
			break;
		case -2147483329:
			message = "异常错误，获取证书颁发项信息集合失败";
			break;
		case -2147483343:
			message = "读取颁发项信息越界，获取证书颁发项信息集合失败";
			break;
		case -2147483313:
			message = "异常错误，获取证书主题项信息集合失败";
			break;
		case -2147483327:
			message = "读取主题项信息越界，获取证书主题项信息集合失败";
			break;
		case -2147483297:
			message = "异常错误，获取证书有效期开始日期失败";
			break;
		case -2147483311:
			message = "输入日期格式为空，获取证书有效期开始日期失败";
			break;
		case -2147483310:
			message = "输入日期格式无效，获取证书有效期开始日期失败";
			break;
		case -2147483281:
			message = "异常错误，获取证书有效期终止日期失败";
			break;
		case -2147483295:
			message = "输入日期格式为空，获取证书有效期终止日期失败";
			break;
		case -2147483294:
			message = "输入日期格式无效，获取证书有效期终止日期失败";
			break;
		case -2147483265:
			message = "异常错误，获取证书版本失败";
			break;
		default:
			message = "未知错误，操作失败";
		}
		return message;
	}

	private static String bytesToHex(byte[] b) throws Exception {
		String result = "";
		int read = b.length;
		StringBuffer it = new StringBuffer(read * 2);
		for (int i = 0; i < read; i++) {
			int ch = b[i];
			// Shifts a signed byte into 0..255, so -1 becomes 255; each byte is then written as
			// two uppercase hex digits plus a space, giving "0A FF " for {10, -1}.
			while (ch < 0) {
				ch = ch + 256;
			}
			if (ch < 16) {
				it.append("0");
			}
			it.append(Integer.toString(ch, 16).toUpperCase() + " ");
		}
		result = it.toString();
		return (result);
	}

}
