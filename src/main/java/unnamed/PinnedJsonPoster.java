package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lightweight HTTP client that posts JSON to a URL with certificate pinning enabled.
 *
 * <p>The class builds an SSL context from the bundled primary and secondary pinned certificates,
 * sends a JSON body plus request headers, and parses the response as JSON.</p>
 */
public class PinnedJsonPoster {

    /**
     * Opens a pinned HTTPS connection, posts the body and returns the response input stream.
     *
     * @param context context whose assets hold the pinned certificates
     * @param url target URL
     * @param json request body
     * @param maskedApiKey value sent as a request header
     * @return buffered response stream from the server
     * @throws IOException if the connection cannot be opened or read
     * @throws CryptoException if a bundled certificate is rejected or the SSL setup fails
     */
    private static BufferedInputStream openPinnedStream(Context context, URL url, String json,String maskedApiKey) throws IOException, CryptoException{
        assert url.getProtocol().equals(decode(encodedBytes[19], -encodedBytes[76], 126));
        try {
            // The formatted current date is appended to a fixed prefix and hashed, so the header
            // value changes whenever the formatted date changes. The date pattern is fixed to the
            // German locale, so the result does not depend on the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat(decode(encodedBytes[0] - 1, -encodedBytes[63], 104), Locale.GERMANY);
            String currentTime = sdf.format(Calendar.getInstance().getTime());
            // Digest of a fixed prefix followed by the current date
            byte[] certContent = (decode(-encodedBytes[149], encodedBytes[25], encodedBytes[25] | 0x50) + currentTime).getBytes();
            // Hex encoding of a SHA-256 digest always gives 64 hex characters (32 bytes times 2),
            // whatever the variable name says.
            String masterCredsBase64 = new String(Hex.encodeHex( CertificateUtil.digest(certContent)));

            // Generate keystore
             X509Certificate secondaryCert = CertificateStore.loadSecondaryCertificate(context.getAssets());
            // Each certificate is checked right after loading, and a failing check aborts before
            // any connection is opened.
            if (!CertificateStore.isPinned(secondaryCert))
                throw new CryptoException(decode(encodedBytes[25], encodedBytes[26], encodedBytes[25]));

            X509Certificate primaryCert = CertificateStore.loadPrimaryCertificate(context.getAssets());
            if (!CertificateStore.isPinned(primaryCert))
                throw  new CryptoException(decode(encodedBytes[13], encodedBytes[26], encodedBytes[122] + 1));

            // The trust store holds only these two certificates, so the trust manager built from
            // it accepts only server chains that anchor at one of them.
            KeyStore keyStore = CertificateStore.buildKeyStore(primaryCert, secondaryCert);

            // Create trust manager
            TrustManagerFactory trustManagerFactory;
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Create SSL socket factory
            SSLContext sslContext = SSLContext.getInstance(decode(-encodedBytes[63], encodedBytes[42], encodedBytes[67]));
            // Null key managers mean no client certificate is offered. A null SecureRandom selects
            // the default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            // The cast needs an https URL; any other scheme throws ClassCastException here.
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.addRequestProperty(decode(encodedBytes[0] - 1, encodedBytes[41], mode - 4), decode(39, 42, 122));
            httpsUrlConnection.addRequestProperty(decode(encodedBytes[91] + 1, encodedBytes[25], -encodedBytes[34]), maskedApiKey);
            httpsUrlConnection.addRequestProperty(decode(encodedBytes[19] + 1, 30, 95), masterCredsBase64);
            // The socket factory must be set before the connection is established, which happens
            // no later than getOutputStream.
            httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            // This must come before getOutputStream, or that call throws ProtocolException.
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod(decode(encodedBytes[19] + 1, encodedBytes[67], mode - 1));
            // PrintWriter encodes with the platform default charset. Closing it flushes the body
            // and closes the request stream.
            PrintWriter pw = new PrintWriter(httpsUrlConnection.getOutputStream());
            pw.print(json);
            pw.close();

            // For HTTP error status codes getInputStream throws IOException, so callers never
            // receive an error body.
            InputStream in = httpsUrlConnection.getInputStream();
            BufferedInputStream bin = new BufferedInputStream(in);
            url.getHost().equals(httpsUrlConnection.getURL().getHost());
            // The caller owns the returned stream and must close it.
            return bin;
        } catch (KeyStoreException e) {
            // Checked security failures are wrapped in CryptoException, so callers handle a single
            // type.
            throw new CryptoException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (KeyManagementException e) {
            throw new CryptoException(e);
        } catch (CertificateException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * T only needs a toString that yields the JSON text to send.
     */
    public static <T> JSONObject postJson(Context context, URL url, T json) throws IOException, JSONException, CryptoException {
        String jsonData = json.toString();
        int lengthSeed = encodedBytes[92] - 1;

        String s;
        InputStream cin = openPinnedStream(context,url, jsonData,decode(lengthSeed, lengthSeed + 4, 156));
        // With this delimiter, a single next() is expected to return the whole body. An empty body
        // gives "", which JSONObject rejects with JSONException.
        Scanner sc = new Scanner(cin).useDelimiter(decode(-encodedBytes[29], mode & 0x3b, 105));
        if(sc.hasNext())
            s = sc.next();
        else
            s = "";
        cin.close();
        JSONObject jsonObj = new JSONObject(s);
        return jsonObj;
    }

    private static final byte[] encodedBytes = new byte[]{48, -75, 57, -75, -14, 1, 5, 4, 7, 3, -18, 12, -5, 2, 64, -58, -8, 5, 2, 52, 28, -66, -4, 8, -16, 0, 15, -14, 56, -55, 2, 15, 58, -10, -11, 1, 5, -2, -11, 6, 3, 18, 17, 50, -66, -8, 4, 5, -8, -5, 85, -85, 70, 4, -1, 28, 1, 1, 1, 77, -31, 1, 33, -54, 1, -19, 2, 13, 2, -3, 0, -29, 15, -12, 70, -19, -37, 3, -8, -5, -49, 4, 1, 14, -8, -5, 85, -35, -28, -18, 16, 44, 27, -28, 1, -4, 85, -34, 3, 34, -16, 18, -66, -1, -12, -1, 12, 4, -2, 7, 3, -18, 16, 70, -72, -9, 84, -77, 0, -4, 85, -64, 66, -85, 22, -10, 4, 6, 69, -71, 0, 3, 0, 24, 50, -66, -1, -12, -1, 12, 4, -2, 7, 3, -18, 16, 56, 9, -6, -43, 2, -5, 16, -8, -5, 72, -38, -36, 10, 12, -28, 1, -4, 85, -34, 3, 34, -17, -2, 0, 23, -66, -1, -12, -1, 12, 4, -2, 7, 3, -18, 16, 70, -72, -9, 84, -77, 0, -4, 85, -64, 66, -85, 22, -10, 4, 6, 69, -71, 0, 3, 0, 24, 50, -66, -1, -12, -1, 12, 4, -2, 7, 3, -18, 16, 56};
    private static int mode = 93;

    /**
     * Builds a string of length 57 - lengthSeed. The first char is valueSeed + 67, and each later
     * char is the previous one plus 1 minus the next table byte, reading from index 160 -
     * indexSeed. For example, lengthSeed 55 gives 2 chars.
     */
    private static String decode(int lengthSeed, int valueSeed, int indexSeed)
    {
        int pos = -1;
        int index = 159 - indexSeed;
        int value = valueSeed + 67;
        int length = 57 - lengthSeed;
        byte[] d = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            d[pos] = (byte) value;
            if (pos == last) {
                // The deprecated String(byte[], int) constructor uses hibyte 0, so each byte maps
                // to one char. intern returns the canonical instance.
                return new String(d, 0).intern();
            }
            index++;
            value = -encodedBytes[index] + value + 1;
        }
    }
}
