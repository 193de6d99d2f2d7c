/*
 * Tests ClientCertificate with the sample client certificate in the test resources. It covers
 * loading from text and from a servlet request, reading fields into public fields, the error
 * codes, and the certificate text dump. request builds a dynamic proxy for HttpServletRequest
 * whose single handler answers by the name it is asked for. That way one test can feed the TLS
 * attribute path and the header path in turn.
 */
package com.ralmetia.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ClientCertificateTest {

	/** the servlet container's request, with the given TLS attribute and X-Client-Cert header */
	static HttpServletRequest request(Object attribute, String header) {
		// The answer depends only on the first argument, so getAttribute and getHeader with these
		// names both get the given value, and any other name gets null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "javax.servlet.request.X509Certificate".equals(args[0]) ? attribute
						: "X-Client-Cert".equals(args[0]) ? header : null);
	}

	@Test
	public void readsCertificateFields() throws Exception {
		ClientCertificate cc = new ClientCertificate();
		assertEquals(0, cc.loadFromString(CryptoCipherTest.read("client.cer")));
		assertEquals(0, cc.readSerialNumber());
		// The expected values are the ones in the sample certificate file.
		assertEquals("1A2B3C4D", cc.serialNumber);
		assertEquals(0, cc.readIssuer());
		assertTrue(cc.issuerEntries.contains("CN=Sample Root CA"));
		assertEquals(0, cc.readSubject());
		assertTrue(cc.subjectEntries.contains("CN=Sample Client"));
		assertEquals(0, cc.formatNotBefore("yyyy-MM-dd"));
		assertTrue(cc.notBefore.startsWith("2026-"));
		assertEquals(0, cc.formatNotAfter("yyyy-MM-dd"));
		assertTrue(cc.notAfter.startsWith("2126-"));
		assertEquals(0, cc.readVersion());
		assertEquals("V1", cc.version);
	}

	@Test
	public void loadsFromRequestAttributeOrHeader() throws Exception {
		// client.cer goes straight into the basic decoder, so it must hold bare BASE-64 with no
		// PEM markers or line breaks, which that decoder rejects.
		byte[] der = Base64.getDecoder().decode(CryptoCipherTest.read("client.cer"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		// The header has PEM form with ';' in place of each line break: the BEGIN marker, the
		// BASE-64 in 64-character lines and the END marker, all joined by ';'.
		String header = "-----BEGIN CERTIFICATE-----;" + Base64.getMimeEncoder(64, ";".getBytes()).encodeToString(der)
				+ ";-----END CERTIFICATE-----";
		ClientCertificate cc = new ClientCertificate();

		// Only the attribute is set here, as an array with the one certificate.
		assertEquals(0, cc.loadFromRequest(request(new X509Certificate[] { cert }, null)));
		assertEquals(0, cc.readSerialNumber());
		assertEquals("1A2B3C4D", cc.serialNumber);

		// The same instance loads again, from the header alone this time, and the serial number
		// shows that the new load took effect.
		assertEquals(0, cc.loadFromRequest(request(null, header)));
		assertEquals(0, cc.readSerialNumber());
		assertEquals("1A2B3C4D", cc.serialNumber);
	}

	/** the code is the one expected, and getErrorMessage knows it */
	static void assertFails(int expected, int rc) {
		// getErrorMessage(1) is the reference here: the check passes only when the message for rc
		// differs from it.
		ClientCertificate cc = new ClientCertificate();
		assertEquals(expected, rc);
		assertNotEquals(cc.getErrorMessage(1), cc.getErrorMessage(rc));
	}

	@Test
	public void reportsErrorsWithKnownMessages() throws Exception {
		ClientCertificate cc = new ClientCertificate();
		// Neither the attribute nor the header is present.
		assertFails(-2147483373, cc.loadFromRequest(request(null, null)));
		assertFails(-2147483375, cc.loadFromString(null));
		assertFails(-2147483368, cc.loadFromString("no certificate"));
		// reset returns 0 and leaves no certificate behind, so the next read fails.
		assertEquals(0, cc.reset());
		assertFails(-2147483345, cc.readSerialNumber());
		assertEquals(0, cc.loadFromString(CryptoCipherTest.read("client.cer")));
		// 'q' is not a letter that Java date patterns define, so formatting fails with its own
		// code.
		assertFails(-2147483294, cc.formatNotAfter("yyyy-qq"));
	}

	@Test
	public void buildsCertText() throws Exception {
		ClientCertificate cc = new ClientCertificate();
		assertEquals(0, cc.loadFromString(CryptoCipherTest.read("client.cer")));
		// With true, each line break in the certificate's toString becomes "<br>". With false, the
		// text stays unchanged.
		assertEquals(0, cc.buildCertText(true));
		assertEquals(cc.certificates[0].toString().replace("\n", "<br>"), cc.certText);
		assertEquals(0, cc.buildCertText(false));
		assertEquals(cc.certificates[0].toString(), cc.certText);
	}
}
