/*
 * Keeps public keys from X.509 certificates under string aliases and checks signatures over byte
 * arrays with them. loadCertificate must have stored a key for an alias before verify is called
 * with it, or verify throws. The certificate type, signature algorithm and error text are rebuilt
 * at run time by decodeString from a byte table.
 */
package unnamed;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

public final class CertificateVerifier
{
  /**
   * Maps each alias to a KeyPair whose private half is always null.
   */
  private final HashMap keyPairs = new HashMap();

  public final KeyPair getKeyPair(String alias) {
    return (KeyPair)keyPairs.get(alias);
  }

  public final boolean hasKeyPairs() {
    return keyPairs.size() > 0;
  }

  /**
   * Loading an alias again replaces its key; parse errors become unchecked RuntimeExceptions.
   */
  public final void loadCertificate(String alias, InputStream stream) {
    try {
      X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance(decodeString(keySeed & 0x14E, 0, 0).intern()).generateCertificate(stream);
      KeyPair keyPair = new KeyPair(certificate.getPublicKey(), null);
      keyPairs.put(alias, keyPair);
    }
    catch (CertificateException e) {
      throw new RuntimeException(e);
    }
  }

  public final boolean verify(byte[] data, String alias, byte[] signatureBytes)
  {
    KeyPair keyPair = (KeyPair)keyPairs.get(alias);
    if ((keyPair == null) || (keyPair.getPublic() == null)) {
      throw new RuntimeException(decodeString(9, 16, 21).intern() + alias + decodeString(keySeed >>> 2, 1, 49).intern());
    }
    try {
      Signature verifier = Signature.getInstance(decodeString(-1, 2, 5).intern());
      verifier.initVerify(keyPair.getPublic());

      // Trimming applies only when the array has more than two bytes and its second byte is 11 to
      // 48. For example, a second byte of 46 keeps the first 48 bytes; any other array goes to
      // verify unchanged.
      verifier.update(data);
      // Drop anything past the length announced in the second byte
      return verifier.verify((signatureBytes.length > 2) && (signatureBytes[1] > 10) && (signatureBytes[1] <= 48)
          ? Arrays.copyOfRange(signatureBytes, 0, signatureBytes[1] + 2) : signatureBytes);
    }
    catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    catch (InvalidKeyException e) {
      throw new RuntimeException(e);
    }
    catch (SignatureException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Feeds masked or shifted decodeString arguments: 245 & 0x14E is 68 and 245 >>> 2 is 61.
   */
  private static int keySeed = 245;
  private static final byte[] encodedKeys = {
    112, -98, -5, 127, -8, -4, -13, 73, -11, 14, 
    -9, -33, 18, -15, 33, 16, 3, 4, 8, -81, 
    86, -7, 1, 10, -75, 70, 15, 2, 9, -12, 
    12, 9, -81, 69, 6, 1, 1, 23, 1, -11, 
    -66, 81, 4, -76, 83, 8, -16, 13, 0, -3, 
    -64, 78, -3, 23, -86, 73, 12, 6, -79, 72, 
    12, 9, 1, 10, -86, 10, -4, 73, 12, 9, 
    -4, -7, -51, -39, 10, -2, 12
  };

  // Rebuilds an obfuscated string from the encoded table, one delta per character
  private static String decodeString(int indexKey, int lengthKey, int charKey)
  {
    byte[] table = encodedKeys;
    int i = indexKey + 4;
    // Output length is 5 + 3 * lengthKey, so lengthKey 2 gives 11 bytes.
    byte[] array = new byte[5 + lengthKey * 3];
    int j = 0;
    int k = 88 - charKey;
    while (true)
    {
      array[(j++)] = (byte)k;
      if (j == array.length)
        break;
      // Pre-increment means the first delta is read from table[indexKey + 5]; each step adds the
      // entry minus 3.
      k = k + table[(++i)] - 3;
    }
    // With the hibyte constructor each byte becomes a char with high byte 0, so negative bytes map
    // to chars 128 to 255.
    return new String(array, 0);
  }
}
