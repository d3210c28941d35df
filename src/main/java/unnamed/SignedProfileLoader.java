/*
 * Loads a cached signed profile from a file in the given directory and accepts it only after two
 * checks. The body's signature must verify against a certificate named in the body itself, and
 * that certificate must chain to one of two bundled root certificates that is also pinned.
 * loadProfile, hasCachedFile and deleteCachedFile all derive the file name the same way, so they
 * address one file. Cryptographic failures are wrapped in CryptoException, while I/O and JSON
 * errors reach the caller as they are.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

final public class SignedProfileLoader {
    static final byte[] ENCODED = {0xf, (byte) 0xc1, 0x15, (byte) 0xd2, (byte) 0xfa, (byte) 0xf7, (byte) 0xff, 6,
            (byte) 0xf2, (byte) 0xff, (byte) 0xc6, 0x3b, (byte) 0xfa, (byte) 0xf7, (byte) 0xe2, (byte) 0xfa,
            (byte) 0xf7, (byte) 0xf3, (byte) 0xfb};
    private final AssetManager assetManager;
    final String directory;

    public SignedProfileLoader(String aDirectory, AssetManager manager) {
        directory = aDirectory;
        assetManager = manager;
    }

    /**
     * Loads the cached signed profile and returns it only if its signature and certificate chain verify.
     *
     * @return the profile, or null if there is none or it does not verify
     * @throws IOException
     * @throws JSONException
     * @throws CryptoException
     */
    public final JsonModel loadProfile() throws IOException, JSONException, CryptoException {
        JsonModel json = null;

        if (!hasCachedFile()) {
            return null;
        }

        String encoded = null;
        try {
            int fileKey = -ENCODED[17];
            FileInputStream fis = new FileInputStream(
                    new File(directory, decodeString(fileKey, fileKey + 3, ENCODED[6] + 1).intern()));
            // The first token up to the decoded delimiter is taken; an empty file gives an empty
            // string, which the JSONObject constructor rejects with a JSONException.
            Scanner s = new Scanner(fis).useDelimiter(decodeString(3, 0, -ENCODED[5]).intern());
            encoded = s.hasNext() ? s.next() : "";
            fis.close();

            JSONObject ssoJson = new JSONObject(encoded);
            int signatureKey = ENCODED[6] + 1;
            // The file holds a wrapper object with a signature field and a body field. The body is
            // kept as the exact string that was signed and is parsed separately.
            String signature = ssoJson.getString(decodeString(signatureKey, signatureKey | 0x17, 8).intern());
            int bodyKey = ENCODED[0] + 1;
            String body = ssoJson.getString(decodeString(2, bodyKey, bodyKey >>> 1).intern());
            json = new JsonModel(new JSONObject(body));
            // The body's tag is parsed as the signing certificate, so trust in it comes only from
            // the chain check below.
            String keyId = json.getTag();
            X509Certificate primary = CertificateStore.loadPrimaryCertificate(assetManager);
            X509Certificate secondary = CertificateStore.loadSecondaryCertificate(assetManager);

            X509Certificate signedCert = null;
            boolean verified = false;
            signedCert = CertificateUtil.parseCertificateText(keyId);

            verified = CertificateUtil.verifySignature(body, signature, signedCert);
            // The chain check runs only after the signature verifies, and the secondary root is
            // tried only when the primary one fails.
            if (verified) {
                verified = (isTrustedChain(primary, signedCert)) ||
                        (isTrustedChain(secondary, signedCert));
            }

            // A profile that fails either check is discarded, giving the same null result as when
            // no file exists.
            if (!verified) {
                json = null;
            }
        } catch (CertificateException e) {
            throw new CryptoException(e);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (SignatureException e) {
            throw new CryptoException(e);
        } catch (KeyStoreException e) {
            throw new CryptoException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e);
        }

        return json;
    }

    /**
     * Builds a trust store holding only rootCert and requires both that this root is pinned and
     * that signedCert chains to it; the chain is validated even when the pin check has already
     * failed.
     */
    private static boolean isTrustedChain(X509Certificate rootCert,
                                          final X509Certificate signedCert) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        KeyStore trustStore = CertificateStore.buildKeyStore(new X509Certificate[]{rootCert});
        boolean pinned = CertificateStore.isPinned(rootCert);
        boolean verified;
        verified = CertificateUtil.isTrustedChain(signedCert, trustStore);
        return pinned && verified;
    }

    public final void deleteCachedFile() {
        int fileKey = -ENCODED[17];
        File file = new File(directory, decodeString(fileKey, fileKey + 3, ENCODED[6] + 1).intern());
        // The boolean result of delete is ignored, so a file that cannot be removed goes
        // unreported.
        file.delete();
    }

    /**
     * @return whether the cached file exists
     */
    public final boolean hasCachedFile() {
        int fileKey = -ENCODED[17];
        File file = new File(directory, decodeString(fileKey, fileKey + 3, ENCODED[6] + 1).intern());
        return file.exists();
    }

    // Decodes an obfuscated string from ENCODED.
    static String decodeString(int i, int i2, int i3) {
        // Builds a string of 11-i3 bytes: the first byte is i2+92, and each following byte adds
        // the next ENCODED entry, read from index 17-i onward, plus 3 to the previous byte.
        int value = i2 + 92;
        int pos = 0;
        int index = 17 - i;
        int length = 11 - i3;
        byte[] bArr = new byte[length];
        while (true) {
            bArr[pos] = (byte) value;
            if (pos++ == length - 1) {
                return new String(bArr, 0);
            }
            value = ENCODED[index] + value + 3;
            index++;
        }
    }
}
