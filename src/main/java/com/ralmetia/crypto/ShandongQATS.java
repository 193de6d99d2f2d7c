/*
 * Checks a client X.509 certificate against a CA root held in caRootCert. It then either verifies
 * a SHA1withRSA signature made with the client's key, or signs a permission string with a server
 * private key loaded from a file and RSA-encrypts that string to the client's public key. Both
 * public methods run the same sequence: input checks, parse the root and then the client through
 * one ClientCertificate, set up CryptoCipher, verify the client certificate, then do the crypto
 * work. They return 0 on success or a negative code and leave text in the error fields, and
 * MakePermissionMessage also leaves its outputs in fields that the getters return.
 * SetCheckRootCert must be called before either method.
 */
package com.ralmetia.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class ShandongQATS {
	// 错误信息
	protected String detailErrorMessage = "";
	/**
	 * Set on each failure path together with a negative return code, while detailErrorMessage is
	 * written only when a helper call returns a nonzero code, not for input checks or caught
	 * exceptions. Neither field is cleared when a call starts, so after a success they may still
	 * hold text from an earlier failure.
	 */
	protected String errorMessage = "";
	// 对权限信息的签名数据
	protected String signPermissionPem = "";
	// 对权限信息的加密数据
	protected String encryptPermissionPem = "";
	
	// 生成权限信息中的服务端证书（公钥）
	protected String serverCert = "";
	
    // 验证客户端证书使用的CA根证书
    protected String caRootCert = "";
	
    /// 获取出错信息，与返回值配合使用
    public String GetErrorMessage(){
    	return errorMessage;
    }
    public String GetDetailErrorMessage(){
    	return detailErrorMessage;
    }
    
    /// 获取对权限信息的签名数据
    public String GetSignPermissionPem(){
    	return signPermissionPem;
    }
    
    /// 获取对权限信息的加密数据
    public String GetEncryptPermissionPem(){
    	return encryptPermissionPem;
    }
    
    /// 获取权限信息中的服务端证书（公钥）
    public String GetServerCert(){
    	return serverCert;
    }
    	
    /// 设置验证客户端证书使用的CA根证书
    /// @param strCertPem CA根证书的字符串形式
    public void SetCheckRootCert(String strCertPem){
    	// Stored as given and read by both public methods on every call; while it is null or empty
    	// they fail with -101 or -201.
    	caRootCert = strCertPem;
    }
    
    /// 验证签名串
    /// @param strSign 待验证签名信息，字符串形式
    /// @param strCertPem 客户端证书，字符串形式
    /// @param strPlainText 原文，字符串形式
    /// @return 返回值为 0 表示验证签名成功，非 0 表示验证签名失败
    public int Verify3puls1(String strSign, String strCertPem, String strPlainText){
    	// Every exit path below overwrites this value, and on success it ends as removeProvider's
    	// 0. Codes -101 to -103 come from the input checks, -181 to -186 and -199 come from caught
    	// exceptions, and any other nonzero value is passed on unchanged from a helper call.
    	int iResultCode = -1;
    	X509Certificate oRoot = null;
		X509Certificate oClient = null;
		ClientCertificate oCC = null;
		CryptoCipher oShandong = null;
    	try {
    		// CA根证书
    	  	do {
    	  		// The do/while(false) gives a block that each check can leave with break, so the
    	  		// first empty input decides the code and the later checks are not run.
    	  		if (caRootCert == null || caRootCert.equals("")){
    	  			errorMessage = "没有设置CA根证书。";		// NO ROOT CERTIFICATE !!!
    	  			iResultCode = -101;
    	  			break;
    	  		}
    	  		// 客户端证书
    	  		if (strCertPem == null || strCertPem.equals("")){
    	  			errorMessage = "客户端证书为空。";		// NO CLIENT CERTIFICATE !!!
    	  			iResultCode = -102;
    	  			break;
    	  		}
    	  		// 签名信息及原文
    	  		if (strSign == null || strSign.equals("") || strPlainText == null || strPlainText.equals("")){
    	  			errorMessage = "待验证签名信息或原文为空。";		// NO SIGNATURE INFORMATION OR PLAIN TEXT !!!
    	  			iResultCode = -103;
    	  			break;
    	  		}
    	  		// The helpers are created only after every input check has passed.
    	  		oCC = new ClientCertificate();
    	  		oShandong = new CryptoCipher();    	  	
    	  		// 只会被运行一次
    			for (int iLoop = 0; iLoop < 1; ++iLoop) {
    				// ROOT
    				iResultCode = oCC.loadFromString(caRootCert);
    				if (iResultCode != 0) {
    					errorMessage = "解析CA根证书错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				// The first certificate parsed from the PEM is taken as the root, and oRoot
    				// keeps that reference after oCC is reset for the next parse.
    				oRoot = oCC.certificates[0];
    				// Throws CertificateExpiredException or CertificateNotYetValidException when
    				// the root is outside its dates, so those catch codes can come from the root
    				// as well as from the client check below.
    				oRoot.checkValidity();
    				iResultCode = oCC.reset();
    				if (iResultCode != 0) {
    					errorMessage = "复位CertAnalyzer类错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				// 客户端证书
    				iResultCode = oCC.loadFromString(strCertPem);
    				if (iResultCode != 0) {
    					errorMessage = "解析客户端证书错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				oClient = oCC.certificates[0];
    				iResultCode = oCC.reset();
    				if (iResultCode != 0) {
    					errorMessage = "复位CertAnalyzer类错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				// The provider is set up only after both certificates have parsed.
    				// removeProvider at the end is reached only when every step in between
    				// succeeded, because any break or exception skips it.
    				iResultCode = oShandong.initProvider();
					if (iResultCode != 0) {
						errorMessage = "加载CryptoCipher类错误。";
		    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
						break;
					}
					// 验证客户端证书
					oClient.verify(oRoot.getPublicKey());
					oClient.checkValidity();
					// 验证签名信息
					iResultCode = oShandong.verify(oClient.getPublicKey(), strPlainText, "SHA1withRSA", strSign);
				if (iResultCode != 0) {
					errorMessage = "验证签名信息错误。";
	    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
					break;
				}
					// 复位
					iResultCode = oShandong.removeProvider();
					if (iResultCode != 0) {
						errorMessage = "复位CryptoCipher类错误。";
		    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
						break;
					}
    			}
    	  	} while (false);
    	  	
    	} catch (NoSuchAlgorithmException nsae) {
    		errorMessage = "根证书非法格式：" + nsae.getMessage();			// Signature algorithm not known
    		iResultCode = -181;
    	} catch (InvalidKeyException ike) {
    		errorMessage = "根证书非法格式：" + ike.getMessage();			// Invalid key
    		iResultCode = -182;
    	} catch (NoSuchProviderException nspe) {
    		errorMessage = "根证书非法格式：" + nspe.getMessage();			// Unrecognised provider
    		iResultCode = -183;
    	} catch (SignatureException se) {
    		errorMessage = "客户端证书非根证书签发：" + se.getMessage();			// Signature does not match.
    		iResultCode = -184;
    	} catch (CertificateExpiredException cee) {
    		errorMessage = "客户端证书过期：" + cee.getMessage();			// Certificate expired.
    		iResultCode = -185;
    	} catch (CertificateNotYetValidException cnyve) {
    		errorMessage = "客户端证书非法格式：" + cnyve.getMessage();			// Certificate not yet valid
    		iResultCode = -186;
    	} catch (Exception e) {
			errorMessage = "未知错误：" + e.getMessage();
			iResultCode = -199;
		}
    	return iResultCode;
	}    
    
    /// 生成权限信息的信息块
    /// @param strPermission 权限信息的原始信息，字符串形式
    /// @param strCertPem 客户端证书，字符串形式
    /// @param keyFileName 服务器证书的私钥匙文件路径
    /// @param keyPassword 服务器证书的私钥匙密码
    /// @return 返回值非 0 表示有错误
    public int MakePermissionMessage(String strPermission, String strCertPem, String keyFileName, String keyPassword){
    	// Follows the same steps and error layout as Verify3puls1 with codes in the -200 range.
    	// Success requires each helper to return 0 and ends with removeProvider's 0.
    	int iResultCode = -1;
    	X509Certificate oRoot = null;
		X509Certificate oClient = null;
		ClientCertificate oCC = null;
		CryptoCipher oShandong = null;
		
    	try {
    		// CA根证书
    	  	do {
    	  		if (caRootCert == null || caRootCert.equals("")){
    	  			errorMessage = "没有设置CA根证书。";		// NO ROOT CERTIFICATE !!!
    	  			iResultCode = -201;
    	  			break;
    	  		}
    	  		// 客户端证书
    	  		if (strCertPem == null || strCertPem.equals("")){
    	  			errorMessage = "客户端证书为空。";		// NO CLIENT CERTIFICATE !!!
    	  			iResultCode = -202;
    	  			break;
    	  		}
    	  		// 文件块
    	  		if (strPermission == null || strPermission.equals("")){
    	  			errorMessage = "待加密权限信息为空。";		// NO PERMISSION INFORMATION !!!
    	  			iResultCode = -203;
    	  			break;
    	  		}
    	  		// Both the key file path and its password must be non-empty before any key loading
    	  		// starts.
    	  		if (keyFileName == null || keyFileName.equals("") || keyPassword == null || keyPassword.equals("")){
    	  			errorMessage = "服务端证书文件名或保护口令为空。";		// NO KEY FILE or NO PASSWORD !!!
    	  			iResultCode = -204;
    	  			break;
    	  		}
    	  		oCC = new ClientCertificate();
    	  		oShandong = new CryptoCipher();    	  	
    	  		// 只会被运行一次
    			for (int iLoop = 0; iLoop < 1; ++iLoop) {
    				// ROOT
    				iResultCode = oCC.loadFromString(caRootCert);
    				if (iResultCode != 0) {
    					errorMessage = "解析CA根证书错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				oRoot = oCC.certificates[0];
    				oRoot.checkValidity();
    				iResultCode = oCC.reset();
    				if (iResultCode != 0) {
    					errorMessage = "复位CertAnalyzer类错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				// 客户端证书
    				iResultCode = oCC.loadFromString(strCertPem);
    				if (iResultCode != 0) {
    					errorMessage = "解析客户端证书错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				oClient = oCC.certificates[0];
    				iResultCode = oCC.reset();
    				if (iResultCode != 0) {
    					errorMessage = "复位CertAnalyzer类错误。";
    	    			detailErrorMessage = oCC.getErrorMessage(iResultCode);
    					break;
    				}
    				iResultCode = oShandong.initProvider();
					if (iResultCode != 0) {
						errorMessage = "加载CryptoCipher类错误。";
		    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
						break;
					}
					// 验证客户端证书
					oClient.verify(oRoot.getPublicKey());
					oClient.checkValidity();
					// 解析服务器端签名证书
					iResultCode = oShandong.loadPrivateKey(keyFileName, keyPassword);
				if (iResultCode != 0) {
					errorMessage = "解析服务器证书错误。";
	    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
					break;
				}
					// 得到服务器证书
					X509Certificate oServer = oShandong.certificate;
					PrivateKey oPrivateKey = (PrivateKey)oShandong.privateKey;
					byte[] baCertData = oShandong.base64Encode(oServer.getEncoded()); 
					serverCert = new String(baCertData);
					// 签名数据
					iResultCode = oShandong.sign(oPrivateKey, strPermission, "SHA1withRSA");
				if (iResultCode != 0) {
					errorMessage = "签名权限信息错误。";
	    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
					break;
				}
					// 得到签名字符串
					signPermissionPem = oShandong.signedText;
					// 加密数据
					iResultCode = oShandong.encrypt(oClient.getPublicKey(), strPermission.getBytes(), "RSA/ECB/PKCS1Padding");
				if (iResultCode != 0) {
					errorMessage = "加密权限信息错误。";
	    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
					break;
				}
					// 得到加密字符串
					baCertData = oShandong.base64Encode(oShandong.encryptedData);
					encryptPermissionPem = new String(baCertData);
					// 复位
					iResultCode = oShandong.removeProvider();
					if (iResultCode != 0) {
						errorMessage = "复位CryptoCipher类错误。";
		    			detailErrorMessage = oShandong.getErrorMessage(iResultCode);
						break;
					}
    			}
    	  	} while (false);
    	  	
    	} catch (NoSuchAlgorithmException nsae) {
    		errorMessage = "根证书非法格式：" + nsae.getMessage();			// Signature algorithm not known
    		iResultCode = -281;
    	} catch (InvalidKeyException ike) {
    		errorMessage = "根证书非法格式：" + ike.getMessage();			// Invalid key
    		iResultCode = -282;
    	} catch (NoSuchProviderException nspe) {
    		errorMessage = "根证书非法格式：" + nspe.getMessage();			// Unrecognised provider
    		iResultCode = -283;
    	} catch (SignatureException se) {
    		errorMessage = "客户端证书非根证书签发：" + se.getMessage();			// Signature does not match.
    		iResultCode = -284;
    	} catch (CertificateExpiredException cee) {
    		errorMessage = "客户端证书过期：" + cee.getMessage();			// Certificate expired.
    		iResultCode = -285;
    	} catch (CertificateNotYetValidException cnyve) {
    		errorMessage = "客户端证书非法格式：" + cnyve.getMessage();			// Certificate not yet valid
    		iResultCode = -286;
    	} catch (Exception e) {
			errorMessage = "未知错误：" + e.getMessage();
			iResultCode = -299;
		}
    	return iResultCode;
	}    
	
}
