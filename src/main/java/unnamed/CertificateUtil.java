/*
 * Parses certificates from a stream or from bare text, checks them against a key store's trust
 * anchors or an expected fingerprint, and verifies Base64 signatures made with a certificate's
 * key. Every algorithm name, factory type, charset name and text wrapper is rebuilt at call time
 * by decode from the shared STRING_DATA table. The methods share no mutable state, and each call
 * creates its own digest, factory, validator or signature instance, so they can be called in any
 * order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public final class CertificateUtil {
    /**
     * Table read only by decode. Other code also reads single entries as plain numbers, so editing
     * one entry can change several decoded strings and several index expressions.
     */
    private static final byte[] STRING_DATA = {5, -88, 120, -67, 23, -12, -12, -12, -12, 12, -3, -22, -48, 23, -10, 1,
            -10, -23, -15, -9, -18, -14, 7, -27, -36, -12, -12, -12, -12, -23, -19, -32, -8, -54, -5, -17, -3, -13, -26,
            -37, -1, -23, -19, -32, -7, -9, -11, -23, -19, -28, 58, -26, -1, -24, -34, -11, -30, -12, -12, -12, -12, 9,
            -9, -10, -10, -7, -58, 23, -10, 1, -10, -23, -15, -9, -18, -14, 7, -27, -36, -12, -12, -12, -12, -47};

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        // A new MessageDigest is obtained on every call, so no digest state carries over from one
        // call to the next.
        MessageDigest messageDigest = MessageDigest.getInstance(decode(STRING_DATA[15] + 1, 16, STRING_DATA[0]));

        messageDigest.reset();

        return messageDigest.digest(data);
    }

    public static X509Certificate parseCertificate(InputStream inputStream) throws IOException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance(
                decode(STRING_DATA[15] - 1, -STRING_DATA[53], STRING_DATA[15] - 1));

        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

        // Closes the caller's stream once parsing succeeds, so the caller must not read from it
        // afterwards.
        inputStream.close();

        return certificate;
    }

    public static X509Certificate parseCertificateText(String certificateText) throws IOException, CertificateException {
        // The text goes between a decoded prefix and a decoded suffix and is turned into bytes
        // with a decoded charset name, so callers pass only the part that goes between those two
        // pieces.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                new StringBuilder()
                        .append(decode(STRING_DATA[4], STRING_DATA[15] - 1, (STRING_DATA[15] - 1) | 0x2b))
                        .append(certificateText)
                        .append(decode(21, 53, 78))
                        .toString().getBytes(
                                decode(STRING_DATA[15] - 1, (STRING_DATA[15] - 1) | 0x14, -STRING_DATA[10])
                        )
        );

        CertificateFactory certificateFactory = CertificateFactory.getInstance(
                decode(STRING_DATA[15] - 1, -STRING_DATA[53], STRING_DATA[15] - 1));

        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

        inputStream.close();

        return certificate;
    }

    public static boolean isTrustedChain(X509Certificate certificate, KeyStore keyStore) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The key store's trusted certificate entries become the trust anchors, and PKIXParameters
        // throws InvalidAlgorithmParameterException when the store holds none.
        PKIXParameters pkixParams = new PKIXParameters(keyStore);

        // With revocation checking off, no revocation lists or online status are consulted during
        // validation.
        pkixParams.setRevocationEnabled(false);

        CertificateFactory certificateFactory = CertificateFactory.getInstance(
                decode(STRING_DATA[15] - 1, -STRING_DATA[53], STRING_DATA[15] - 1));

        // The path holds only the one supplied certificate and no intermediates, so it validates
        // only when a trust anchor in keyStore issued it directly.
        CertPath certPath = certificateFactory.generateCertPath(Arrays.asList(new X509Certificate[]{certificate}));

        CertPathValidator validator =
                CertPathValidator.getInstance(
                        CertPathValidator.getDefaultType()
                );

        // Only a validation failure becomes false. Factory or parameter errors propagate as the
        // declared exceptions.
        try {
            validator.validate(certPath, pkixParams);

            return true;
        } catch (CertPathValidatorException e) {
            return false;
        }
    }

    public static boolean matchesFingerprint(X509Certificate certificate, byte[] fingerprint) {
        try {
            MessageDigest fingerprintDigest = MessageDigest.getInstance(
                    decode(STRING_DATA[15] - 1, -STRING_DATA[49], STRING_DATA[0])
            );

            // The fingerprint is the digest of the certificate's complete encoded form.
            fingerprintDigest.update(certificate.getEncoded());

            // A null or wrongly sized fingerprint gives false through Arrays.equals, with no
            // exception.
            return Arrays.equals(fingerprint, fingerprintDigest.digest());
        } catch (CertificateEncodingException e) {
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static boolean verifySignature(String publicKey, String signedKey, X509Certificate certificate) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // The publicKey text itself, encoded with the decoded charset, is the message whose
        // signature is checked. Nothing hashes it in this method.
        byte[] hashedKey = publicKey.getBytes(
                decode(STRING_DATA[15] - 1, (STRING_DATA[15] - 1) | 0x14, -STRING_DATA[10])
        );

        // signedKey is Base64 text, and decodeBase64 turns it into the raw signature bytes.
        byte[] hashedKeySignature = Base64.decodeBase64(
                signedKey.getBytes(
                        decode(STRING_DATA[15] - 1, (STRING_DATA[15] - 1) | 0x14, -STRING_DATA[10])
                )
        );

        Signature signature = Signature.getInstance(
                decode(STRING_DATA[22] - 1, -STRING_DATA[14], STRING_DATA[0])
        );

        // Calling initVerify with a certificate makes verification use that certificate's public
        // key.
        signature.initVerify(certificate);

        signature.update(hashedKey);

        // A well-formed signature that does not match gives false. A malformed signature can raise
        // SignatureException instead.
        return signature.verify(hashedKeySignature);
    }

    // Rebuilds a string from the packed byte table.
    private static String decode(int length, int offset, int start) {
        byte[] data = STRING_DATA;
        // The output has length + 5 bytes, so length 3 gives 8 bytes. Length -5 gives an empty
        // array, and the first store into it throws.
        int size = length + 5;
        // The first byte is 88 - start. Each later byte adds data[position] + 12 to the byte
        // before it.
        int value = 88 - start;
        int index = -1;
        // position is advanced before the first read, so reading starts at index 57 - offset
        // (offset 10 starts at 47) and covers size - 1 consecutive entries.
        int position = 56 - offset;
        byte[] chars = new byte[size];
        int last = size - 1;
        while (true) {
            index++;
            position++;
            chars[index] = (byte) value;
            if (index == last) {
                // new String(bytes, 0) places each byte's unsigned value in a char whose high half
                // is zero. intern returns the pooled instance.
                return new String(chars, 0).intern();
            }
            value = data[position] + value + 12;
        }
    }
}
