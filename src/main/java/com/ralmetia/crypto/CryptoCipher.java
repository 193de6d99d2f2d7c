/*
 * Wraps JCE decryption, encryption, signing, verification and PKCS12 key loading behind integer
 * result codes. Each public operation returns 0 on success or a negative code, which
 * getErrorMessage turns into text. The output goes into a protected field: decryptedData,
 * encryptedData, signedText, verifiedText, or certificate and privateKey for the loader.
 * initProvider registers the Bouncy Castle provider for algorithm lookups and removeProvider takes
 * it out again. sign Base64-encodes the raw signature with the class's own encoder, and verify
 * reverses it with the matching decoder; both coders pass data through shared private buffer
 * fields, so coding calls on one instance must not overlap.
 */
package com.ralmetia.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A result field is written only on success and keeps its earlier value after a failure, so a
 * caller should read it only after a 0 return.
 */
public class CryptoCipher
{
	/** BASE-64 padding character '='. **/
	private static final byte BASE64_PAD = 61;

	/** X509 certificate read from the PKCS12 key store. **/
	protected X509Certificate certificate = null;

	/** key read from the PKCS12 key store. **/
	protected Key privateKey = null;

	/** decrypted data. **/
	protected byte[] decryptedData = null;

	/** encrypted data. **/
	protected byte[] encryptedData = null;
	/** data buffer. **/
	protected byte[] buffer = null;

	/** plain text whose signature was verified. **/
	protected String verifiedText = null;

	/** BASE-64 encoded signature text. **/
	protected String signedText = null;

	/** encoding name. **/
	 protected String encodingName= null;

	/** private key alias. */
	protected String keyAlias = null;

	/**
	 * Read by log on every call; while false nothing is printed and failure details survive only
	 * as return codes.
	 */
	public static boolean debug = false;
	

	/**
	 * 装载密码算法提供程序. 动态加载BC密码算法提供程序.
	 * 
	 * @return 0表示成功，否则为错误代码.
	 */
	public int initProvider()
	{
		// Security.addProvider returns the position, or -1 when a provider of the same name is
		// already installed; that value is ignored, so a repeated call still returns 0.
		int rc = 0;

		try
		{
			// 安装BC密码算法提供程序
			Security.addProvider(new BouncyCastleProvider());
			
			rc = 0;
			log("InitCipher OK");
		}
		catch (SecurityException e)
		{
			// A security manager that refuses the insertion lands here, with a code that
			// getErrorMessage maps.
			rc = -2147483535;
			log("InitCipher SecurityException, CheckSecurityAccess() method denies access to add a new provider:" + e.getMessage());
		}
		catch (Exception e)
		{
			rc = -2147483521;
			log("InitCipher Exception:" + e.getMessage());
		}

		return rc;
	}

	/**
	 * 卸载密码算法提供程序.动态卸载BC密码算法提供程序.此方法对应initProvider方法.
	 * 
	 * @return 0表示成功，否则为错误代码.
	 */
	public int removeProvider()
	{
		// Removes by the name a fresh provider instance reports, which matches what initProvider
		// installed; Security.removeProvider returns quietly when no provider of that name is
		// present, so this path also yields 0.
		int rc = 0;

		try
		{
			// 移除BC密码算法提供程序
			Security.removeProvider((new BouncyCastleProvider().getName()));
			
			rc = 0;
			log("ResCipher OK");
		}
		catch (SecurityException e)
		{
			rc = -2147483519;
			log("ResCipher SecurityException, CheckSecurityAccess() method denies access to remove the provider:" + e.getMessage());
		}
		catch (Exception e)
		{
			rc = -2147483505;
			log("ResCipher Exception:" + e.getMessage());
		}

		return rc;
	}	

	/**
	 * 解密. 解密结果保存到decryptedData.
	 * 
	 * @param key
	 *            解密密钥
	 * @param data
	 *            待解的密文
	 * @param algorithm
	 *            解密算法
	 * @return 0表示成功，否则为错误代码.
	 */
	public int decrypt(Key key, byte[] data, String algorithm)
	{
		// The guards below return before any JCE call, so a null key, null data or an empty array
		// never reaches Cipher, and each case has its own code.
		int rc = 0;
		
		try
		{
			if (key == null)
			{
				rc = -2147483631;
				log("Decrpyt Error, Decrpyt key is null");
				return rc;
			}
			if (data == null)
			{
				rc = -2147483630;
				log("Decrpyt Error, Decrpyt content is null");
				return rc;
			}

			if (data.length == 0)
			{
				rc = -2147483629;
				log("Decrpyt Error, Decrpyt content is null");
				return rc;
			}

			// 装载密码实例
			Cipher cipher = Cipher.getInstance(algorithm);

			// 初始化密码实例
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			// 执行解密操作
			byte[] plaintext = cipher.doFinal(data);

			// decryptedData is replaced only here, so a failed call leaves the previous plaintext
			// in place.
			if (plaintext == null)
			{				
				rc = -2147483628;
				log("Decrpyt Error, Plaint content is null");
				return rc;
			}
			else
			{
				decryptedData = plaintext;
			}
			
			rc = 0;
			log("Decrpyt OK");
		}
		catch (IllegalStateException e)
		{
			// The specific JCE exceptions are caught before Exception, which would otherwise
			// absorb them, so each keeps its own code.
			rc = -2147483627;
			log("Decrpyt IllegalStateException, This cipher is in a wrong state...:" + e.getMessage());
		}
		catch (IllegalBlockSizeException e)
		{
			rc = -2147483626;
			log("Decrpyt IllegalBlockSizeException,  The total input length of the data processed by this cipher is not a multiple of block size...:" + e.getMessage());
		}
		catch (BadPaddingException e)
		{
			rc = -2147483625;
			log("Decrpyt BadPaddingException, The decrypted data is not bounded by the appropriate padding bytes...:" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			rc = -2147483624;
			log("Decrpyt InvalidKeyException, The given key is inappropriate for initializing this cipher...:" + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			rc = -2147483623;
			log("Decrpyt NoSuchAlgorithmException, The specified transformation is not available in the default provider package...:" + e.getMessage());
		}
		catch (NoSuchPaddingException e)
		{
			rc = -2147483622;
			log("Decrpyt NoSuchPaddingException, Transformation contains a padding scheme that is not available:" + e.getMessage());
		}
		catch (Exception e)
		{
			rc = -2147483617;
			log("Decrpyt Exception:" + e.getMessage());
		}

		return rc;
	}

	/**
	 * 加密. 加密结果保存到encryptedData.
	 * 
	 * @param key
	 *            加密密钥
	 * @param data
	 *            待加密的明文
	 * @param algorithm
	 *            加密算法
	 * @return 0表示成功，否则为错误代码.
	 */
	public int encrypt(Key key, byte[] data, String algorithm)
	{
		// Same flow as decrypt, but the early guards and the specific catches log nothing; only
		// the final Exception branch writes to the log.
		int rc = 0;

		try
		{
			if (key == null)
			{
				return -2147483615;
			}

			if (data == null)
			{
				return -2147483614;
			}

			if (data.length == 0)
			{
				return -2147483613;
			}

			// 装载密码实例
			Cipher cipher = Cipher.getInstance(algorithm);

			// 初始化密码实例
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// 执行加密操作
			byte[] ciphertext = cipher.doFinal(data);

			if (ciphertext == null)
			{
				return -2147483612;
			}
			else
			{
				// Only a completed doFinal replaces encryptedData.
				encryptedData = ciphertext;
				rc = 0;
			}
		}
		catch (IllegalStateException e)
		{
			rc = -2147483610;
		}
		catch (IllegalBlockSizeException e)
		{
			rc = -2147483609;
		}
		catch (BadPaddingException e)
		{
			rc = -2147483608;
		}
		catch (InvalidKeyException e)
		{
			rc = -2147483607;
		}
		catch (NoSuchAlgorithmException e)
		{
			rc = -2147483606;
		}
		catch (NoSuchPaddingException e)
		{
			rc = -2147483605;
		}
		catch (Exception e)
		{
			rc = -2147483601;
			log("Encrpyt Exception:" + e.getMessage());
		}

		return rc;
	}

	/**
	 * 签名. 签名结果经BASE-64编码后保存到signedText.
	 * 
	 * @param key
	 *            签名密钥
	 * @param plaintext
	 *            待签名的字符串
	 * @param algorithm
	 *            签名算法
	 * @return 0表示成功，否则为错误代码.
	 */
	public int sign(PrivateKey key, String plaintext, String algorithm)
	{
		// String.getBytes() uses the platform default charset both for the empty check and for the
		// signed data, so verify must run where that charset produces the same bytes.
		int rc = 0;

		try
		{
			if (key == null)
			{
				return -2147483583;
			}
			if (plaintext == null)
			{
				return -2147483582;
			}
			if (plaintext.getBytes().length == 0)
			{
				return -2147483581;
			}


			// 生成签名实例
			Signature signature = Signature.getInstance(algorithm);
			// initSign must come before update and sign; on an uninitialised Signature those calls
			// throw SignatureException, which maps to its own code below.
			signature.initSign(key);

			// 输入待签名数据
			signature.update(plaintext.getBytes());

			// 签名
			byte[] signData = signature.sign();

			if (signData == null)
			{
				return -2147483580;
			}

			// No exceptions other than the three caught below are handled. An unexpected runtime
			// exception, such as from a null algorithm, propagates to the caller.
			// 此处编码后转为字符型
			byte[] encoded = base64Encode(signData);
			// base64Encode returns null for an empty array.
			if (encoded == null)
			{
				return -2147483579;
			}
			
			// The encoder emits only ASCII letters, digits, '+', '/' and '=', so the
			// default-charset String holds exactly those characters.
			signedText = new String(encoded);
			rc = 0;
		}
		catch (NoSuchAlgorithmException e)
		{
			rc = -2147483578;
		}
		catch (InvalidKeyException e)
		{
			rc = -2147483577;
		}
		catch (SignatureException e)
		{
			rc = -2147483576;
		}

		return rc;
	}

	/**
	 * 比对签名. 验证成功时明文保存到verifiedText.
	 * 
	 * @param publicKey
	 *            签名公钥
	 * @param plaintext
	 *            待验证的字符串，为原始明文
	 * @param algorithm
	 *            签名算法
	 * @param signatureText
	 *            BASE-64编码的签名数据
	 * @return 0表示成功，否则为错误代码.
	 */
	public int verify(PublicKey publicKey, String plaintext, String algorithm, String signatureText)
	{
		// signatureText must be in the form sign produces: a length that is a multiple of 4, with
		// no spaces or line breaks, since base64Decode rejects anything else.
		int rc = 0;

		try
		{
			if (publicKey == null)
			{
				return -2147483567;
			}

			if (plaintext == null)
			{
				return -2147483566;
			}

			if (signatureText == null)
			{
				return -2147483565;
			}

			// An empty signatureText decodes to null and gets the same code as malformed Base64.
			byte[] signData = base64Decode(signatureText.getBytes());
			
			if (signData == null || signData.length == 0)
			{
				return -2147483564;
			}

			// 产生验证实例
			Signature signature = Signature.getInstance(algorithm);
			// initVerify must come before update and verify, as with signing.
			signature.initVerify(publicKey);

			// 输入待验证数据
			signature.update(plaintext.getBytes());

			// 验证签名
			if (signature.verify(signData))
			{
				// verifiedText is set only when verify returns true; a mismatch is reported by its
				// own code, not by an exception.
				verifiedText = plaintext;
				rc = 0;
			}
			else
			{
				rc = -2147483563;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			rc = -2147483562;
		}
		catch (InvalidKeyException e)
		{
			rc = -2147483561;
		}
		catch (SignatureException e)
		{
			rc = -2147483560;
		}

		return rc;
	}
	
	/**
	 * 获取密钥库密钥对象. 从PKCS12文件定位和读取密钥.
	 * 
	 * @param filename
	 *            PKCS12密钥库文件路径
	 * @param storepass
	 *            密钥库文件保护口令
	 * @return 0表示成功，否则为错误代码.
	 */
	protected int loadPrivateKey(String filename, String storepass)
	{
		// On success certificate and privateKey are replaced together, so they always describe the
		// same store entry.
		int rc = 0;

		try
		{
			// Empty strings are rejected in the same way as null.
			if (filename == null || storepass == null || filename.length() == 0 || storepass.length() == 0)
			{
				rc = -2147483487;
				log("GetStoreKey Error, Filename or Storepass is null");
				return rc;
			}

			KeyStore store = KeyStore.getInstance("PKCS12");

			FileInputStream fis = new FileInputStream(filename);

			// 装载KeyStore
			store.load(fis, storepass.toCharArray());
			fis.close();

			// 获取KeyStore中的证书别名，只需要读取一个确定的别名，故直接利用枚举器，提取第一个即可.
			Enumeration<String> aliases = store.aliases();
			// Only the first alias in the store's enumeration order is used and any further
			// entries are ignored. The key is recovered with the store password, so an entry
			// protected by a different password fails with UnrecoverableKeyException.
			String alias = null;
			
			// 取出第一个证书别名, other alias ignored.
			if (aliases.hasMoreElements())
			{
				alias = aliases.nextElement();
			}
	
			// 获取密钥
			Key key = store.getKey(alias, storepass.toCharArray());

			// The cast assumes an X.509 certificate; any other certificate type ends in the
			// generic Exception branch.
			certificate = (X509Certificate) store.getCertificate(alias);
			privateKey = key;
			rc = 0;
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// keeps its own code.
			rc = -2147483483;
			log("GetStoreKey FileNotFoundException, File not found:" + e.getMessage());
		}
		catch (SecurityException e)
		{
			rc = -2147483482;
			log("GetStoreKey SecurityException, File access denied:" + e.getMessage());
		}
		catch (KeyStoreException e)
		{
			rc = -2147483481;
			log("GetStoreKey KeyStoreException, Keystore type is not available:" + e.getMessage());
		}
		catch (IOException e)
		{
			rc = -2147483480;
			log("GetStoreKey IOException, There is an I/O or format problem with the keystore data:" + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			rc = -2147483479;
			log("GetStoreKey NoSuchAlgorithmException, The algorithm used to check the integrity of the keystore cannot be found:" + e.getMessage());
		}
		catch (CertificateException e)
		{
			rc = -2147483478;
			log("GetStoreKey CertificateException, Any of the certificates in the keystore could not be loaded:" + e.getMessage());
		}
		catch (NoSuchElementException e)
		{
			rc = -2147483477;
			log("GetStoreKey NoSuchElementException, No more elements exist:" + e.getMessage());
		}
		catch (UnrecoverableKeyException e)
		{
			rc = -2147483477;
			log("GetStoreKey UnrecoverableKeyException, The given password is wrong:" + e.getMessage());
		}
		catch (Exception e)
		{
			rc = -2147483473;
			log("GetStoreKey Exception:" + e.getMessage());
		}

		return rc;
	}
	
	/**
	 * 返回密码相关错误代码信息. 此处返回的错误信息为简单原因提示.
	 * 
	 * @param error
	 *            错误代码
	 * @return 错误代码说明
	 */
	public String getErrorMessage(int error)
	{
		// Pure lookup with no state: the same code always gives the same text.
		String message = "";

		// Maps every code the methods can return, plus some that none of the methods return.
		// An unmapped code falls through to the generic default message.
		switch (error)
		{
		case -2147483631:
			message = "\u89e3\u5bc6\u5bc6\u94a5\u4e3a\u7a7a";
			break;
		case -2147483630:
			message = "\u5f85\u89e3\u5bc6\u6587\u672c\u4e3a\u7a7a";
			break;
		case -2147483629:
			message = "\u5bf9\u5f85\u89e3\u5bc6\u6587\u672cPEM\u89e3\u7801\u5931\u8d25";
			break;
		case -2147483628:
			message = "\u89e3\u5bc6\u5931\u8d25\uff0c\u8fd8\u539f\u660e\u6587\u4e3a\u7a7a";
			break;
		case -2147483627:
			message = "\u89e3\u5bc6\u5931\u8d25\uff0c\u53d8\u6362\u5bb9\u5668\u72b6\u6001\u9519\u8bef";
			break;
		case -2147483626:
			message = "\u89e3\u5bc6\u5931\u8d25\uff0c\u5f85\u89e3\u5bc6\u6570\u636e\u957f\u5ea6\u9519\u8bef";
			break;
		case -2147483625:
			message = "\u89e3\u5bc6\u5931\u8d25\uff0c\u5f85\u89e3\u5bc6\u6570\u636e\u4f7f\u7528\u4e86\u9519\u8bef\u7684\u5c01\u88c5\u683c\u5f0f";
			break;
		case -2147483624:
			message = "\u521d\u59cb\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u975e\u6cd5\u7684\u5bc6\u94a5\u3001\u5bf9\u53d8\u6362\u4e0d\u5408\u9002\u7684\u5bc6\u94a5\u6216\u5bc6\u94a5\u957f\u5ea6\u8d85\u8fc7\u6700\u5927\u5bc6\u94a5\u957f\u5ea6";
			break;
		case -2147483623:
			message = "\u5b9e\u4f8b\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684RSA\u89e3\u5bc6\u7b97\u6cd5";
			break;
		case -2147483622:
			message = "\u5b9e\u4f8b\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684PKCS1\u5c01\u88c5\u683c\u5f0f";
			break;
		case -2147483617:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u89e3\u5bc6\u5931\u8d25";
			break;
		case -2147483615:
			message = "\u52a0\u5bc6\u5bc6\u94a5\u4e3a\u7a7a";
			break;
		case -2147483614:
			message = "\u5f85\u52a0\u5bc6\u6587\u672c\u4e3a\u7a7a";
			break;
		case -2147483613:
			message = "\u5f85\u52a0\u5bc6\u6587\u672c\u5185\u5bb9\u4e3a\u7a7a";
			break;
		case -2147483612:
			message = "\u52a0\u5bc6\u5931\u8d25\uff0c\u52a0\u5bc6\u540e\u5bc6\u6587\u4e3a\u7a7a";
			break;
		case -2147483611:
			message = "\u5bf9\u52a0\u5bc6\u6587\u672cPEM\u7f16\u7801\u5931\u8d25";
			break;
		case -2147483610:
			message = "\u52a0\u5bc6\u5931\u8d25\uff0c\u53d8\u6362\u5bb9\u5668\u72b6\u6001\u9519\u8bef";
			break;
		case -2147483609:
			message = "\u52a0\u5bc6\u5931\u8d25\uff0c\u5f85\u52a0\u5bc6\u6570\u636e\u957f\u5ea6\u9519\u8bef";
			break;
		case -2147483608:
			message = "\u52a0\u5bc6\u5931\u8d25\uff0c\u5f85\u52a0\u5bc6\u6570\u636e\u4f7f\u7528\u4e86\u9519\u8bef\u7684\u5c01\u88c5\u683c\u5f0f";
			break;
		case -2147483607:
			message = "\u521d\u59cb\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u975e\u6cd5\u7684\u5bc6\u94a5\u3001\u5bf9\u53d8\u6362\u4e0d\u5408\u9002\u7684\u5bc6\u94a5\u6216\u5bc6\u94a5\u957f\u5ea6\u8d85\u8fc7\u6700\u5927\u5bc6\u94a5\u957f\u5ea6";
			break;
		case -2147483606:
			message = "\u5b9e\u4f8b\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684RSA\u89e3\u5bc6\u7b97\u6cd5";
			break;
		case -2147483605:
			message = "\u5b9e\u4f8b\u5316\u53d8\u6362\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684PKCS1\u5c01\u88c5\u683c\u5f0f";
			break;
		case -2147483601:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u52a0\u5bc6\u5931\u8d25";
			break;
		case -2147483599:
			message = "\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25\uff0c\u516c\u94a5\u4e3a\u7a7a";
			break;
		case -2147483598:
			message = "\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25\uff0c\u4f1a\u8bdd\u4e3a\u7a7a\u6216\u4e0d\u5b58\u5728";
			break;
		case -2147483597:
			message = "\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25\uff0c\u76f8\u5173\u6bd4\u5bf9\u4f1a\u8bdd\u5185\u5bb9\u4e0d\u5b58\u5728\u6216\u5df2\u7ecf\u8fc7\u671f";
			break;
		case -2147483596:
			message = "\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25\uff0c\u4e0a\u4f20\u968f\u673a\u6570\u88ab\u7be1\u6539\u6216\u4e0a\u4f20\u7528\u6237KEY\u975e\u767b\u5f55\u7528\u6237KEY";
			break;
		case -2147483595:
			message = "\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25\uff0c\u7b7e\u540d\u4fe1\u606f\u4e3a\u7a7a";
			break;
		case -2147483585:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u6bd4\u5bf9\u968f\u673a\u6570\u5931\u8d25";
			break;
		case -2147483583:
			message = "\u7b7e\u540d\u5bc6\u94a5\u4e3a\u7a7a";
			break;
		case -2147483582:
			message = "\u5f85\u7b7e\u540d\u6587\u672c\u4e3a\u7a7a";
			break;
		case -2147483581:
			message = "\u5f85\u7b7e\u540d\u6587\u672c\u5185\u5bb9\u4e3a\u7a7a";
			break;
		case -2147483580:
			message = "\u7b7e\u540d\u5931\u8d25\uff0c\u7b7e\u540d\u540e\u5bc6\u6587\u4e3a\u7a7a";
			break;
		case -2147483579:
			message = "\u5bf9\u7b7e\u540d\u6587\u672cPEM\u7f16\u7801\u5931\u8d25";
			break;
		case -2147483578:
			message = "\u5b9e\u4f8b\u5316\u7b7e\u540d\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684RSA\u7b7e\u540d\u7b97\u6cd5";
			break;
		case -2147483577:
			message = "\u521d\u59cb\u5316\u5bc6\u94a5\u5bf9\u8c61\u5931\u8d25\uff0c\u4e0d\u5408\u6cd5\u7684\u7b7e\u540d\u5bc6\u94a5";
			break;
		case -2147483576:
			message = "\u7b7e\u540d\u5931\u8d25\uff0c\u6ca1\u6709\u6b63\u786e\u521d\u59cb\u5316\u5bc6\u94a5\u5bf9\u8c61";
			break;
		case -2147483569:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u7b7e\u540d\u5931\u8d25";
			break;
		case -2147483567:
			message = "\u9a8c\u8bc1\u7b7e\u540d\u5bc6\u94a5\u4e3a\u7a7a";
			break;
		case -2147483566:
			message = "\u5f85\u9a8c\u8bc1\u6587\u672c\u4e3a\u7a7a";
			break;
		case -2147483565:
			message = "\u7b7e\u540d\u6587\u672c\u4e3a\u7a7a";
			break;
		case -2147483564:
			message = "\u5bf9\u7b7e\u540d\u6587\u672cPEM\u89e3\u7801\u5931\u8d25";
			break;
		case -2147483563:
			message = "\u9a8c\u8bc1\u7b7e\u540d\u5931\u8d25\uff0c\u5f85\u9a8c\u8bc1\u6587\u672c\u4e0e\u7b7e\u540d\u6587\u672c\u6bd4\u5bf9\u5931\u8d25";
			break;
		case -2147483562:
			message = "\u5b9e\u4f8b\u5316\u7b7e\u540d\u5bb9\u5668\u5931\u8d25\uff0c\u5bb9\u5668\u5305\u542b\u8fd0\u884c\u73af\u5883\u4e0d\u652f\u6301\u7684RSA\u7b7e\u540d\u7b97\u6cd5";
			break;
		case -2147483561:
			message = "\u521d\u59cb\u5316\u5bc6\u94a5\u5bf9\u8c61\u5931\u8d25\uff0c\u4e0d\u5408\u6cd5\u7684\u7b7e\u540d\u5bc6\u94a5";
			break;
		case -2147483560:
			message = "\u9a8c\u8bc1\u7b7e\u540d\u5931\u8d25\uff0c\u6ca1\u6709\u6b63\u786e\u521d\u59cb\u5316\u5bc6\u94a5\u5bf9\u8c61";
			break;
		case -2147483553:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u9a8c\u8bc1\u7b7e\u540d\u5931\u8d25";
			break;
		case -2147483551:
			message = "\u53c2\u6570\u9519\u8bef\uff0c\u968f\u673a\u5b57\u7b26\u4e32\u7684\u957f\u5ea6\u8303\u56f4\u4e3a0~9";
			break;
		case -2147483550:
			message = "\u8865\u96f6\u5b57\u7b26\u4e32\u7d22\u5f15\u8d8a\u754c\uff0c\u4ea7\u751f\u968f\u673a\u5b57\u7b26\u4e32\u5931\u8d25";
			break;
		case -2147483537:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u4ea7\u751f\u968f\u673a\u5b57\u7b26\u4e32\u5931\u8d25";
			break;
		case -2147483535:
			message = "\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u63d0\u4f9b\u7a0b\u5e8f\uff0c\u52a0\u8f7d\u5bc6\u7801\u7b97\u6cd5\u63d0\u4f9b\u7a0b\u5e8f\u5931\u8d25";
			break;
		case -2147483521:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u521d\u59cb\u5316\u52a0\u5bc6\u7c7b\u5931\u8d25";
			break;
		case -2147483519:
			message = "\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u63d0\u4f9b\u7a0b\u5e8f\uff0c\u5378\u8f7d\u5bc6\u7801\u7b97\u6cd5\u63d0\u4f9b\u7a0b\u5e8f\u5931\u8d25";
			break;
		case -2147483505:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u590d\u4f4d\u52a0\u5bc6\u7c7b\u5931\u8d25";
			break;
		case -2147483503:
			message = "\u6587\u4ef6\u540d\u6216\u522b\u540d\u6216\u79c1\u94a5\u4fdd\u62a4\u53e3\u4ee4\u4e3a\u7a7a\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483499:
			message = "\u6307\u5b9a\u7684\u5bc6\u94a5\u5bb9\u5668\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483498:
			message = "\u6307\u5b9a\u7684\u5bc6\u94a5\u5bb9\u5668\u6587\u4ef6\u62d2\u7edd\u8bbf\u95ee\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483497:
			message = "\u4e0d\u53ef\u7528\u7684\u5bc6\u94a5\u5bb9\u5668\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483496:
			message = "\u975e\u6cd5\u7684\u5bc6\u94a5\u5bb9\u5668\u683c\u5f0f\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483495:
			message = "\u73af\u5883\u4e2d\u6ca1\u6709\u53ef\u4ee5\u89e3\u6790\u5bc6\u94a5\u5bb9\u5668\u7684\u7b97\u6cd5\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483494:
			message = "\u5bc6\u94a5\u5bb9\u5668\u4e2d\u7684\u67d0\u4e2a\u8bc1\u4e66\u4e0d\u80fd\u88ab\u83b7\u53d6\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483493:
			message = "\u79c1\u94a5\u4fdd\u62a4\u53e3\u4ee4\u9519\u8bef\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483489:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u53d6\u5f97\u5bc6\u94a5\u5bb9\u5668\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483487:
			message = "PFX/P12\u6587\u4ef6\u540d\u6216\u4fdd\u62a4\u53e3\u4ee4\u4e3a\u7a7a\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483483:
			message = "\u6307\u5b9a\u7684PFX/P12\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483482:
			message = "\u6307\u5b9a\u7684PFX/P12\u6587\u4ef6\u62d2\u7edd\u8bbf\u95ee\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483481:
			message = "\u4e0d\u53ef\u7528\u7684PFX/P12\u6587\u4ef6\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483480:
			message = "\u975e\u6cd5\u7684PFX/P12\u6587\u4ef6\u683c\u5f0f\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483479:
			message = "\u73af\u5883\u4e2d\u6ca1\u6709\u53ef\u4ee5\u89e3\u6790\u8be5PFX/P12\u6587\u4ef6\u7684\u7b97\u6cd5\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483478:
			message = "PFX/P12\u6587\u4ef6\u4e2d\u7684\u8bc1\u4e66\u4e0d\u80fd\u88ab\u83b7\u53d6\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483477:
			message = "\u4fdd\u62a4\u53e3\u4ee4\u9519\u8bef\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		case -2147483473:
			message = "\u5f02\u5e38\u9519\u8bef\uff0c\u53d6\u5f97PKCS12\u6587\u4ef6\u79c1\u94a5\u5931\u8d25";
			break;
		// 0 is the success value that every method here returns.
		case 0:
			message = "\u64cd\u4f5c\u6210\u529f";
			break;
		default:
			message = "\u672a\u77e5\u9519\u8bef\uff0c\u64cd\u4f5c\u5931\u8d25";
			break;
		}

		return message;
	}
	
	/**
	 * Standard BASE-64 Decoding.
	 */
	protected byte[] base64Decode(byte[] inData)
	{
		// A null inData throws NullPointerException here; verify never passes null, because it
		// checks signatureText first.
		int nLength = inData.length;
		// Publishes the input in the shared field that decodeBlock and decodeLastBlock index into.
		encodedBuffer = inData;

		// nLength bytes is more than the three quarters of it that decoding yields, so block
		// writes stay in range.
		decodedBuffer = new byte[nLength];

		// Only complete quartets are accepted; for example, 7 characters return null.
		if ((nLength < 1) || (nLength % 4) != 0)
		{
			return null;
		}

		// Index of the final quartet, the only one that may hold padding. 8 characters give 1, and
		// 4 characters give 0, so the loop below is skipped.
		int nLastBlock = (nLength - 1) / 4;

		for (int i = 0; i < nLastBlock; ++i)
		{
			if (decodeBlock(i) != 0)
			{
				return null;
			}
		}

		if (decodeLastBlock(nLastBlock) != 0)
		{
			return null;
		}

		// Each full quartet gives 3 bytes, and the last gives lastDecodedLength bytes. For
		// "TWFuTWE=", 3*1 + 2 = 5 bytes.
		int vnOutLength = 3 * nLastBlock + lastDecodedLength;

		byte vaOutData[] = new byte[vnOutLength];
		// Copies only the decoded prefix, dropping the unused tail of decodedBuffer.
		for (int i = 0; i < vnOutLength; ++i)
		{
			vaOutData[i] = decodedBuffer[i];
		}

		return vaOutData;
	}

	/**
	 * Decode a block of encoded data.
	 */
	private int decodeBlock(int nBlock)
	{
		// Every character of a non-final quartet must be in the alphabet; '=' fails isBase64Char,
		// so padding is refused anywhere but the last quartet.
		if (!(isBase64Char(encodedBuffer[(nBlock * 4)])) || !(isBase64Char(encodedBuffer[(nBlock * 4 + 1)])) || !(isBase64Char(encodedBuffer[(nBlock * 4 + 2)])) || !(isBase64Char(encodedBuffer[(nBlock * 4 + 3)])))
		{
			log("编码证书格式不符！"+encodedBuffer[(nBlock * 4)]);
			return -1;
		}

		// Packs four 6-bit values into 24 bits. For "AQID" the values are 0, 16, 8 and 3, which
		// pack to 66051 and split into the bytes 1, 2 and 3.
		long nTemp = base64Value(encodedBuffer[(nBlock * 4)]);
		nTemp = (nTemp << 6) | base64Value(encodedBuffer[(nBlock * 4 + 1)]);
		nTemp = (nTemp << 6) | base64Value(encodedBuffer[(nBlock * 4 + 2)]);
		nTemp = (nTemp << 6) | base64Value(encodedBuffer[(nBlock * 4 + 3)]);

		// Each byte cast keeps only the low 8 bits of the shifted value, so the higher bits need
		// no masking.
		decodedBuffer[(nBlock * 3)] = (byte) (nTemp >> 16);
		decodedBuffer[(nBlock * 3 + 1)] = (byte) (nTemp >> 8);
		decodedBuffer[(nBlock * 3 + 2)] = (byte) nTemp;

		return 0;
	}

	/**
	 * Decode the last block of encoded data, which may contain padding.
	 */
	private int decodeLastBlock(int nBlock)
	{
		// The first two characters must be real alphabet characters; the last two may also be '='.
		if (!(isBase64Char(encodedBuffer[(nBlock * 4)])) || !(isBase64Char(encodedBuffer[(nBlock * 4 + 1)])) || (!(isBase64Char(encodedBuffer[(nBlock * 4 + 2)])) && (encodedBuffer[(nBlock * 4 + 2)] != BASE64_PAD)) || (!(isBase64Char(encodedBuffer[(nBlock * 4 + 3)])) && (encodedBuffer[(nBlock * 4 + 3)] != BASE64_PAD)))
		{
			log("编码证书Last格式不符！");
			return -1;
		}

		// A pad in the third place gives length 1 without the fourth character being examined
		// further.
		if (encodedBuffer[(nBlock * 4 + 2)] == BASE64_PAD)
		{
			lastDecodedLength = 1;
		}
		else if (encodedBuffer[(nBlock * 4 + 3)] == BASE64_PAD)
		{
			lastDecodedLength = 2;
		}
		else
		{
			lastDecodedLength = 3;
		}

		// Padded places keep the value 0 instead of being passed to base64Value.
		int nValue0 = base64Value(encodedBuffer[(nBlock * 4)]);
		int nValue1 = base64Value(encodedBuffer[(nBlock * 4 + 1)]);
		int nValue2 = 0;
		int nValue3 = 0;
		if (lastDecodedLength >= 2)
		{
			nValue2 = base64Value(encodedBuffer[(nBlock * 4 + 2)]);
		}
		if (lastDecodedLength == 3)
		{
			nValue3 = base64Value(encodedBuffer[(nBlock * 4 + 3)]);
		}

		// For "AQ==", 0<<18 | 16<<12 = 65536, and only its top byte, 1, is written.
		long nTemp = nValue0 << 18 | nValue1 << 12;

		if (lastDecodedLength >= 2)
		{
			nTemp |= nValue2 << 6;
		}
		if (lastDecodedLength == 3)
		{
			nTemp |= nValue3;
		}

		// Writes exactly lastDecodedLength bytes, the count base64Decode uses to size its result.
		decodedBuffer[(nBlock * 3)] = (byte) (nTemp >> 16);
		if (lastDecodedLength >= 2)
		{
			decodedBuffer[(nBlock * 3 + 1)] = (byte) (nTemp >> 8);
		}
		if (lastDecodedLength == 3)
		{
			decodedBuffer[(nBlock * 3 + 2)] = (byte) nTemp;
		}

		return 0;
	}

	/**
	 * Check if ch is valid base-64 char.
	 */
	private boolean isBase64Char(byte ch)
	{
		// Accepts exactly the 64 alphabet characters; '=' and whitespace are excluded.
		return ((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9')) || (ch == '+') || (ch == '/');
	}

	/**
	 * Return BASE-64 value of ch.
	 */
	private int base64Value(byte ch)
	{
		// Relies on the ASCII order '+' < '/' < digits < upper case < lower case, and on the
		// caller having passed isBase64Char first; for example 'z' gives 122 - 97 + 26 = 51.
		int nResult;

		if (ch == '+')
		{
			nResult = 62;
		}
		else if (ch == '/')
		{
			nResult = 63;
		}
		else if (ch <= '9')
		{
			nResult = ch - '0' + 52;
		}
		else if (ch <= 'Z')
		{
			nResult = ch - 'A';
		}
		else
		{
			nResult = ch - 'a' + 26;
		}

		return nResult;
	}

	/**
	 * Shared by the encoder and decoder with swapped roles: for decoding, encodedBuffer holds the
	 * input and decodedBuffer the output, and for encoding the reverse. Each call overwrites both.
	 */
	private byte[] encodedBuffer = null;
	private byte[] decodedBuffer = null;
	/**
	 * Set by decodeLastBlock and read by base64Decode: the bytes the final quartet yields (1 to
	 * 3). "AB==" gives 1 and "ABC=" gives 2.
	 */
	private int lastDecodedLength = 0;

	/**
	 * Standard BASE-64 Encoding.
	 */
	protected byte[] base64Encode(byte[] inData)
	{
		// A null inData throws NullPointerException; sign passes the array returned by
		// Signature.sign.
		int nLength = inData.length;
		// The raw input goes into decodedBuffer, the field that encodeBlock and encodeLastBlock
		// read from.
		decodedBuffer = inData;

		// 2n+2 is at least the 4*ceil(n/3) bytes written, for any n of 1 or more. For 1 byte both
		// are 4; for 6 bytes it is 14 against 8.
		encodedBuffer = new byte[nLength * 2 + 2];

		// Empty input returns null, which sign reports with its own code.
		if (nLength < 1)
		{
			return null;
		}

		// Index of the last group, which is the number of full 3-byte groups before it. The last
		// group always has 1 to 3 bytes, never 0. For 5 bytes this is 1 with lastLength 2, and
		// for 3 bytes it is 0 with lastLength 3.
		int nLastBlock = (nLength - 1) / 3;

		for (int i = 0; i < nLastBlock; ++i)
		{
			if (encodeBlock(i) != 0)
			{
				return null;
			}
		}

		// Bytes in the final group, from 1 to 3; it must be set before encodeLastBlock, which
		// reads it.
		lastLength = nLength - nLastBlock * 3;

		if (encodeLastBlock(nLastBlock) != 0)
		{
			return null;
		}

		// Every group, full or padded, becomes 4 characters, so 5 bytes give 8.
		int vnOutLength = nLastBlock * 4 + 4;

		byte vaOutData[] = new byte[vnOutLength];
		for (int i = 0; i < vnOutLength; ++i)
		{
			vaOutData[i] = encodedBuffer[i];
		}
		return vaOutData;
	}

	/**
	 * Encode a block of data.
	 */
	private int encodeBlock(int nBlock)
	{
		// Java bytes are signed, so a negative byte is lifted by 256 before shifting. Byte -1
		// becomes 255 instead of spreading one bits across the upper part of nTemp.
		long nTemp = 0L;

		nTemp = decodedBuffer[(nBlock * 3)] >= 0L ? (decodedBuffer[(nBlock * 3)] << 16) : (256L + decodedBuffer[(nBlock * 3)] << 16);

		nTemp = decodedBuffer[(nBlock * 3 + 1)] >= 0L ? (nTemp | decodedBuffer[(nBlock * 3 + 1)] << 8) : nTemp | 256L + decodedBuffer[(nBlock * 3 + 1)] << 8;

		nTemp |= decodedBuffer[(nBlock * 3 + 2)] >= 0L ? decodedBuffer[(nBlock * 3 + 2)] : 256L + decodedBuffer[(nBlock * 3 + 2)];

		// Cuts the 24 bits into four 6-bit indexes. Bytes 1, 2 and 3 pack to 66051 and give 0, 16,
		// 8 and 3, written as "AQID".
		int nValue0 = (int) (nTemp >> 18 & 0x3F);
		int nValue1 = (int) (nTemp >> 12 & 0x3F);
		int nValue2 = (int) (nTemp >> 6 & 0x3F);
		int nValue3 = (int) (nTemp & 0x3F);

		encodedBuffer[(nBlock * 4)] = base64Char(nValue0);
		encodedBuffer[(nBlock * 4 + 1)] = base64Char(nValue1);
		encodedBuffer[(nBlock * 4 + 2)] = base64Char(nValue2);
		encodedBuffer[(nBlock * 4 + 3)] = base64Char(nValue3);

		return 0;
	}

	/**
	 * Set by base64Encode just before encodeLastBlock reads it.
	 */
	private int lastLength = 0;

	/**
	 * Encode the last block of data, adding padding where needed.
	 */
	private int encodeLastBlock(int nBlock)
	{
		// Missing bytes stay zero in nTemp, so the second index still carries the low bits of the
		// first byte.
		long nTemp = 0L;

		nTemp = decodedBuffer[(nBlock * 3)] >= 0L ? (decodedBuffer[(nBlock * 3)] << 16) : (256L + decodedBuffer[(nBlock * 3)] << 16);

		if (lastLength >= 2)
		{
			nTemp = decodedBuffer[(nBlock * 3 + 1)] >= 0L ? (nTemp | decodedBuffer[(nBlock * 3 + 1)] << 8) : nTemp | 256L + decodedBuffer[(nBlock * 3 + 1)] << 8;
		}

		if (lastLength == 3)
		{
			nTemp |= decodedBuffer[(nBlock * 3 + 2)] >= 0L ? decodedBuffer[(nBlock * 3 + 2)] : 256L + decodedBuffer[(nBlock * 3 + 2)];
		}

		int nValue0 = (int) (nTemp >> 18 & 0x3F);
		int nValue1 = (int) (nTemp >> 12 & 0x3F);
		int nValue2 = 0;
		int nValue3 = 0;

		if (lastLength >= 2)
		{
			nValue2 = (int) (nTemp >> 6 & 0x3F);
		}
		if (lastLength == 3)
		{
			nValue3 = (int) (nTemp & 0x3F);
		}

		// A single byte 1 gives 65536, indexes 0 and 16, and the output "AQ=="; two bytes leave
		// one pad and three bytes leave none.
		encodedBuffer[(nBlock * 4)] = base64Char(nValue0);
		encodedBuffer[(nBlock * 4 + 1)] = base64Char(nValue1);
		if (lastLength >= 2)
		{
			encodedBuffer[(nBlock * 4 + 2)] = base64Char(nValue2);
		}
		else
		{
			encodedBuffer[(nBlock * 4 + 2)] = BASE64_PAD;
		}
		if (lastLength == 3)
		{
			encodedBuffer[(nBlock * 4 + 3)] = base64Char(nValue3);
		}
		else
		{
			encodedBuffer[(nBlock * 4 + 3)] = BASE64_PAD;
		}

		return 0;
	}

	/**
	 * Return base-64 char of nValue.
	 */
	private byte base64Char(int nValue)
	{
		// Inverse of base64Value for 0 to 63; callers pass only values masked to 6 bits, so the
		// final branch covers just 63.
		byte ch = 0;

		if (nValue < 26)
		{
			ch = (byte) (nValue + 'A');
		}
		else if (nValue < 52)
		{
			ch = (byte) (nValue - 26 + 'a');
		}
		else if (nValue < 62)
		{
			ch = (byte) (nValue - 52 + '0');
		}
		else if (nValue == 62)
		{
			ch = '+';
		}
		else
		{
			ch = '/';
		}

		return ch;
	}
	
	/**
	 * Writes the string parameter to the console with the prefix
	 * "CryptoCipher - " when debug is enabled.
	 * @param txt the string to be written to the console
	 */
	private static void log(String txt) {
		// Static, so the debug flag applies to every instance at once; null text is skipped.
		if (CryptoCipher.debug && txt != null)
			System.out.println("CryptoCipher - "+txt);
	}
}
