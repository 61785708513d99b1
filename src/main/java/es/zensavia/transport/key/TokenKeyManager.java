/*
 * Exposes the one key and certificate chain held by a TokenKeyStore to a TLS handshake, acting as
 * both client and server key manager. Every alias choice offers the store's single alias only when
 * the store has an alias and a private key whose algorithm name equals the requested key type;
 * issuers and socket are ignored. getCertificateChain and getPrivateKey then release material only
 * for that same alias.
 */
package es.zensavia.transport.key;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Gestor de claves que ofrece a TLS la clave y la cadena del almacén.
 */
class TokenKeyManager implements X509KeyManager {

	/** Almacén de claves. */
	private final TokenKeyStore keyStore;

	TokenKeyManager(TokenKeyStore keyStore) {
		this.keyStore=keyStore;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		// Gives null rather than an empty array on a mismatch, e.g. an "EC" request against an
		// "RSA" key.
		return matches(keyType) ? new String[] { keyStore.getAlias() } : null;
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		// Key types are tried in order and the first match wins; a null array gives null.
		if (keyTypes!=null)
			for (String keyType : keyTypes)
				if (matches(keyType))
					return keyStore.getAlias();
		return null;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		// The server side uses the same rule as the client side.
		return getClientAliases(keyType, issuers);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return matches(keyType) ? keyStore.getAlias() : null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		// Any other alias, including null, gets null.
		return isOwn(alias) ? keyStore.getCertificateChain() : null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return isOwn(alias) ? keyStore.getPrivateKey() : null;
	}

	private boolean matches(String keyType) {
		PrivateKey privateKey=keyStore.getPrivateKey();
		// The null checks run first, so getAlgorithm is never called on a missing key; equals is
		// case-sensitive, so "rsa" does not match "RSA".
		return keyStore.getAlias()!=null && privateKey!=null && privateKey.getAlgorithm().equals(keyType);
	}

	private boolean isOwn(String alias) {
		// If the store has no alias, equals(null) is false, so nothing counts as its own.
		return alias!=null && alias.equals(keyStore.getAlias());
	}
}
