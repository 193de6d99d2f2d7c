/*
 * Tests ShandongQATS login verification and permission messages with the sample client and root
 * certificates and the server PKCS12 file. CryptoCipher makes the signatures to check and later
 * checks the signed and encrypted outputs in reverse.
 */
package com.ralmetia.crypto;

import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.Test;

public class ShandongQATSTest {

	@Test
	public void verifiesClientSignature() throws Exception {
		String client = CryptoCipherTest.read("client.cer");
		CryptoCipher cc = new CryptoCipher();
		assertEquals(0, cc.sign(CryptoCipherTest.clientPrivateKey(), "login 42", "SHA1withRSA"));
		ShandongQATS qats = new ShandongQATS();
		// With no root certificate set, verification fails with -101.
		assertEquals(-101, qats.Verify3puls1(cc.signedText, client, "login 42"));

		qats.SetCheckRootCert(CryptoCipherTest.read("root.cer"));
		assertEquals(0, qats.Verify3puls1(cc.signedText, client, "login 42"));
		// A changed text returns CryptoCipher's verify code, and the detail message matches
		// CryptoCipher's message for that code.
		assertEquals(-2147483563, qats.Verify3puls1(cc.signedText, client, "login 43"));
		assertEquals(cc.getErrorMessage(-2147483563), qats.GetDetailErrorMessage());
		// An empty signature gives -103.
		assertEquals(-103, qats.Verify3puls1("", client, "login 42"));

		// the server's certificate did not issue the client's
		assertEquals(0, cc.loadPrivateKey(CryptoCipherTest.P12, CryptoCipherTest.P12_PASSWORD));
		// The root is given as bare BASE-64 of the DER encoding, without PEM markers. Because the
		// client certificate was not issued by it, the result is -184.
		qats.SetCheckRootCert(Base64.getEncoder().encodeToString(cc.certificate.getEncoded()));
		assertEquals(-184, qats.Verify3puls1(cc.signedText, client, "login 42"));
	}

	@Test
	public void makesPermissionMessage() throws Exception {
		String client = CryptoCipherTest.read("client.cer");
		ShandongQATS qats = new ShandongQATS();
		qats.SetCheckRootCert(CryptoCipherTest.read("root.cer"));
		assertEquals(0, qats.MakePermissionMessage("read,write", client, CryptoCipherTest.P12, CryptoCipherTest.P12_PASSWORD));

		ClientCertificate server = new ClientCertificate();
		// GetServerCert returns text that ClientCertificate can load.
		assertEquals(0, server.loadFromString(qats.GetServerCert()));
		CryptoCipher cc = new CryptoCipher();
		assertEquals(0, cc.verify(server.certificates[0].getPublicKey(), "read,write", "SHA1withRSA", qats.GetSignPermissionPem()));
		// The encrypted permission is BASE-64 of RSA with PKCS1 padding under the client's public
		// key, so only the client's private key recovers it.
		byte[] encrypted = Base64.getDecoder().decode(qats.GetEncryptPermissionPem());
		assertEquals(0, cc.decrypt(CryptoCipherTest.clientPrivateKey(), encrypted, "RSA/ECB/PKCS1Padding"));
		assertEquals("read,write", new String(cc.decryptedData));

		qats = new ShandongQATS();
		qats.SetCheckRootCert(CryptoCipherTest.read("root.cer"));
		// A wrong PKCS12 password fails with a nonzero code, not tied to one value, and leaves a
		// non-empty error message.
		assertNotEquals(0, qats.MakePermissionMessage("read,write", client, CryptoCipherTest.P12, "wrong"));
		assertNotEquals("", qats.GetErrorMessage());
		// An empty permission text gives -203.
		assertEquals(-203, qats.MakePermissionMessage("", client, CryptoCipherTest.P12, CryptoCipherTest.P12_PASSWORD));
	}
}
