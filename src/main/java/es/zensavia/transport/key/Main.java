package es.zensavia.transport.key;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class Main {
    private static TokenKeyStore keyStore;
    
    public static void main(String[] args) {
        setProperty(b$b.Z(""),b$b.Z(""));
        try {
            printTo(System.out,finish(appendText(new StringBuilder(b$b.Z("")),text(b$b.Z("")))));
            File certificateFile = new File(b$b.Z(""));
            keyStore = openKeyStore();
            loadKey(keyStore,certificateFile);
            printLine(System.out,b$b.Z(""));
            setPassword(keyStore,(char[])getSecret(b$b.Z("")));
            unlock(keyStore);
            printLabel(System.out,describe(appendList(new StringBuilder(b$b.Z("")),certificateList(keyStore))));
            printValue(System.out,firstCertificate(keyStore));
            printHeader(System.out,b$b.Z(""));
            printEmpty(System.out,"");
            printSpacer(System.out,"");
            List aliases = aliases(keyStore);
            printCount(System.out,countText(appendCount(new StringBuilder(b$b.Z("")),aliases.size())));
            for (Object alias : aliases) {
                printItem(System.out,itemText(appendAlias(new StringBuilder(b$b.Z("")),alias)));
                printDetail(System.out,detailText(appendDetail(new StringBuilder(b$b.Z("")),keyStore.getCertificate((String) alias))));
            }
            printSummary(System.out,leafCertificate(keyStore));
            closeStore(keyStore);
        } catch (Exception e) {
            reportError(e);
            cleanup(keyStore);
        }
    }

    // Bootstrap for the call sites: decodes the target class, method name and descriptor with the given key.
    private static Object bootstrap(Object lookup, Object key, Object type, Object encoded) {
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                chars = (char[]) encoded;
            } catch (Exception e) {
                chars = ((String) encoded).toCharArray();
            }
            int mixA = 0;
            int mixB = 0;
            int mixC = 0;
            int mixD = 0;
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                char c = chars[i];
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[round % 4] + round);
                    }
                }
                switch (i % 8) {
                    case 0:
                    case 4:
                        chars[i] = (char) (c ^ (mixA >> 16));
                        break;
                    case 1:
                    case 5:
                        chars[i] = (char) (c ^ mixB);
                        break;
                    case 2:
                    case 6:
                        chars[i] = (char) (c ^ (mixC >> 16));
                        break;
                    case 3:
                    case 7:
                        chars[i] = (char) (c ^ mixD);
                        break;
                }
            }
            Class cls = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle handle = chars[0] != 184 ? ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, (chars[1] + chars[chars[1] + 2]) + 3, chars.length - ((chars[1] + chars[chars[1] + 2]) + 3)), Main.class.getClassLoader())) : ((MethodHandles.Lookup) lookup).findStatic(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, (chars[1] + chars[chars[1] + 2]) + 3, chars.length - ((chars[1] + chars[chars[1] + 2]) + 3)), Main.class.getClassLoader()));
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static String setProperty(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setPropertyType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Main.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[4];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        parameters[3] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType setPropertyType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(String.class, parameters);
    }

    private static void printTo(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidPairType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static String finish(Object target) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToStringType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendText(Object builder, Object value) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToBuilderType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static String text(Object target) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void loadKey(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TokenKeyStore openKeyStore() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openKeyStoreType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (TokenKeyStore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType openKeyStoreType() {
        return MethodType.methodType(TokenKeyStore.class, new Class[0]);
    }

    private static void printLine(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setPassword(Object target, char[] password) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setPasswordType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, password);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setPasswordType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = char[].class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static Object getSecret(Object target) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSecretType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getSecretType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static void unlock(Object target) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidSingleType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void printLabel(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String describe(Object target) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendList(Object builder, Object value) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List certificateList(Object target) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToListType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(List.class, parameters);
    }

    private static void printValue(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static X509Certificate firstCertificate(Object target) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToCertType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (X509Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToCertType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(X509Certificate.class, parameters);
    }

    private static void printHeader(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void printEmpty(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void printSpacer(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List aliases(Object target) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void printCount(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String countText(Object target) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendCount(Object builder, int count) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromIntType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, count);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderFromIntType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Integer.TYPE;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static void printItem(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String itemText(Object target) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendAlias(Object builder, Object value) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void printDetail(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String detailText(Object target) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendDetail(Object builder, Object value) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static X509Certificate certificateOf(Object target) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToCertType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (X509Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void printSummary(Object target, Object argument) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static X509Certificate leafCertificate(Object target) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToCertType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (X509Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeStore(Object target) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void reportError(Object target) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void cleanup(Object target) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(37);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite callSite)) {
                    throw new ClassCastException();
                }
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError result) {
                return result;
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
