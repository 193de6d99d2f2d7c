/*
 * Tests CryptoCipher with the sample keys: registering the provider, RSA encryption and
 * signatures, the BASE-64 round trip, and loading a PKCS12 file. Each call returns 0 on success
 * and leaves its result in a public field such as encryptedData, signedText or privateKey. The
 * static helpers read, clientPublicKey and clientPrivateKey, with the PKCS12 path and password,
 * also serve the other crypto tests.
 */
package com.ralmetia.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;

public class CryptoCipherTest {
	/**
	 * The path is relative to the working directory, so the tests have to run from the project
	 * root.
	 */
	static final String P12 = "src/test/resources/server.p12";
	static final String P12_PASSWORD = "changeit";

	/** a sample file as text */
	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources", name)), "US-ASCII");
	}

	/** the sample client's public key, from its certificate */
	static PublicKey clientPublicKey() throws Exception {
		ClientCertificate cc = new ClientCertificate();
		assertEquals(0, cc.loadFromString(read("client.cer")));
		return cc.certificates[0].getPublicKey();
	}

	/** the sample client's private key, from its PEM file */
	static PrivateKey clientPrivateKey() throws Exception {
		// The regex removes the BEGIN and END lines and all whitespace. PKCS8EncodedKeySpec then
		// needs client.key to be an unencrypted PKCS#8 key, so a PKCS#1 "RSA PRIVATE KEY" body
		// would fail in generatePrivate.
		String pem = read("client.key").replaceAll("-----[A-Z ]+-----|\\s", "");
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
	}

	@Test
	public void providerIsAddedAndRemoved() {
		CryptoCipher cc = new CryptoCipher();
		// The provider is registered JVM-wide under the name "BC", so other tests running in the
		// same JVM see it until it is removed.
		assertEquals(0, cc.initProvider());
		assertNotNull(Security.getProvider("BC"));
		assertEquals(0, cc.removeProvider());
		assertNull(Security.getProvider("BC"));
	}

	@Test
	public void encryptsAndDecrypts() throws Exception {
		CryptoCipher cc = new CryptoCipher();
		byte[] plain = "read,write".getBytes();
		// PKCS1 padding makes the ciphertext random, so the result is checked by decrypting it,
		// not by comparing bytes.
		assertEquals(0, cc.encrypt(clientPublicKey(), plain, "RSA/ECB/PKCS1Padding"));
		assertEquals(0, cc.decrypt(clientPrivateKey(), cc.encryptedData, "RSA/ECB/PKCS1Padding"));
		assertArrayEquals(plain, cc.decryptedData);

		assertEquals(0, cc.loadPrivateKey(P12, P12_PASSWORD));
		// The server key from the PKCS12 file doesn't match the client's public key, so decryption
		// fails with a nonzero code.
		assertNotEquals(0, cc.decrypt(cc.privateKey, cc.encryptedData, "RSA/ECB/PKCS1Padding"));
	}

	@Test
	public void signsAndVerifies() throws Exception {
		CryptoCipher cc = new CryptoCipher();
		PublicKey publicKey = clientPublicKey();
		assertEquals(0, cc.sign(clientPrivateKey(), "login 42", "SHA1withRSA"));
		assertEquals(0, cc.verify(publicKey, "login 42", "SHA1withRSA", cc.signedText));
		assertEquals("login 42", cc.verifiedText);

		// A changed text, a signature that isn't BASE-64 and a null key each give a different
		// code.
		assertEquals(-2147483563, cc.verify(publicKey, "login 43", "SHA1withRSA", cc.signedText));
		assertEquals(-2147483564, cc.verify(publicKey, "login 42", "SHA1withRSA", "no BASE-64!"));
		assertEquals(-2147483583, cc.sign(null, "login 42", "SHA1withRSA"));
	}

	@Test
	public void base64AgreesWithJava() {
		CryptoCipher cc = new CryptoCipher();
		// Lengths 2 to 10 cover every remainder modulo 3, and so every padding case. The cast
		// wraps values into signed bytes, for example n=2, i=0 gives -26 and i=1 gives 45.
		for (int n = 2; n <= 10; n++) {
			byte[] data = new byte[n];
			for (int i = 0; i < n; i++) {
				data[i] = (byte) (i * 71 - n * 13);
			}
			byte[] encoded = cc.base64Encode(data);
			assertArrayEquals(Base64.getEncoder().encode(data), encoded);
			assertArrayEquals(data, cc.base64Decode(encoded));
		}
	}

	@Test
	public void loadsPrivateKeyFromPkcs12() throws Exception {
		CryptoCipher cc = new CryptoCipher();
		// The call fills both certificate and privateKey from the store.
		assertEquals(0, cc.loadPrivateKey(P12, P12_PASSWORD));
		assertNotNull(cc.certificate);
		assertTrue(cc.privateKey instanceof PrivateKey);

		// A missing file, an empty password and a wrong password each give their own code.
		assertEquals(-2147483483, cc.loadPrivateKey("src/test/resources/missing.p12", P12_PASSWORD));
		assertEquals(-2147483487, cc.loadPrivateKey(P12, ""));
		assertEquals(-2147483480, cc.loadPrivateKey(P12, "wrong"));

		// a key whose password differs from the store's
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(P12), P12_PASSWORD.toCharArray());
		String alias = store.aliases().nextElement();
		store.setKeyEntry(alias, store.getKey(alias, P12_PASSWORD.toCharArray()), "other".toCharArray(),
				new Certificate[] { store.getCertificate(alias) });
		File file = File.createTempFile("keypass", ".p12");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		store.store(out, P12_PASSWORD.toCharArray());
		// The stream is closed before loading, so the file is complete on disk.
		out.close();
		int rc = cc.loadPrivateKey(file.getPath(), P12_PASSWORD);
		// The comparison goes by message, not by code, so any code with the same message passes.
		assertEquals(cc.getErrorMessage(-2147483477), cc.getErrorMessage(rc));
	}
}
