/*
 * Loads a private key and its certificates from a PKCS#11 token through a SunPKCS11 provider built
 * from a text configuration file, and releases the token on close. Callers may set the file, the
 * passwords or the alias before load. load reads the file, takes the library path from a regex
 * match and, when enabled is set, appends a slot number obtained through PKCS11JNI. It then builds
 * the provider, opens a KeyStore, picks an alias and caches the key, certificate and chain that
 * the getters return. Many library calls go through static link helpers, each binding its call
 * site once through bootstrap and caching the outcome in a numbered CallLinkage cell.
 */
package es.zensavia.transport.key;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.security.auth.login.LoginException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.util.CertificateUtils;

import ru.centerinform.transporter.pki.jni.PKCS11JNI;

import sun.security.pkcs11.SunPKCS11;

/**
 * Almacen de claves basado en un token PKCS#11.
 */
public class TokenKeyStore {

	private static final Logger log=LoggerFactory.getLogger(TokenKeyStore.class);

	/** Ruta al fichero de configuración. */
	private File keyFile=new File(c$b.z(""));

	/** Almacen de claves. */
	private KeyStore keyStore;

	/** Contraseña del almacén de claves. */
	private char[] storePassword=(char[]) linkChars(c$b.z(""));

	/** Contraseña de la clave. */
	private char[] keyPassword=storePassword;

	/** Alias de la clave. */
	private String alias=null;

	/** Clave privada. */
	private PrivateKey privateKey;

	/** Certificado de la clave pública.	 */
	private X509Certificate certificate;

	/** Cadena de certificacion.	 */
	private X509Certificate[] certificateChain;

	/** Proveedor de seguridad.		 */
	private Provider provider;

	/** Instalar gestores de clave.	 */
	private boolean installKeyManagers=true;

	/** Ruta a la biblioteca PKCS#11 leída de la configuración. */
	private String libraryPath;

	/**
	 * Static, so it is shared by every instance: when true, load appends a slot number to the
	 * configuration and close on Windows resets the token.
	 */
	public static boolean enabled = true;
	private static boolean unusedFlag = false;

	public static boolean checkEnabled = true;

	private TokenKeyStore() {}

	/**
	 * Package-visible route to the private constructor; the byte argument is ignored.
	 */
	TokenKeyStore(byte unused) {
		this();
	}

	/**
	 * The instance comes from the target bound at call site 2, so whether it is new or shared
	 * depends on that target.
	 */
	public static TokenKeyStore getInstance() {
		return linkInstance();
	}

	/**
	 * Crea el proveedor de seguridad, lee la información del almacen, crea los gestores de clave y comprueba los certificados.
	 */
	public final void load() {

		log.debug(c$b.z(""));
		try {
			// The result is only written to the debug log.
			String path=linkPath(keyFile);
			log.debug(c$b.z(""),path);
			// The file content becomes the base provider configuration; it is also written whole
			// at trace level.
			String configKey=FileUtils.readFileToString(keyFile);
			log.trace(configKey);

			// Only the first match counts, and its group 1 becomes libraryPath.
			Matcher matcher=linkMatcher(linkPattern(c$b.z("")),configKey);
			if (linkFind(matcher))
			{
				libraryPath=linkGroup(matcher,1);
				log.debug(c$b.z(""),libraryPath);
			}
			else
				log.warn(c$b.z(""));


			if (enabled)
			{
				// getSlotId throws IllegalStateException when libraryPath is null; the catch below
				// does not take that type, so it leaves load unwrapped.
				long slotId=getSlotId();
				// A negative slot is clamped, e.g. -1 becomes 0, so the appended number is never
				// negative.
				if(slotId<0) slotId=0;
				// Appends a c$b fragment and then the slot number to the end of the configuration
				// text.
				configKey=linkString(linkAppendLong(linkAppend(new StringBuilder(configKey),c$b.z("")),slotId));
			}

			log.debug(c$b.z(""),configKey);
			ByteArrayInputStream bais=new ByteArrayInputStream((byte[]) linkBytes(configKey));
			SunPKCS11 pkcs11;

			// With the leading "--", SunPKCS11.configure reads its argument as inline
			// configuration text rather than a file name, and it returns the configured provider,
			// which is the one kept in provider.
			linkAddProvider(pkcs11=(SunPKCS11) new SunPKCS11().configure("--"+configKey));
			provider=pkcs11;
			keyStore=linkKeyStore(c$b.z(""));
			// The stream is null because the entries live on the token; storePassword goes in as
			// the password.
			linkLoad(keyStore,null,storePassword);

			List listAlias=listAliases();

			// Selection only runs when no alias was preset and the token lists at least one; with
			// zero aliases the alias stays null for the lookups below.
			if (alias==null && listAlias.size()>0)
				alias=findAlias(listAlias);

			log.debug(c$b.z(""),alias);

			privateKey=(PrivateKey) linkKey(keyStore,alias,keyPassword);
			certificate=(X509Certificate) linkCertificate(keyStore,alias);
			// A missing certificate aborts with IllegalArgumentException, which the catch below
			// does not wrap; privateKey has already been assigned by then.
			if (certificate==null)
				throw new IllegalArgumentException(c$b.z(""));

			certificateChain=(X509Certificate[]) linkCertificateChain(keyStore,alias);

			log.debug(c$b.z(""),certificate);
			// The key manager wraps this store, so it sees the key and certificates cached above.
			KeyManager[] keyManagers=new KeyManager[] { new TokenKeyManager(this) };
			if (installKeyManagers)
			{
				linkKeyManagers(keyManagers);
			}
			log.debug(c$b.z(""));
		} catch (GeneralSecurityException | IOException e) {
			log.debug(c$b.z(""));
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Devuelve el certificado de la clave pública.
	 * @return Certificado
	 */
	public final X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Devuelve el certificado guardado en el almacén con un alias.
	 * @param alias Alias del certificado
	 * @return Certificado
	 */
	public final X509Certificate getCertificate(String alias) {
		// Reads keyStore directly, so it works only after load; it shares call site 21 with
		// findAlias.
		return (X509Certificate) linkCertificateFor(keyStore,alias);
	}

	/**
	 * Devuelve la cadena de certificación.
	 * @return Cadena
	 */
	public final X509Certificate[] getCertificateChain() {
		return certificateChain;
	}

	/**
	 * Devuelve un campo del certificado de la clave pública.
	 * @return Valor del campo
	 */
	public final String getSubjectName() {
		// The subject field to return is chosen by a c$b value.
		return CertificateUtils.getSubjectField(certificate, c$b.z(""));
	}

	/**
	 * Devuelve la clave privada.
	 * @return Clave privada
	 */
	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Establece la contraseña del almacén de claves.
	 * @param storePassword Contraseña del almacén de claves
	 */
	public final void setStorePassword(char[] storePassword) {
		// The caller's array is stored as is and is used by the next load.
		this.storePassword=storePassword;
	}

	/**
	 * Establece la contraseña de la clave privada dentro del almacén.
	 * @param keyPassword Contraseña de la clave privada
	 */
	public final void setKeyPassword(char[] keyPassword) {
		this.keyPassword=keyPassword;
	}

	public final List listAliases() {
		// Requires a loaded keyStore; the aliases are copied into a new list in enumeration order.
		Enumeration enumeration=linkAliases(keyStore);
		List listAlias=new ArrayList();
		while (enumeration.hasMoreElements())
		{
			listAlias.add((String) enumeration.nextElement());
		}
		return listAlias;
	}

	/**
	 * Devuelve el nombre de la clave.
	 * @return Alias de la clave
	 */
	public final String getAlias() {
		return alias;
	}

	/**
	 * Narrows the token's aliases to one signing alias in two passes through CertificateUtils, and
	 * fails rather than return null.
	 */
	private String findAlias(List listAlias) {
		if (listAlias.isEmpty())
			throw new IllegalStateException(b$b.Z(""));

		X509Certificate[] pxcCertLista=new X509Certificate[listAlias.size()];
		String[] psAliasLista=new String[listAlias.size()];
		for (int i=0;i<listAlias.size();i++)
		{
			// psAliasLista and pxcCertLista are parallel, so index i pairs an alias with its
			// certificate.
			psAliasLista[i]=(String) listAlias.get(i);
			pxcCertLista[i]=(X509Certificate) linkCertificateAt(keyStore,psAliasLista[i]);
		}

		// validAliases may drop aliases, so the certificate array is rebuilt to match. For
		// example, aliases [a, b, c] filtered to [a, c] give a new certificate array of length 2.
		psAliasLista=CertificateUtils.validAliases(psAliasLista,pxcCertLista);

		pxcCertLista=new X509Certificate[psAliasLista.length];
		for (int i=0;i<psAliasLista.length;i++)
			pxcCertLista[i]=(X509Certificate) linkCertificateFor(keyStore,psAliasLista[i]);

		// A null result means no remaining alias qualified for signing.
		String strAlias=CertificateUtils.signingAlias(psAliasLista,pxcCertLista);
		if (strAlias==null)
			throw new IllegalStateException(b$b.Z(""));
		return strAlias;
	}

	/**
	 * Establece el nombre de la clave.
	 * @param alias Alias de la clave
	 */
	public final void setAlias(String alias) {
		this.alias=alias;
	}

	/**
	 * Establece el fichero de configuración del almacén.
	 * @param keyFile Fichero de claves
	 */
	public final void setKeyFile(File keyFile) {
		this.keyFile=keyFile;
	}

	/**
	 *	Cierra el proveedor de seguridad
	 */
	public final void close()
	{
		try {
			try {
				// SunPKCS11 is an AuthProvider, so the cast holds for the provider set by load; a
				// null provider casts to null and skips logout.
				AuthProvider authProvider=(AuthProvider) provider;
				if (authProvider!=null)
					linkLogout(authProvider);
			} catch (LoginException e) {
				log.info(b$b.Z(""),e);
			}
			linkCleanup(b$b.Z(""));
			// Only the provider reference is cleared; the cached key, certificates and keyStore
			// stay in place.
			provider=null;
		} finally {
			// Being in finally, the token reset also runs when logout handling or cleanup throws.
			if (enabled && SystemUtils.IS_OS_WINDOWS)
				resetToken();
		}
	}

	/**
	 * Needs the libraryPath found by load's regex. Any failure in the native library, including
	 * the slot query, becomes an IllegalStateException carrying the original cause.
	 */
	private int getSlotId() {
		log.debug(b$b.Z(""));
		if (libraryPath==null)
			throw new IllegalStateException(b$b.Z(""));

		try {
			// A new native wrapper is created on each call.
			PKCS11JNI pcPKCS11=new PKCS11JNI(libraryPath);
			return linkSlot(pcPKCS11,b$b.Z(""));
		} catch (Exception e) {
			throw new IllegalStateException(b$b.Z(""),e);
		}
	}


	/**
	 * Releases the token through a new PKCS11JNI wrapper; it never throws, so close's finally
	 * block cannot fail here.
	 */
	private void resetToken() {
		log.info(c$b.z(""));

		if (libraryPath==null)
		{
			log.error(c$b.z(""));
			return;
		}

		try {
			log.info(c$b.z(""));
			// Uses the two-argument constructor with 0L, unlike getSlotId.
			PKCS11JNI pcPKCS11=new PKCS11JNI(libraryPath,0L);
			linkRelease(pcPKCS11);
			log.info(c$b.z(""));
		} catch (Exception e) {
			// Errors are logged and swallowed.
			log.error(c$b.z(""),e);
		}
	}



	/**
	 * Enlaza un punto de llamada dinámico descifrando la clase, el nombre y el descriptor del método destino.
	 */
	private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
		// The arguments arrive as lookup, key, call-site type and data, in the order the link
		// helpers pass them to CallLinkage.site.
		try {
			char[] keyChars;
			try {
				// A non-char[] argument raises ClassCastException and is read as a String copy; a
				// char[] argument is used directly.
				keyChars=(char[]) key;
			} catch (Exception e) {
				keyChars=((String) key).toCharArray();
			}
			// Eight key chars are packed into four ints with the odd-index char as the high half,
			// e.g. seed[0] = keyChars[1] << 16 | keyChars[0].
			int[] seed=new int[]{ keyChars[1] << 16 | keyChars[0], keyChars[3] << 16 | keyChars[2], keyChars[5] << 16 | keyChars[4], keyChars[7] << 16 | keyChars[6] };

			char[] chars;
			try {
				chars=(char[]) data;
			} catch (Exception e) {
				chars=((String) data).toCharArray();
			}

			// The four state words start at zero and carry over between blocks instead of being
			// reset.
			int state0=0;
			int state1=0;
			int state2=0;
			int state3=0;
			for (int i=0;i<chars.length;i++)
			{
				// The state is remixed at i = 0, 8, 16, and so on, with 48 rounds that each add
				// seed[round%4]+round.
				if (i%8==0)
				{
					for (int round=0;round<=47;round++)
					{
						state1+=state0+(state0 << 6 ^ state0 >> 8)+(seed[round%4]+round);
						state0+=state1+(state1 << 6 ^ state1 >> 8)+(seed[round%4]+round);
						state3+=state2+(state2 << 6 ^ state2 >> 8)+(seed[round%4]+round);
						state2+=state3+(state3 << 6 ^ state3 >> 8)+(seed[round%4]+round);
					}
				}

				// Each char is XORed with 16 state bits: cases 0, 2, 4 and 6 take the high half of
				// state0 or state2 through >> 16, and the odd cases take the low half of state1 or
				// state3 through the char cast. For example, i = 9 triggers no remix and uses the
				// low 16 bits of state1.
				switch (i%8)
				{
				case 0:
					chars[i]=(char) (state0 >> 16 ^ chars[i]);
					break;
				case 1:
					chars[i]=(char) (state1 ^ chars[i]);
					break;
				case 2:
					chars[i]=(char) (state2 >> 16 ^ chars[i]);
					break;
				case 3:
					chars[i]=(char) (state3 ^ chars[i]);
					break;
				case 4:
					chars[i]=(char) (state0 >> 16 ^ chars[i]);
					break;
				case 5:
					chars[i]=(char) (state1 ^ chars[i]);
					break;
				case 6:
					chars[i]=(char) (state2 >> 16 ^ chars[i]);
					break;
				case 7:
					chars[i]=(char) (state3 ^ chars[i]);
					break;
				default:
					break;
				}
			}

			// chars[1] is the class name length L, with the name starting at index 2; chars[L+2]
			// is the method name length N, with the name starting at L+3; the descriptor fills the
			// rest. For example, L = 5 and N = 3 put the name at indexes 8 to 10 and start the
			// descriptor at 11.
			Class<?> owner=Class.forName(new String(chars,2,chars[1]));
			String name=new String(chars,chars[1]+3,chars[chars[1]+2]);
			int descriptorStart=chars[1]+chars[chars[1]+2]+3;
			MethodType methodType=MethodType.fromMethodDescriptorString(new String(chars,descriptorStart,chars.length-descriptorStart),TokenKeyStore.class.getClassLoader());

			MethodHandle handle;
			switch (chars[0])
			{
			case '\u00b8':
				handle=((MethodHandles.Lookup) lookup).findStatic(owner,name,methodType);
				break;
			default:
				handle=((MethodHandles.Lookup) lookup).findVirtual(owner,name,methodType);
				break;
			}
			// asType adapts the handle to the erased call-site type, such as Object parameters; a
			// ConstantCallSite keeps that target for good.
			return new ConstantCallSite(handle.asType((MethodType) type));
		} catch (Exception e) {
			// Any failure becomes a BootstrapMethodError without a cause.
			throw new BootstrapMethodError();
		}
	}

	private static Object linkChars(Object p0) {
		// Each helper owns one cell index, here 0, and binds its call site on first use.
		CallLinkage varCallSite = CallLinkage.cells.get(0);
		if (varCallSite == null) {
			try {
				// CallLinkage.site checks that the bound target's type equals objectType() before
				// the result is cached.
				varCallSite = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			} catch (LinkageError error) {
				// A linkage failure is cached as well, so every later call rethrows the same error
				// instead of retrying.
				varCallSite = CallLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (Object)Object signature, which is why both the argument
			// and the result are typed as Object.
			return (Object) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			// pass rethrows the target's exception unchanged, checked ones included, without
			// wrapping it.
			throw CallLinkage.pass(th);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds the handle to bootstrap itself, not a call site, and every other helper
		// reuses it.
		CallLinkage varCallSite = CallLinkage.cells.get(1);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(1, MethodHandles.lookup().findStatic(TokenKeyStore.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				// A reflective lookup failure is stored as the matching LinkageError built by
				// failure.
				varCallSite = CallLinkage.keep(1, null, CallLinkage.failure(e));
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(1, null, error);
			}
		}
		// get rethrows a cached error, so a bootstrap that could not be found fails every helper.
		return (MethodHandle)varCallSite.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
	}

	private static MethodType objectType() {
		return MethodType.methodType(Object.class, new Class[]{Object.class});
	}

	private static TokenKeyStore linkInstance() {
		CallLinkage varCallSite = CallLinkage.cells.get(2);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(2, null, error);
			}
		}
		try {
			// Call site 2 takes no arguments and must return TokenKeyStore exactly.
			return (TokenKeyStore) ((CallSite) varCallSite.get()).getTarget().invokeExact();
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType instanceType() {
		return MethodType.methodType(TokenKeyStore.class, new Class[]{});
	}

	/**
	 * Cell 3; linkString at cell 8 uses the same stringType but is bound separately because of its
	 * own cell.
	 */
	private static String linkPath(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(3);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class[]{Object.class});
	}

	private static boolean linkFind(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(4);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(4, null, error);
			}
		}
		try {
			// The primitive boolean return must match booleanType() exactly for invokeExact.
			return (boolean) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType booleanType() {
		return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class});
	}

	private static Matcher linkMatcher(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(5);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", matcherType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(5, null, error);
			}
		}
		try {
			// Takes two Object arguments in the order load passes them: the pattern and then the
			// text.
			return (Matcher) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType matcherType() {
		return MethodType.methodType(Matcher.class, new Class[]{Object.class, Object.class});
	}

	private static Pattern linkPattern(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(6);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", patternType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(6, null, error);
			}
		}
		try {
			return (Pattern) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType patternType() {
		return MethodType.methodType(Pattern.class, new Class[]{Object.class});
	}

	private static String linkGroup(Object p0, int p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(7);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", groupType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(7, null, error);
			}
		}
		try {
			// The int parameter stays primitive so that the call matches groupType().
			return (String) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType groupType() {
		return MethodType.methodType(String.class, new Class[]{Object.class, Integer.TYPE});
	}

	private static String linkString(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(8);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static StringBuilder linkAppendLong(Object p0, long p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(9);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(9, null, error);
			}
		}
		try {
			// The long parameter keeps the slot's full width for the appendLongType() signature.
			return (StringBuilder) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType appendLongType() {
		return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Long.TYPE});
	}

	private static StringBuilder linkAppend(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(10);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(10, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
	}

	private static Object linkBytes(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(11);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(11, null, error);
			}
		}
		try {
			// The Object result is cast to byte[] by load.
			return (Object) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static int linkAddProvider(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(12);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(12, null, error);
			}
		}
		try {
			// load discards the int result.
			return (int) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType intType() {
		return MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
	}

	/**
	 * Declares GeneralSecurityException so that load's catch clause accepts it; the other helpers
	 * can still rethrow checked exceptions through pass without declaring them.
	 */
	private static KeyStore linkKeyStore(Object p0) throws GeneralSecurityException {
		CallLinkage varCallSite = CallLinkage.cells.get(13);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(13, null, error);
			}
		}
		try {
			return (KeyStore) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType keyStoreType() {
		return MethodType.methodType(KeyStore.class, new Class[]{Object.class});
	}

	private static void linkLoad(Object p0, Object p1, char[] p2) {
		CallLinkage varCallSite = CallLinkage.cells.get(14);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loadType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(14, null, error);
			}
		}
		// There is no result; a void target is invoked only for its effect.
		try {
			((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType loadType() {
		return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class, char[].class});
	}

	private static Key linkKey(Object p0, Object p1, char[] p2) {
		CallLinkage varCallSite = CallLinkage.cells.get(15);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(15, null, error);
			}
		}
		try {
			return (Key) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType keyType() {
		return MethodType.methodType(Key.class, new Class[]{Object.class, Object.class, char[].class});
	}

	private static Certificate linkCertificate(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(16);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", certificateType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(16, null, error);
			}
		}
		try {
			// load casts the returned Certificate to X509Certificate.
			return (Certificate) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType certificateType() {
		return MethodType.methodType(Certificate.class, new Class[]{Object.class, Object.class});
	}

	private static Object linkCertificateChain(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(17);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(17, null, error);
			}
		}
		try {
			// The result is returned as Object, and load casts it to X509Certificate[].
			return (Object) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType objectPairType() {
		return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class});
	}

	private static void linkKeyManagers(KeyManager[] p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(18);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyManagerType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(18, null, error);
			}
		}
		try {
			((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType keyManagerType() {
		return MethodType.methodType(Void.TYPE, new Class[]{KeyManager[].class});
	}

	private static Enumeration linkAliases(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(19);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enumerationType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(19, null, error);
			}
		}
		try {
			// listAliases casts each element to String.
			return (Enumeration) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType enumerationType() {
		return MethodType.methodType(Enumeration.class, new Class[]{Object.class});
	}

	/**
	 * Cells 20 and 21 share certificateType() but are bound independently, each to its own target.
	 */
	private static Certificate linkCertificateAt(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(20);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", certificateType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(20, null, error);
			}
		}
		try {
			return (Certificate) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static Certificate linkCertificateFor(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(21);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", certificateType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(21, null, error);
			}
		}
		try {
			return (Certificate) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	/**
	 * Declares LoginException so that close can catch a logout failure.
	 */
	private static void linkLogout(Object p0) throws LoginException {
		CallLinkage varCallSite = CallLinkage.cells.get(22);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(22, null, error);
			}
		}
		try {
			((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType voidType() {
		return MethodType.methodType(Void.TYPE, new Class[]{Object.class});
	}

	private static void linkCleanup(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(23);
		if (varCallSite == null) {
			try {
				// Bound with voidType() like linkLogout, but in its own cell 23.
				varCallSite = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(23, null, error);
			}
		}
		try {
			((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static int linkSlot(Object p0, Object p1) {
		CallLinkage varCallSite = CallLinkage.cells.get(24);
		if (varCallSite == null) {
			try {
				varCallSite = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intPairType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(24, null, error);
			}
		}
		try {
			// getSlotId returns this int, which load widens to long.
			return (int) ((CallSite) varCallSite.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	private static MethodType intPairType() {
		return MethodType.methodType(Integer.TYPE, new Class[]{Object.class, Object.class});
	}

	private static void linkRelease(Object p0) {
		CallLinkage varCallSite = CallLinkage.cells.get(25);
		if (varCallSite == null) {
			try {
				// Cell 25 is the last of the 26 indexes in CallLinkage.cells.
				varCallSite = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError error) {
				varCallSite = CallLinkage.keep(25, null, error);
			}
		}
		try {
			((CallSite) varCallSite.get()).getTarget().invokeExact(p0);
		} catch (Throwable th) {
			throw CallLinkage.pass(th);
		}
	}

	/**
	 * Guarda, por posición, el resultado del enlace de cada punto de llamada dinámico.
	 */
	private static final class CallLinkage {
		/**
		 * One slot per helper, indexes 0 to 25; an empty slot means that site has not been linked
		 * yet.
		 */
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(26);
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int index, Object value, LinkageError error) {
			// compareAndSet lets only the first stored result win. If two threads link the same
			// cell at once, both run bootstrap, but both then use the single stored CallLinkage.
			cells.compareAndSet(index, null, new CallLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			// The error and the value are exclusive by the way keep is called: a cached error
			// always takes precedence.
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				// The arguments array is lookup, name, type and data, so arguments[2] is the
				// expected MethodType.
				Object site = bootstrap.invokeWithArguments(arguments);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return site;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires at least two bootstrap parameters, the first declared as
				// MethodHandles.Lookup.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				} else {
					// identity on the class in arguments[2] casts the bootstrap result to that
					// class, failing on a mismatch.
					return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException exception) {
			LinkageError error;
			// A LinkageError cause is returned as is; otherwise a new error is built.
			if (exception.getCause() instanceof LinkageError) {
				error = (LinkageError)exception.getCause();
			} else {
				error = new IncompatibleClassChangeError(exception.getMessage());
				// The checks run in order after the IncompatibleClassChangeError default, so the
				// last matching type decides. For example, a NoSuchMethodException becomes
				// NoSuchMethodError.
				if (exception instanceof IllegalAccessException) {
					error = new IllegalAccessError(exception.getMessage());
				}

				if (exception instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(exception.getMessage());
				}

				if (exception instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(exception.getMessage());
				}

				// The cause is the exception's own cause when present, and otherwise the exception
				// itself.
				error.initCause(exception.getCause() == null ? exception : exception.getCause());
			}

			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			// The unchecked cast to the type variable does nothing at runtime, so any throwable,
			// checked or not, leaves as is; the RuntimeException return type lets callers write
			// throw pass(th).
			throw (T) throwable;
		}
	}
}
