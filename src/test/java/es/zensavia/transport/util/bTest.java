package es.zensavia.transport.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class bTest {

	private static X509Certificate load(String name) throws Exception {
		try (InputStream in=bTest.class.getResourceAsStream("/certificates/"+name+".pem")) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	@Test
	public void subjectFieldIsFoundIgnoringCaseAndNullWhenAbsent() throws Exception {
		X509Certificate signing=load("signing");
		assertEquals("Zensavia", b.a(signing, "o"));
		assertEquals("Firma Prueba", b.a(signing, "CN"));
		assertNull(b.a(signing, "OU"));
	}

	@Test
	public void expiredAndMissingCertificatesAreDroppedKeepingOrder() throws Exception {
		String[] aliases={ "cifrado", "caducado", "ausente", "firma" };
		X509Certificate[] certificates={ load("encipher"), load("expired"), null, load("signing") };
		assertArrayEquals(new String[] { "cifrado", "firma" }, b.b(aliases, certificates));
	}

	@Test
	public void signingCertificateIsChosenAndNullWhenNoneMaySign() throws Exception {
		X509Certificate encipher=load("encipher");
		assertEquals("firma", b.a(new String[] { "cifrado", "firma" }, new X509Certificate[] { encipher, load("signing") }));
		assertEquals("sinUso", b.a(new String[] { "sinUso", "firma" }, new X509Certificate[] { load("expired"), load("signing") }));
		assertNull(b.a(new String[] { "cifrado" }, new X509Certificate[] { encipher }));
	}
}
