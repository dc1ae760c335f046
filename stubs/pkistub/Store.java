/*
 * Part of the stand-in for the native PKI core (see com.nortevia.xecure.core.CoreWrapper): the
 * certificate store on disk, one folder per media, and the password-encrypted private keys.
 */
package pkistub;

import android.content.Context;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public final class Store {
    public static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /** PKCS#8 attribute holding the random value R that the certificate's VID is made from. */
    public static final ASN1ObjectIdentifier VID_RANDOM = new ASN1ObjectIdentifier("1.3.6.1.4.1.55555.1.2");
    /** Certificate extension holding VID = SHA-256(SHA-256(idn || R)). */
    public static final ASN1ObjectIdentifier VID_EXT = new ASN1ObjectIdentifier("1.3.6.1.4.1.55555.1.1");

    static String externalPath;

    private Store() {
    }

    public static Context context() {
        return android.app.ActivityThread.currentApplication();
    }

    public static File base() {
        return new File(context().getFilesDir(), "nortevia");
    }

    /** Folder of a media: 101 external store, 1401 app data, 401 soft token. */
    public static File mediaDir(int media) {
        if (media == 101 || media == 100) {
            File ext = externalPath != null ? new File(externalPath) : context().getExternalFilesDir(null);
            if (ext == null) ext = new File(context().getFilesDir(), "external");
            return new File(ext, "NPKI");
        }
        return new File(base(), "media/" + media);
    }

    public static File caDir() {
        return new File(base(), "ca");
    }

    public static String canon(String dn) {
        try {
            return new X500Principal(dn).getName(X500Principal.CANONICAL);
        } catch (Exception e) {
            return dn == null ? "" : dn.trim().toLowerCase(Locale.ROOT);
        }
    }

    /** The subject as the core writes it: "cn=..,ou=..,o=..,c=kr" (RFC 2253 with lower-case keys). */
    public static String dnOf(X509Certificate c) {
        return lowerKeys(c.getSubjectX500Principal().getName(X500Principal.RFC2253));
    }

    static String lowerKeys(String dn) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(^|(?<!\\\\),)([A-Za-z0-9.]+)=").matcher(dn);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, m.group(1) + m.group(2).toLowerCase(Locale.ROOT) + "=");
        m.appendTail(out);
        return out.toString();
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    public static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) md.update(p);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder that holds the certificate with this subject on a media. */
    public static File entryDir(int media, String subjectDN) {
        return new File(mediaDir(media), hex(sha256(canon(subjectDN).getBytes(StandardCharsets.UTF_8))).substring(0, 24));
    }

    public static X509Certificate parseCert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    public static byte[] read(File f) {
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    public static X509Certificate cert(int media, String subjectDN) {
        try {
            byte[] der = read(new File(entryDir(media, subjectDN), "signCert.der"));
            return der.length == 0 ? null : parseCert(der);
        } catch (Exception e) {
            return null;
        }
    }

    /** All user certificates of a media. */
    public static List<X509Certificate> list(int media) {
        List<X509Certificate> out = new ArrayList<>();
        File[] dirs = mediaDir(media).listFiles();
        if (dirs == null) return out;
        for (File d : dirs) {
            try {
                byte[] der = read(new File(d, "signCert.der"));
                if (der.length > 0) out.add(parseCert(der));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    public static List<X509Certificate> caCerts() {
        List<X509Certificate> out = new ArrayList<>();
        File[] files = caDir().listFiles();
        if (files != null) for (File f : files) {
            try {
                out.add(parseCert(read(f)));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    public static void putCA(X509Certificate c) throws Exception {
        write(new File(caDir(), hex(sha256(c.getEncoded())).substring(0, 24) + ".der"), c.getEncoded());
    }

    /** Encrypts a private key (with R as an attribute) under the password: PKCS#8, PBES2/AES-256. */
    public static byte[] encryptKey(PrivateKey key, byte[] random, char[] password) throws Exception {
        PrivateKeyInfo pki = PrivateKeyInfo.getInstance(key.getEncoded());
        ASN1Set attrs = random == null ? null
                : new DERSet(new Attribute(VID_RANDOM, new DERSet(new DEROctetString(random))));
        PrivateKeyInfo withR = new PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey(), attrs);
        return new PKCS8EncryptedPrivateKeyInfoBuilder(withR)
                .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC)
                        .setIterationCount(2048).build(password))
                .getEncoded();
    }

    /** The decrypted key info, or null when the password is wrong. */
    public static PrivateKeyInfo decryptKeyInfo(byte[] enc, char[] password) {
        try {
            return new PKCS8EncryptedPrivateKeyInfo(enc)
                    .decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password));
        } catch (Exception e) {
            return null;
        }
    }

    public static PrivateKey toKey(PrivateKeyInfo info) throws Exception {
        PrivateKeyInfo plain = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey());
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain.getEncoded()));
    }

    public static byte[] randomOf(PrivateKeyInfo info) {
        if (info.getAttributes() == null) return null;
        for (ASN1Encodable e : info.getAttributes()) {
            Attribute a = Attribute.getInstance(e);
            if (VID_RANDOM.equals(a.getAttrType())) return ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
        }
        return null;
    }

    public static byte[] vid(byte[] idn, byte[] random) {
        return sha256(sha256(idn, random));
    }

    /** A record of the core's list format (see XDetailData): status, OID, subject, to, issuer, from, serial, subject. */
    public static String record(X509Certificate c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        long left = c.getNotAfter().getTime() - System.currentTimeMillis();
        String status = left < 0 ? "2" : left < 30L * 86400000L ? "1" : "0";
        String subject = dnOf(c);
        return String.join("\t", status, policy(c), subject, f.format(c.getNotAfter()),
                lowerKeys(c.getIssuerX500Principal().getName(X500Principal.RFC2253)), f.format(c.getNotBefore()),
                c.getSerialNumber().toString(16), subject);
    }

    public static String policy(X509Certificate c) {
        try {
            byte[] ext = c.getExtensionValue(Extension.certificatePolicies.getId());
            if (ext == null) return "";
            PolicyInformation[] p = CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getPolicyInformation();
            return p.length == 0 ? "" : p[0].getPolicyIdentifier().getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String cn(String dn) {
        for (String part : dn.split(",")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "CN=", 0, 3)) return p.substring(3);
        }
        return dn;
    }

    public static boolean valid(X509Certificate c) {
        Date now = new Date();
        return !now.before(c.getNotBefore()) && !now.after(c.getNotAfter());
    }

    public static BigInteger serial(String hex) {
        return new BigInteger(hex, 16);
    }
}
