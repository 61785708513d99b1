/*
 * Extracts bundled classpath resources into a working directory under a caller-supplied base
 * directory, adds a library path to a static String array field found on ClassLoader, and writes a
 * key file whose text is formatted from a classpath entry and a checksum flag. A caller builds the
 * object, calls setBaseDir (and optionally setClasspathEntry), then calls extract; getTargetDir
 * only joins baseDir with fixed child names. Almost every JDK or library call goes through a
 * private static wrapper that links a CallSite on first use through the bootstrap method and
 * caches it in Linkage.cells. The cell array, jarName and anything changed by registerSysPath or
 * ensureHandler are static, so they are shared by every instance in the class loader.
 */
package es.zensavia.transport.key;

import igi.nps.Handler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyTransport
{
	private final static Logger LOG = LoggerFactory.getLogger(KeyTransport.class);

	/**
	 * Static, so the constructor's reassignment when TokenKeyStore.enabled is true changes it for
	 * every instance; extract uses it as the child name under the native library file when
	 * building the classpath entry.
	 */
	private static String jarName = b$b.Z("");

	/**
	 * Boxed by checksumFlag and passed as the second format argument of the key file content;
	 * nothing shown here changes it.
	 */
	private static boolean checksumEnabled = true;

	/**
	 * Raw list cast to List<String> in extract; each element is a resource file name looked up
	 * under every entry directory on the non-Linux path.
	 */
	private final List jarNames = new ArrayList();

	/**
	 * Four subdirectory names, processed in array order; each becomes a directory under the target
	 * directory before any resource is copied into it.
	 */
	private String[] entries = new String[]
	{ b$b.Z(""), b$b.Z(""), b$b.Z(""), b$b.Z(""), };

	/**
	 * Must be set through setBaseDir before extract, which throws IllegalStateException while it
	 * is null.
	 */
	private File baseDir = null;

	/**
	 * Read once in the constructor; a null value selects the else branch when extract picks the
	 * library name.
	 */
	private final String osName;

	/**
	 * Either preset by setClasspathEntry or computed by extract; when TokenKeyStore.checkEnabled
	 * is true, extract keeps whatever value is already here, including null.
	 */
	private String classpathEntry;

	/**
	 * When true, extract adds loadedPath to the ClassLoader path array through registerSysPath.
	 */
	private static boolean loadNative = true;

	/**
	 * Path text of the native library file as produced by nativeLibraryPath; set on every
	 * successful pass through extract.
	 */
	private String loadedPath;

	/**
	 * Snapshot of SystemUtils.IS_OS_LINUX taken at construction and used for the per-entry branch
	 * in extract.
	 */
	private final boolean isLinux;

	/**
	 * Field initializers run before the constructor body, so the first construction links cell 0;
	 * a linkage failure there makes the constructor throw and is cached for every later
	 * construction.
	 */
	private final String hashKey = readHashKey(b$b.Z(""),
			b$b.Z(""));

	/**
	 * Sets the final osName and isLinux fields and may switch the shared jarName; a LinkageError
	 * from any wrapper used here escapes the constructor.
	 */
	public KeyTransport()
	{
		osName = readOsName(b$b.Z(""));

		// The debug calls use SLF4J placeholders, so each argument fills one {} in the message;
		// windowsFlag and linuxFlag box the platform booleans for that purpose.
		LOG.debug(b$b.Z(""),
				osName);
		LOG.debug(b$b.Z(""),
				SystemUtils.OS_NAME);
		LOG.debug(b$b.Z(""),

		windowsFlag(SystemUtils.IS_OS_WINDOWS));
		LOG.debug(b$b.Z(""),

		linuxFlag(SystemUtils.IS_OS_LINUX));

		// Taken from SystemUtils rather than from osName, so the per-entry branch follows the
		// running platform even if osName differs.
		isLinux = SystemUtils.IS_OS_LINUX;

		// Static flag in TokenKeyStore; when set, every later use of jarName in any instance sees
		// the replacement value.
		if (TokenKeyStore.enabled)
		{
			jarName = b$b.Z("");
		}
	}

	/**
	 * Runs the whole setup in a fixed order: create target and entry directories, copy resources,
	 * choose and register the library path, then write the key file if the write conditions hold.
	 * Only IOException and ReflectiveOperationException are logged and wrapped in
	 * IllegalStateException; other exceptions pass through unchanged.
	 */
	public final void extract()
	{

		// Guard before any file work, so a missing base directory fails without creating anything.
		if (baseDir == null)
		{
			throw new IllegalStateException(c$b.z(""));
		}

		try
		{

			// The target directory is created first because every entry directory, the library
			// file and the key file are resolved inside it; the boolean result of makeTargetDir is
			// not checked.
			final File targetDir = new File(baseDir, c$b.z(""));
			makeTargetDir(targetDir);

			String targetPath;

			// Each entry directory is created only when entryDirExists reports false, so running
			// extract again on the same base directory reuses existing directories.
			for (final String entry : entries)
			{
				final File entryDir = new File(targetDir, entry);

				if (!entryDirExists(entryDir))
				{
					makeEntryDir(entryDir);
				}

				// On Linux only a message is logged per entry and no resources are copied; the
				// resource loop runs only on the other platforms.
				if (isLinux)
				{
					LOG.info(c$b.z(""));
				}
				else
				{

					for (final String name : (List<String>) jarNames)
					{
						// Resource path is built as prefix + entry + separator + name through
						// chained StringBuilder wrappers, each returning the builder it received
						// so the appends compose left to right.
						targetPath = resourcePathText(appendName(appendPathText(appendEntry(new StringBuilder(
								c$b.z("")), entry),
								c$b.z("")), name));

						// findResource returns null for a missing resource, which is logged and
						// skipped rather than treated as an error, so a partial set of resources
						// still completes extraction.
						final URL url = findResource(KeyTransport.class,
								targetPath);

						if (url == null)
						{
							LOG.debug(c$b.z(""),
									targetPath);
						}
						else
						{
							final File entryFile = new File(entryDir, name);

							LOG.debug(c$b.z(""),
									name, entryDir);
							// Commons IO copyURLToFile opens the URL and writes its content to the
							// file, creating parent directories as needed and overwriting an
							// existing file; an IOException here aborts extract.
							FileUtils.copyURLToFile(url, entryFile);

							if (isLinux)
							{
								if (entryFileExists(entryFile)
										&& nameMatches(name,
												c$b.z("")))
								{
									final Path entryFilePath = toEntryPath(entryFile);

									final String linkName = linkNameText(appendLinkSuffix(appendLinkBase(new StringBuilder(),
											StringUtils.substringBefore(
													name,
													c$b.z(""))),
											c$b.z("")));

									final Path linkPath = toLinkPath(new File(
											entryDir, linkName));

									LOG.debug(linkMessage(appendLinkPath(new StringBuilder(
											c$b.z("")), linkPath)));

									deleteLink(linkPath);

									createLink(linkPath, entryFilePath,
											new FileAttribute[] {});
								}
							}
						}
					}
				}
			}

			LOG.debug(c$b.z(""),
					osName);

			String libraryName;

			// A non-null osName that does not match the fixed name selects the first library name;
			// a null osName or a match selects the second.
			if ((osName != null)
					&& !osNameMatches(osName,
							c$b.z("")))
			{
				libraryName = c$b.z("");
			}
			else
			{
				libraryName = c$b.z("");
			}

			// On Linux the chosen name gets a further suffix appended, so the file name differs
			// from the one used on other platforms.
			if (SystemUtils.IS_OS_LINUX)
			{

				libraryName = libraryNameText(appendLibrarySuffix(appendLibraryName(new StringBuilder(),
						libraryName), c$b.z("")));
			}

			// The library file is resolved directly inside the target directory, not inside any
			// entry directory.
			final File nativeLibraryFile = new File(targetDir, libraryName);

			loadedPath = nativeLibraryPath(nativeLibraryFile);

			LOG.debug(c$b.z(""), loadedPath);

			// Registration happens before the key file is considered, so a failure in
			// registerSysPath surfaces as a ReflectiveOperationException and skips the key file
			// entirely.
			if (loadNative)
			{
				registerSysPath(loadedPath);
			}

			final File keyFile = new File(targetDir, c$b.z(""));

			LOG.debug(hashKeyMessage(appendHashKey(new StringBuilder(c$b.z("")),
					hashKey)));

			// Short-circuit order matters: when alwaysWriteKeyFile is true the file is rewritten
			// regardless; otherwise keyFileExists is checked and writeMissingKeyFile is asked only
			// when the file is absent.
			if (alwaysWriteKeyFile(c$b.z(""), hashKey)
					|| (!keyFileExists(keyFile)
							&& writeMissingKeyFile(c$b.z(""), hashKey)))
			{

				String content = c$b.z("");

				// When the check flag is off, the entry is a path under the native library file
				// named by jarName; when it is on, the value set by setClasspathEntry is kept.
				if (!TokenKeyStore.checkEnabled)
				{
					classpathEntry = jarEntryPath(new File(nativeLibraryFile, jarName));
				}

				// On Linux with the check flag off this replaces the value just computed, so the
				// Linux-specific child name wins.
				if (SystemUtils.IS_OS_LINUX
						&& !TokenKeyStore.checkEnabled)
				{
					classpathEntry = linuxEntryPath(new File(nativeLibraryFile,
							c$b.z("")));
				}

				// Commons Lang replaceChars turns each backslash into a forward slash, e.g. C:\a\b
				// becomes C:/a/b; a null entry stays null.
				classpathEntry = StringUtils.replaceChars(classpathEntry, '\\',
						'/');

				// Commons Lang reports Java 1.8 as 180, so this wrapping with a prefix and suffix
				// applies from that version onward.
				if (SystemUtils.JAVA_VERSION_INT >= 180)
				{
					classpathEntry = classpathEntryText(appendEntrySuffix(
							appendClasspathEntry(new StringBuilder(c$b.z("")),
									classpathEntry), c$b.z("")));
				}

				// Formats the content template with two arguments in order: the classpath entry
				// first, then the boxed checksum flag.
				content = formatContent(content,
						new Object[]
						{ classpathEntry,
								checksumFlag(checksumEnabled) });

				LOG.debug(c$b.z(""),
						nativeLibraryText(nativeLibraryFile));

				// The writer is opened before the write so it exists for the close paths below;
				// FileWriter truncates an existing key file.
				final FileWriter fileWriter = new FileWriter(keyFile);

				// Records the exception from the write so the close step can attach its own
				// failure as suppressed instead of hiding the original.
				Throwable throwable = null;

				try
				{
					// IOUtils.write decodes the byte array with the given encoding and writes the
					// characters to the writer; contentBytes returns Object, so the cast to byte[]
					// fails if the linked call returns another type.
					try
					{
						IOUtils.write((byte[]) contentBytes(content, c$b.z("")),
								fileWriter,
								c$b.z(""));
					}
					catch (final Throwable t)
					{
						// Kept before rethrowing so the outer handler knows the failure came from
						// the write rather than elsewhere.
						throwable = t;

						throw t;
					}
				}
				catch (final Throwable t)
				{
					// When the write failed, a failure while closing is added as suppressed to the
					// write exception, and the write exception is what propagates.
					if (throwable != null)
					{
						try
						{
							closeAfterWriteFailure(fileWriter);
						}
						catch (final Throwable t2)
						{
							addSuppressed(throwable,
									t2);
						}
					}
					else
					{
						// Close without suppression handling, for a failure that was not captured
						// in throwable.
						closeAfterFailure(fileWriter);
					}

					// Rethrows the original failure after closing, so an IOException still reaches
					// the outer handler and becomes IllegalStateException.
					throw t;
				}

				// Normal close after a successful write; an exception here propagates without the
				// suppression handling above.
				closeAfterWrite(fileWriter);
			}
			else if (keepKeyFile(c$b.z(""),
					hashKey))
			{

				// Reached only when no write condition held and keepKeyFile returned true; the
				// existing key file is left untouched.
				LOG.debug(c$b.z(""));
			}
		}
		catch (IOException | ReflectiveOperationException e)
		{
			// Logs with the exception as the last argument so SLF4J records its stack trace, then
			// wraps it so callers see an unchecked exception.
			LOG.error(c$b.z(""),
					e);

			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds libraryPath to a static String array held by a field on ClassLoader, doing nothing when
	 * an equal element is already present, so repeated extract calls never add duplicates.
	 */
	private static void registerSysPath(final String libraryPath)
			throws NoSuchFieldException, IllegalAccessException
	{
		// The field is looked up on ClassLoader itself, and it is static, so readPaths and
		// writePaths below pass null as the receiver.
		final Field field = findPathsField(ClassLoader.class,
				c$b.z(""));

		// Access is enabled before reading, since the field is not otherwise reachable from this
		// class.
		makeAccessible(field, true);

		String[] paths = (String[]) readPaths(field, null);

		// Linear scan; the first element for which samePath returns true ends the method without
		// writing anything.
		for (final String path : paths)
		{
			if (samePath(path, libraryPath))
			{
				return;
			}
		}

		// Grows the array by one, e.g. a length of 3 becomes 4 with the old elements kept at
		// indices 0 to 2.
		paths = (String[]) growPaths(paths, paths.length + 1);

		// The new path goes into the last slot, index 3 in the example above.
		paths[paths.length - 1] = libraryPath;

		// The grown array replaces the field value as a whole; the old array object is not
		// modified.
		writePaths(field, null, paths);
	}

	/**
	 * Must be called before extract; baseDir is not validated here.
	 */
	public final void setBaseDir(final File baseDir)
	{
		this.baseDir = baseDir;
	}

	/**
	 * The value is used by extract only while TokenKeyStore.checkEnabled is true, since otherwise
	 * extract overwrites it.
	 */
	public final void setClasspathEntry(final String classpathEntry)
	{
		this.classpathEntry = classpathEntry;
	}

	/**
	 * Builds baseDir plus two fixed child levels without touching the file system; with a null
	 * baseDir, File treats the first child as a relative path.
	 */
	public final File getTargetDir()
	{
		final File targetDir = new File(baseDir, b$b.Z(""));
		return new File(targetDir, b$b.Z(""));
	}

	/**
	 * Looks up a resource relative to context and returns it as a new URL built from a protocol
	 * prefix plus the original URL text, bound to a Handler instance; returns null when the
	 * resource is absent.
	 */
	static URL findResource(final Class context, final String resourceName)
	{
		try
		{
			// Runs before every lookup so the handler package setting is in place before any URL
			// is built; ensureHandler itself makes repeat calls cheap.
			ensureHandler();

			final URL url = getResource(context, resourceName);

			if (url == null)
			{
				return null;
			}

			// URL(URL, String, URLStreamHandler) with a null context parses the spec and uses the
			// supplied handler for the new URL rather than searching for one.
			return new URL(
					null,
					wrappedUrlText(appendUrl(
							appendProtocol(new StringBuilder(), b$b.Z("")),
							urlText(url))), new Handler());
		}
		catch (final Throwable t)
		{
			// Any Throwable, checked ones such as MalformedURLException included, is rethrown
			// unchanged without being declared.
			throw rethrow(t);
		}
	}

	/**
	 * Makes sure a package list setting contains a fixed package: if the setting is absent it is
	 * set to that package; if present but missing the package, the existing text, a separator and
	 * the package are joined and stored.
	 */
	private static void ensureHandler()
	{

		// A null value means the setting has never been set, so the plain package is stored
		// without a separator.
		if (readHandlerPackages(c$b.z("")) == null)
		{
			setHandlerPackages(c$b.z(""),
					c$b.z(""));
		}
		else if (!containsPackage(
				currentHandlerPackages(c$b.z("")),
				c$b.z("")))
		{
			// Skipped when containsPackage already finds the package, so repeated calls never
			// append it twice.
			addHandlerPackage(
					c$b.z(""),
					joinedPackagesText(appendPackage(appendPackageSeparator(appendExistingPackages(
							new StringBuilder(),
							existingHandlerPackages(c$b.z(""))), c$b.z("")),
							c$b.z(""))));
		}
	}

	/**
	 * Bootstrap for the call sites below: decodes the owner class, method name and
	 * descriptor from {@code info} using a key taken from {@code name}, and links a
	 * static or virtual method handle adapted to {@code type}.
	 */
	private static Object bootstrap(Object lookup, Object name, Object type, Object info)
	{
		// Assigned only on success; every failure path in the try block ends in
		// BootstrapMethodError instead.
		MethodHandle handle;
		try
		{
			// Four 32-bit mixing registers that start at zero and are never reset, so each
			// 8-character block uses state carried over from the previous block.
			int stateA = 0;
			int stateB = 0;
			int stateC = 0;
			int stateD = 0;
			// Four 32-bit key words built from the first eight characters of name; a name shorter
			// than eight characters throws ArrayIndexOutOfBoundsException, which ends as
			// BootstrapMethodError.
			final int[] key = new int[4];

			char[] seed;
			try
			{
				// name may arrive as char[] or String: the cast is tried first and a
				// ClassCastException falls back to toCharArray.
				seed = (char[]) name;
			}
			catch (final Exception e)
			{
				seed = ((String) name).toCharArray();
			}

			// Each key word packs two chars, the odd index in the high half, e.g. seed[0] = 0x0031
			// and seed[1] = 0x0032 give key[0] = 0x00320031.
			key[0] = seed[1] << 16 | seed[0];
			key[1] = seed[3] << 16 | seed[2];
			key[2] = seed[5] << 16 | seed[4];
			key[3] = seed[7] << 16 | seed[6];

			char[] data;
			try
			{
				// A char[] info is changed in place by the loop below, so the caller's array ends
				// up holding the decoded text; a String info is first copied by toCharArray.
				data = (char[]) info;
			}
			catch (final Exception e)
			{
				data = ((String) info).toCharArray();
			}

			final int length = data.length;
			for (int index = 0; index < length; index++)
			{
				// The registers are advanced once at the start of each 8-character block, i.e. at
				// indices 0, 8, 16 and so on.
				if (index % 8 == 0)
				{
					// Forty-eight rounds; each round uses key word round % 4 plus the round
					// number, so all four key words enter every block twelve times each.
					for (int round = 0; round <= 47; round++)
					{
						// Two register pairs, A with B and C with D, each feed each other; int
						// arithmetic wraps on overflow, which the mixing relies on.
						stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
						stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
						stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
						stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
					}
				}

				// Each character is XORed with 16 bits from one register: even positions take the
				// high half of A or C via >> 16, odd positions take the low half of B or D through
				// the char cast.
				switch (index % 8)
				{
					case 0:
						data[index] = (char) (stateA >> 16 ^ data[index]);
						break;
					case 1:
						data[index] = (char) (stateB ^ data[index]);
						break;
					case 2:
						data[index] = (char) (stateC >> 16 ^ data[index]);
						break;
					case 3:
						data[index] = (char) (stateD ^ data[index]);
						break;
					case 4:
						data[index] = (char) (stateA >> 16 ^ data[index]);
						break;
					case 5:
						data[index] = (char) (stateB ^ data[index]);
						break;
					case 6:
						data[index] = (char) (stateC >> 16 ^ data[index]);
						break;
					case 7:
						data[index] = (char) (stateD ^ data[index]);
						break;
					default:
						break;
				}
			}

			// Layout of the decoded text: data[0] selects the lookup kind, data[1] is the owner
			// class name length and the name starts at index 2; the single-argument forName uses
			// the loader that defined KeyTransport.
			final Class<?> owner = Class.forName(new String(data, 2, data[1]));

			final MethodHandle found;
			// Method name length sits at data[1] + 2 and the name starts at data[1] + 3; the
			// descriptor fills the rest, e.g. data[1] = 3 and a name length of 4 put the
			// descriptor at 3 + 4 + 3 = 10.
			switch (data[0])
			{
				// 0xB8 is the invokestatic opcode
				case '\u00b8':
					// Access checks use the lookup passed in, which in every wrapper here is
					// MethodHandles.lookup() taken inside KeyTransport.
					found = ((MethodHandles.Lookup) lookup)
							.findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
									MethodType.fromMethodDescriptorString(
											new String(data, data[1] + data[data[1] + 2] + 3,
													data.length - (data[1] + data[data[1] + 2] + 3)),
											KeyTransport.class.getClassLoader()));
					break;
				// Any tag other than the static one resolves a virtual method, whose handle takes
				// the receiver as its first parameter.
				default:
					found = ((MethodHandles.Lookup) lookup)
							.findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
									MethodType.fromMethodDescriptorString(
											new String(data, data[1] + data[data[1] + 2] + 3,
													data.length - (data[1] + data[data[1] + 2] + 3)),
											KeyTransport.class.getClassLoader()));
					break;
			}

			// asType adapts the found handle to the call site type, e.g. casting Object parameters
			// to the declared types; a type that cannot be adapted throws
			// WrongMethodTypeException.
			handle = found.asType((MethodType) type);
		}
		catch (final Exception e)
		{
			// Every Exception is collapsed into a BootstrapMethodError without a cause, so the
			// wrapper caches it as a LinkageError; Errors thrown by forName pass through
			// unchanged.
			throw new BootstrapMethodError();
		}

		// A constant call site, so each wrapper's target is fixed after its first link.
		return new ConstantCallSite(handle);
	}

	/**
	 * Throws its argument unchanged while appearing to return RuntimeException, so callers can
	 * write throw rethrow(t) and let checked exceptions escape without declaring them.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{

		// The unchecked cast is erased, so no ClassCastException happens and the original
		// Throwable is thrown as is.
		throw (T) t;
	}

    /**
     * Template shared by every wrapper below: read the cell for this call site, link it through
     * the bootstrap method on first use, cache the CallSite or the LinkageError, then invoke its
     * target with the exact static type.
     */
    private static String readHashKey(Object arg0, Object arg1) {
        // Cell 0 belongs only to this method; every wrapper uses its own index from 0 to 67, and
        // cell 1 holds the bootstrap handle.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The MethodType passed third must equal the linked target's type, or Linkage.link
                // rejects the site with a BootstrapMethodError.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringType(), ""), null);
            } catch (LinkageError error) {
                // A failed link is stored as well, so every later call rethrows the same error
                // instead of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact uses the static types at the call, here (Object, Object) returning
            // String, which must match pairToStringType exactly or WrongMethodTypeException is
            // thrown.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, leaves this method unchanged through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the cached handle of the bootstrap method, found once with the four-Object
     * signature; a failure to find it is cached as a LinkageError that every later call rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(KeyTransport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converts the reflective exception into the matching LinkageError subtype, so it
                // can be cached and caught by the wrappers' LinkageError handlers.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached error is thrown here, and the calling wrapper then caches it in its own cell
        // too.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap method's declared signature of four Object parameters returning
     * Object, which findStatic requires exactly.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType pairToStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object.class});
    }

    private static String readOsName(Object arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    /**
     * Takes a primitive boolean and returns Boolean, so the call site type is (boolean)Boolean and
     * the asType step in bootstrap must produce that boxed return.
     */
    private static Boolean windowsFlag(boolean arg0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoxType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Primitive parameter with a boxed result, shared by windowsFlag, linuxFlag and checksumFlag.
     */
    private static MethodType booleanToBoxType() {
        return MethodType.methodType(Boolean.class, new Class<?>[] {Boolean.TYPE});
    }

    private static Boolean linuxFlag(boolean arg0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoxType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The boolean result is ignored at the call in extract, so a failed directory creation only
     * shows up later when files are written.
     */
    private static boolean makeTargetDir(Object arg0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses the primitive boolean return, so the (boolean) cast in the wrappers matches without
     * boxing.
     */
    private static MethodType objectToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[] {Object.class});
    }

    private static boolean entryDirExists(Object arg0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean makeEntryDir(Object arg0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resourcePathText(Object arg0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendName(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every StringBuilder append wrapper; each returns a builder so calls nest, the
     * innermost append running first.
     */
    private static MethodType pairToBuilderType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }

    private static StringBuilder appendPathText(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendEntry(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean entryFileExists(Object arg0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean nameMatches(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[] {Object.class, Object.class});
    }

    private static Path toEntryPath(Object arg0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToPathType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToPathType() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class});
    }

    private static String linkNameText(Object arg0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLinkSuffix(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLinkBase(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path toLinkPath(Object arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToPathType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkMessage(Object arg0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLinkPath(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean deleteLink(Object arg0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The third parameter is typed FileAttribute[] rather than Object, so the array passed in
     * extract matches the call site type exactly.
     */
    private static Path createLink(Object arg0, Object arg1, FileAttribute[] arg2) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createLinkType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object parameters plus a FileAttribute[] returning Path.
     */
    private static MethodType createLinkType() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class, Object.class, FileAttribute[].class});
    }

    private static boolean osNameMatches(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String libraryNameText(Object arg0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLibrarySuffix(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLibraryName(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nativeLibraryPath(Object arg0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String hashKeyMessage(Object arg0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendHashKey(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean alwaysWriteKeyFile(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean keyFileExists(Object arg0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean writeMissingKeyFile(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean keepKeyFile(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String jarEntryPath(Object arg0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linuxEntryPath(Object arg0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String classpathEntryText(Object arg0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendEntrySuffix(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendClasspathEntry(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter is Object[], so the arguments array built in extract is passed as one
     * array, not spread.
     */
    private static String formatContent(Object arg0, Object[] arg1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Template text first, argument array second, returning String.
     */
    private static MethodType formatType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object[].class});
    }

    private static Boolean checksumFlag(boolean arg0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoxType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nativeLibraryText(Object arg0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns Object, so extract must cast the result to byte[] before handing it to
     * IOUtils.write.
     */
    private static Object contentBytes(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToObjectType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * A void target: invokeExact is used as a plain statement so its symbolic return type is void,
     * matching voidSingleType.
     */
    private static void closeAfterWriteFailure(Object arg0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One Object parameter and no result, used by the three close wrappers.
     */
    private static MethodType voidSingleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] {Object.class});
    }

    /**
     * Called only while handling a failed write, with the write exception first and the close
     * exception second.
     */
    private static void addSuppressed(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidPairType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] {Object.class, Object.class});
    }

    private static void closeAfterFailure(Object arg0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeAfterWrite(Object arg0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter stays primitive boolean, so registerSysPath passes true without boxing.
     */
    private static void makeAccessible(Object arg0, boolean arg1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidFlagType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidFlagType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] {Object.class, Boolean.TYPE});
    }

    /**
     * Returns a Field so registerSysPath can pass it to makeAccessible, readPaths and writePaths.
     */
    private static Field findPathsField(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToFieldType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Field) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToFieldType() {
        return MethodType.methodType(Field.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Returns Object, which registerSysPath casts to String[]; the second argument is the
     * receiver, null for a static field.
     */
    private static Object readPaths(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean samePath(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the old array and the new length and returns Object, which registerSysPath casts back
     * to String[].
     */
    private static Object growPaths(Object[] arg0, int arg1) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", arrayCopyType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Object[] plus primitive int, returning Object.
     */
    private static MethodType arrayCopyType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object[].class, Integer.TYPE});
    }

    /**
     * Field, receiver and new value, in that order, with no result.
     */
    private static void writePaths(Object arg0, Object arg1, Object arg2) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidTripleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidTripleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] {Object.class, Object.class, Object.class});
    }

    /**
     * The result is returned by findResource as null when absent, otherwise wrapped into a new
     * URL.
     */
    private static URL getResource(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToUrlType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (URL) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToUrlType() {
        return MethodType.methodType(URL.class, new Class<?>[] {Object.class, Object.class});
    }

    private static String wrappedUrlText(Object arg0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendUrl(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendProtocol(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String urlText(Object arg0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Its null result is how ensureHandler decides whether to set or to extend the package list.
     */
    private static String readHandlerPackages(Object arg0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The returned String is ignored by ensureHandler.
     */
    private static String setHandlerPackages(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean containsPackage(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String currentHandlerPackages(Object arg0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String addHandlerPackage(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String joinedPackagesText(Object arg0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPackage(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPackageSeparator(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendExistingPackages(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String existingHandlerPackages(Object arg0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome: either a value (a CallSite or the bootstrap handle) or the
     * LinkageError raised while producing it.
     */
    private static final class Linkage {
	/**
	 * Sixty-eight slots, one per wrapper or cached handle, indices 0 to 67; a slot is null until
	 * its first use.
	 */
	static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(68);
	final Object value;
	final LinkageError error;

	Linkage(Object object, LinkageError linkageError) {
	    this.value = object;
	    this.error = linkageError;
	}

	/**
	 * compareAndSet stores only into an empty slot, so when two threads link the same site at
	 * once, both continue with whichever result was stored first.
	 */
	static Linkage keep(int n, Object object, LinkageError linkageError) {
	    cells.compareAndSet(n, null, new Linkage(object, linkageError));
	    return cells.get(n);
	}

	/**
	 * Rethrows a cached error on every call, so a site that failed once keeps failing the same
	 * way.
	 */
	Object get() {
	    if (this.error != null) {
		throw this.error;
	    }
	    return this.value;
	}

	/**
	 * Calls the bootstrap handle with lookup, name, type and info, then checks that the result is
	 * a CallSite whose target type equals the requested type in objectArray[2].
	 */
	static Object link(MethodHandle methodHandle, Object ... objectArray) {
	    try {
		Object made = methodHandle.invokeWithArguments(objectArray);
		// A non-CallSite result becomes ClassCastException, which the Throwable handler below
		// turns into BootstrapMethodError.
		if (!(made instanceof CallSite)) {
		    throw new ClassCastException();
		}
		// objectArray[2] is the MethodType argument; a mismatch would break the later invokeExact,
		// so it is rejected here.
		if (!((CallSite)made).getTarget().type().equals(objectArray[2])) {
		    throw new WrongMethodTypeException();
		}
		return made;
	    }
	    catch (Error error) {
		// Errors, LinkageError subtypes included, pass through unchanged so the wrapper can cache
		// a LinkageError as is.
		throw error;
	    }
	    catch (Throwable thrown) {
		// Any other throwable is wrapped in BootstrapMethodError, a LinkageError, so the wrappers'
		// catch clauses store it.
		throw new BootstrapMethodError(thrown);
	    }
	}

	/**
	 * Runs a bootstrap handle whose first parameter is a Lookup and passes its result through an
	 * identity handle for the class given as objectArray[2], which casts it to that type.
	 */
	static Object constant(MethodHandle methodHandle, Object ... objectArray) {
	    try {
		// Handles with fewer than two parameters or without a leading Lookup fall through to a
		// BootstrapMethodError.
		if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
		throw new BootstrapMethodError();
	    }
	    catch (Error error) {
		throw error;
	    }
	    catch (Throwable thrown) {
		throw new BootstrapMethodError(thrown);
	    }
	}

	/**
	 * Maps a reflective failure to the matching LinkageError: IllegalAccessException to
	 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
	 * NoSuchFieldError, anything else to IncompatibleClassChangeError.
	 */
	static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
	    // If the reflective exception already wraps a LinkageError, that cause is returned
	    // directly instead of a new error.
	    if (reflectiveOperationException.getCause() instanceof LinkageError) {
		return (LinkageError)reflectiveOperationException.getCause();
	    }
	    IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
	    if (reflectiveOperationException instanceof IllegalAccessException) {
		incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
	    }
	    if (reflectiveOperationException instanceof NoSuchMethodException) {
		incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
	    }
	    if (reflectiveOperationException instanceof NoSuchFieldException) {
		incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
	    }
	    // The new error's cause is the original cause when there is one, otherwise the reflective
	    // exception itself, so the stack trace keeps the root failure.
	    incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
	    return incompatibleClassChangeError;
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
	    // Same unchecked rethrow as KeyTransport.rethrow, letting wrappers declare no checked
	    // exceptions while passing them on unchanged.
	    throw (T) throwable;
	}
    }

}
