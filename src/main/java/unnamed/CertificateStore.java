/*
 * Loads two X.509 certificates from the app's assets, checks a certificate against two stored
 * fingerprints, and builds an in-memory KeyStore from any number of certificates. The asset file
 * names and the alias prefix are built at run time by decodeString from decodeTable. isPinned and
 * buildKeyStore depend on no other state and can be called in any order.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public final class CertificateStore {
  private static final byte[] pinnedKeyBytes = new byte[] {
      -107, 0, -97, 122, 126, -24, 94, -43, -81, -108,
      -36, 58, -20, 92, 80, -123, 24, 13, -95, -16};

  private static final byte[] backupKeyBytes = new byte[]{
      4, 65, 44, 26, -127, 99, 30, 54, 66, -16,
      -111, 89, 120, -30, -3, -33, -106, -27, 51, 48};

  private final static byte[] decodeTable = {23, -7, -48, -25, 30, -5, 3, 10, 6, -13, -23, 21, 14, -12, 7, -1, 14, -66, 53, -1, -51, 5, -2, 67, -10, 9, 30, -5, 3, 10, 6, -13, -23, 21, 14, -12, 7, -1, 14, -66, 53, -1, -51, 6, 4, 2, -7, 67, -10, 9, 2, -1, 2, -22, -48, 36, -1, -32, 68, 3, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68};

  public static X509Certificate loadPrimaryCertificate(AssetManager assets)
    throws IOException, CertificateException
  {
    int key = - decodeTable[15];
    InputStream is = assets.open(decodeString(key,  key-1,  decodeTable[0]).intern());
    return CertificateUtil.parseCertificate(is);
  }

  public static X509Certificate loadSecondaryCertificate(AssetManager assets)
    throws IOException, CertificateException
  {
    byte key = decodeTable[45];
    InputStream is = assets.open(decodeString(key,  key-2,  -decodeTable[13]).intern());
    return CertificateUtil.parseCertificate(is);
  }

  public static boolean isPinned(X509Certificate cert)
  {
    // Matching either stored byte array is enough. A certificate that matches neither returns
    // false.
    return (CertificateUtil.matchesFingerprint(cert, pinnedKeyBytes)) || (CertificateUtil.matchesFingerprint(cert, backupKeyBytes));
  }

  public static KeyStore buildKeyStore(X509Certificate... certs)
    throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
  {
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with a null stream and a null password creates an empty store. KeyStore needs this
    // load before setCertificateEntry will work.
    ks.load(null, null);
    for (X509Certificate cert : certs) {
      int key = -decodeTable[15];
      StringBuilder sb = new StringBuilder(decodeString(decodeTable[15]+1, key, key-1).intern());
      // The alias is the built prefix followed by the decimal serial number. Two certificates with
      // the same serial get the same alias, so the later one replaces the earlier entry.
      sb.append(cert.getSerialNumber().toString());
      String alias = sb.toString();
      ks.setCertificateEntry(alias, cert);
    }
    return ks;
  }

  // Decodes an obfuscated string from decodeTable
  private final static String decodeString(int len, int key, int dif)
 {
	// Output length is len*2+21. The first byte is key*28+76, and each later byte adds
	// decodeTable[index] minus one to the previous byte. Reading starts at index 50-dif*2, because
	// index is incremented before it is used.
	int first = (key * 28) + 76;
	int index = 49 - (dif * 2);
	int i1 = -1;
	int length = (len * 2) + 21;
	
	byte[] result = new byte[length];
	int i3 = length - 1;
	
	for(;;)
	{
		i1++;
		index++;
		result[i1] = (byte) first;
		
		if(i1 == i3)
		{
			break;
		}
		first = decodeTable[index] + first - 1;
	}
	
	// The String(byte[], int hibyte) constructor puts each byte into the low eight bits of a char
	// whose high byte is zero.
	return new String(result, 0);
 }
}
