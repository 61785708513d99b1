/*
 * Helpers for choosing among a store's certificates: reading a subject attribute, keeping only
 * date-valid entries and picking the first one allowed to sign. validAliases and signingAlias take
 * parallel arrays where certificates[i] belongs to aliases[i], so a shorter certificates array
 * throws ArrayIndexOutOfBoundsException.
 */
package es.zensavia.transport.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Utilidades de certificados para elegir la clave del almacén.
 */
public final class CertificateUtils {

	private CertificateUtils() {}

	/**
	 * Devuelve el valor de un campo (CN, O, OU...) del sujeto del certificado.
	 * @return Valor del campo, o null si el sujeto no lo tiene
	 */
	public static String getSubjectField(X509Certificate certificate, String field) {
		try {
			// LdapName indexes RDNs from the rightmost at 0, so walking backwards starts at the
			// leftmost one; with "CN=A,O=B" a repeated field yields its leftmost occurrence.
			List<Rdn> rdns=new LdapName(certificate.getSubjectX500Principal().getName()).getRdns();
			for (int i=rdns.size()-1;i>=0;i--)
			{
				// Attribute lookup here ignores case, so "o" finds O; for a multi-valued attribute
				// only its first value is returned.
				Attribute attribute=rdns.get(i).toAttributes().get(field);
				if (attribute!=null)
					return attribute.get().toString();
			}
			return null;
		} catch (NamingException e) {
			// A subject that cannot be parsed surfaces as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Devuelve, en su orden, los alias cuyo certificado existe y está dentro de sus fechas de validez.
	 */
	public static String[] validAliases(String[] aliases, X509Certificate[] certificates) {
		List<String> valid=new ArrayList<>();
		for (int i=0;i<aliases.length;i++)
		{
			try {
				// Null certificates are skipped silently and kept entries stay in input order: [a,
				// b expired, c null, d] gives [a, d].
				if (certificates[i]!=null)
				{
					// Checks against the current time; expired and not-yet-valid both throw
					// CertificateException subclasses.
					certificates[i].checkValidity();
					valid.add(aliases[i]);
				}
			} catch (CertificateException e) {
				// caducado o aún no válido
			}
		}
		return valid.toArray(new String[0]);
	}

	/**
	 * Devuelve el primer alias cuyo certificado permite firmar: sin uso de clave o con digitalSignature.
	 * @return Alias, o null si ninguno permite firmar
	 */
	public static String signingAlias(String[] aliases, X509Certificate[] certificates) {
		for (int i=0;i<aliases.length;i++)
		{
			// Bit 0 of key usage is digitalSignature; null means the extension is absent and
			// signing is allowed. Dates are not checked, and a null certificate throws
			// NullPointerException.
			boolean[] keyUsage=certificates[i].getKeyUsage();
			if (keyUsage==null || keyUsage[0])
				return aliases[i];
		}
		// Also returned for empty arrays.
		return null;
	}
}
