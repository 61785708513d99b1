/*
 * Checks CertificateUtils against PEM certificates read from the classpath folder /certificates.
 * Each test builds its alias and certificate arrays by hand so index i pairs an alias with its
 * certificate, then checks ordering, null entries and the null result when nothing qualifies.
 */
package es.zensavia.transport.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificateUtilsTest {

	private static X509Certificate load(String name) throws Exception {
		// "signing" resolves to /certificates/signing.pem; try-with-resources closes the stream
		// after parsing.
		try (InputStream in=CertificateUtilsTest.class.getResourceAsStream("/certificates/"+name+".pem")) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	@Test
	public void subjectFieldIsFoundIgnoringCaseAndNullWhenAbsent() throws Exception {
		X509Certificate signing=load("signing");
		// The lower-case "o" still finds O, and the missing OU gives null.
		assertEquals("Zensavia", CertificateUtils.getSubjectField(signing, "o"));
		assertEquals("Firma Prueba", CertificateUtils.getSubjectField(signing, "CN"));
		assertNull(CertificateUtils.getSubjectField(signing, "OU"));
	}

	@Test
	public void expiredAndMissingCertificatesAreDroppedKeepingOrder() throws Exception {
		String[] aliases={ "cifrado", "caducado", "ausente", "firma" };
		// The expired second and null third entries are dropped; the result also relies on today
		// lying inside the validity of the other two.
		X509Certificate[] certificates={ load("encipher"), load("expired"), null, load("signing") };
		assertArrayEquals(new String[] { "cifrado", "firma" }, CertificateUtils.validAliases(aliases, certificates));
	}

	@Test
	public void signingCertificateIsChosenAndNullWhenNoneMaySign() throws Exception {
		X509Certificate encipher=load("encipher");
		// The encipher certificate has key usage without digitalSignature, so the second alias
		// wins.
		assertEquals("firma", CertificateUtils.signingAlias(new String[] { "cifrado", "firma" }, new X509Certificate[] { encipher, load("signing") }));
		// The expired certificate is chosen because dates are ignored here and its key usage
		// allows signing.
		assertEquals("sinUso", CertificateUtils.signingAlias(new String[] { "sinUso", "firma" }, new X509Certificate[] { load("expired"), load("signing") }));
		assertNull(CertificateUtils.signingAlias(new String[] { "cifrado" }, new X509Certificate[] { encipher }));
	}
}
