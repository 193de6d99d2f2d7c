/*
 * Runs the server side of a certificate login from the command line and prints each step's return
 * code beside its message. It reads a root certificate and a client certificate as text, prints
 * the client certificate's fields, and checks a signature against that client certificate under
 * the root. It then builds a signed and an encrypted permission text with the key in a PKCS12
 * file, and prints both texts with the server certificate.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import com.ralmetia.crypto.ClientCertificate;
import com.ralmetia.crypto.ShandongQATS;

/**
 * What a server does for a certificate login. Arguments: root certificate file, client certificate
 * file, signature (BASE-64), signed text, PKCS12 file, its password, permission text.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// trim drops the trailing line break or spaces a certificate file may end with.
		String root = new String(Files.readAllBytes(Paths.get(args[0]))).trim();
		String client = new String(Files.readAllBytes(Paths.get(args[1]))).trim();

		// 读取客户端证书
		ClientCertificate cc = new ClientCertificate();
		// Each read or format call below returns a code and leaves its result in a public field,
		// so a certificate must be loaded first.
		int rc = cc.loadFromString(client);
		System.out.println("loadFromString: " + rc + " " + cc.getErrorMessage(rc));
		rc = cc.readSerialNumber();
		System.out.println("serial number: " + rc + " " + cc.serialNumber);
		rc = cc.readIssuer();
		System.out.println("issuer: " + rc + " " + cc.issuerEntries);
		rc = cc.readSubject();
		System.out.println("subject: " + rc + " " + cc.subjectEntries);
		rc = cc.formatNotBefore("yyyy-MM-dd HH:mm:ss");
		System.out.println("not before: " + rc + " " + cc.notBefore);
		rc = cc.formatNotAfter("yyyy-MM-dd HH:mm:ss");
		System.out.println("not after: " + rc + " " + cc.notAfter);
		rc = cc.readVersion();
		System.out.println("version: " + rc + " " + cc.version);

		// 验证客户端签名
		ShandongQATS qats = new ShandongQATS();
		qats.SetCheckRootCert(root);
		// The signature is args[2] and the signed text is args[3], as in the class comment.
		rc = qats.Verify3puls1(args[2], client, args[3]);
		System.out.println("Verify3puls1: " + rc + " " + qats.GetErrorMessage() + " " + qats.GetDetailErrorMessage());

		// 生成权限信息
		qats = new ShandongQATS();
		qats.SetCheckRootCert(root);
		// The permission text, args[6], comes first here, ahead of the client certificate and then
		// the PKCS12 path and password.
		rc = qats.MakePermissionMessage(args[6], client, args[4], args[5]);
		System.out.println("MakePermissionMessage: " + rc + " " + qats.GetErrorMessage() + " " + qats.GetDetailErrorMessage());
		System.out.println("sign permission: " + qats.GetSignPermissionPem());
		System.out.println("encrypt permission: " + qats.GetEncryptPermissionPem());
		System.out.println("server certificate: " + qats.GetServerCert());
	}
}
