// Stand-in for the token vendor's PKCS#11 JNI binding, which is not available here.
// It keeps what it is given; the members that TokenKeyStore reaches through its call sites are hidden.
package ru.centerinform.transporter.pki.jni;

public class PKCS11JNI {

	private final String libraryPath;

	private long flags;

	public PKCS11JNI(String libraryPath) {
		this.libraryPath = libraryPath;
	}

	public PKCS11JNI(String libraryPath, long flags) {
		this.libraryPath = libraryPath;
		this.flags = flags;
	}
}
