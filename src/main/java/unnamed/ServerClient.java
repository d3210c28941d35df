/*
 * Sends HTTP requests to the server whose base URL comes from the app_server_url string resource,
 * keeping the open connection in one static field that every method shares. A caller first runs
 * postRequest or getStatus, which open the connection through openConnection2 and return the
 * response code. The caller then passes that code to parseJsonResponse or readResponseText, which
 * read the body and close the connection; postForJson chains the post and the JSON step. The
 * readers use whatever connection the field holds, so calls must not overlap.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cyviria.my.traq.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerClient
{
  /**
   * Set by openConnection2 and read by both response readers; it keeps pointing at the last
   * connection even after disconnect.
   */
  private static HttpURLConnection connection;
  private static final byte[] encodedBytes = { 82, -128, -38, 14, -1, -5, -4, -7, -3, 18, -12, 5, -2, -64, 58, 8, -5, -2, -3, 14, 33, -1, 1, 10, 3, -72, 21, 36, -8, 16, 0, -15, 14, 36, -2, -85, 69, -2, 2, 3, -6, -3, 13, -17, 4, 3, -12, 5, -3, 8, -65, -15, 50, 32, -20, 18, 0, -3, -58, -27, -2, -15, -26, 10, 43, -2, 5, -16, 8, 5, -72, 38, 36, -10, -12, 29, 14, -85, 69, -2, 2, 3, -6, -3, 13, -17, 4, 3, -12, 5, -3, 8, -65, -15, 50, 32, -20, 18, 0, -3, -58, -27, 4, -2, 14, 12, -17, 6, 4, -11, 16, -8, -8, -72, 74, 3, -2, -1, 5, -16, -70, 77, -6, -7, 4, 11, -85, 64, 19, -16, 0, -3, -4, -2, 19, -2, -85, 86, -19, 12, -15, 0, 8, -65, -15, 33, 38, 10, -1, -16, -70, 68, 12, -5, -10, 15, -2, -85, 85, -18, 12, 0, 1, -19, 4, -4, 8, -78 };
  private static int key = 45;

  /**
   * Copies the stream in 1 KB chunks until read returns -1. ByteArrayOutputStream.toString()
   * decodes with the platform default charset.
   */
  private static String readStream(BufferedInputStream paramBufferedInputStream)
    throws IOException
  {
    byte[] arrayOfByte = new byte[1024];
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    while (true)
    {
      int i = paramBufferedInputStream.read(arrayOfByte);
      if (i == -1)
        break;
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    }
    return localByteArrayOutputStream.toString();
  }

  protected static JSONObject postForJson(String paramString1, ContentValues paramContentValues, String paramString2, Context paramContext)
    throws IOException, JSONException
  {
    return parseJsonResponse(postRequest(paramString1, paramContentValues, paramString2, paramContext));
  }

  /**
   * Only code 200 is read. Any other code, other 2xx codes included, closes the connection and
   * throws IOException with the code appended to the message.
   */
  public static JSONObject parseJsonResponse(Integer paramInteger)
    throws IOException, JSONException
  {
    if (paramInteger.intValue() == 200)
    {
      try
      {
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(connection.getInputStream());
        JSONTokener localJSONTokener = new JSONTokener(readStream(localBufferedInputStream));
        // A top-level JSON array or plain value would fail this cast with ClassCastException.
        JSONObject localJSONObject = (JSONObject)localJSONTokener.nextValue();
        return localJSONObject;
      }
      finally
      {
        // Runs whether parsing succeeded or threw, so the stream is closed and the connection
        // released on both paths.
        if (connection != null)
        {
          connection.getInputStream().close();
          connection.disconnect();
        }
      }
    }
    if (connection != null)
    {
      connection.getInputStream().close();
      connection.disconnect();
    }
    String str = decode(25, 'G', -encodedBytes[43]);
    throw new IOException(str + paramInteger);
  }

  /**
   * Same flow as parseJsonResponse, but it returns the body as text without parsing it.
   */
  protected static String readResponseText(Integer paramInteger)
    throws IOException
  {
    if (paramInteger.intValue() == 200)
    {
      try
      {
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(connection.getInputStream());
        String str2 = readStream(localBufferedInputStream);
        return str2;
      }
      finally
      {
        if (connection != null)
        {
          connection.getInputStream().close();
          connection.disconnect();
        }
      }
    }
    if (connection != null)
    {
      connection.getInputStream().close();
      connection.disconnect();
    }
    String str1 = decode(25, encodedBytes[75], -encodedBytes[62]);
    throw new IOException(str1 + paramInteger);
  }

  /**
   * paramString2 is the request body and paramString1 the path appended to the base URL.
   * setDoOutput and the fixed length must be set before getOutputStream, and the request method
   * before connect, as HttpURLConnection requires.
   */
  protected static Integer postRequest(String paramString1, ContentValues paramContentValues, String paramString2, Context paramContext)
    throws IOException
  {
    try
    {
      openConnection2(paramContext, paramString1, paramContentValues);
      connection.setDoOutput(true);
      // Fixed-length streaming needs the exact byte count, taken with the same decode arguments
      // used for a request header value in openConnection2.
      int i = paramString2.getBytes(decode(encodedBytes[38], key - 1, encodedBytes[105])).length;
      HttpURLConnection localHttpURLConnection2 = connection;
      localHttpURLConnection2.setFixedLengthStreamingMode(i);
      HttpURLConnection localHttpURLConnection3 = connection;
      String str2 = decode(key & 0x1B, key - 5, 1 + encodedBytes[75]);
      String str3 = decode(encodedBytes[42], 'e', encodedBytes[30]);
      localHttpURLConnection3.setRequestProperty(str2, str3);
      HttpURLConnection localHttpURLConnection4 = connection;
      String str4 = decode(encodedBytes[30], encodedBytes[38], -encodedBytes[43]);
      localHttpURLConnection4.setRequestMethod(str4);
      OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
      localOutputStreamWriter.write(paramString2);
      localOutputStreamWriter.close();
      connection.connect();
      Integer localInteger = Integer.valueOf(connection.getResponseCode());
      return localInteger;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      // MalformedURLException is already an IOException; rewrapping keeps only its message.
      throw new IOException(localMalformedURLException.getMessage());
    }
  }

  /**
   * Opens the connection, sets the method and returns the code, leaving the body for a reader
   * method.
   */
  public static Integer getStatus(String paramString, ContentValues paramContentValues, Context paramContext)
    throws IOException
  {
    try
    {
      openConnection2(paramContext, paramString, paramContentValues);
      HttpURLConnection localHttpURLConnection = connection;
      String str = decode(encodedBytes[30], encodedBytes[137], -encodedBytes[62]);
      localHttpURLConnection.setRequestMethod(str);
      connection.connect();
      Integer localInteger = Integer.valueOf(connection.getResponseCode());
      return localInteger;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      throw new IOException(localMalformedURLException.getMessage());
    }
  }

  /**
   * Builds the URL as the base resource string plus the path, and appends each ContentValues entry
   * as a query parameter. Every value must be non-null, since toString is called on it.
   */
  private static void openConnection2(Context paramContext, String paramString, ContentValues paramContentValues)
    throws IOException
  {
    try
    {
      String str1 = paramContext.getResources().getString(R.string.app_server_url);
      Uri.Builder localBuilder = Uri.parse(str1 + paramString).buildUpon();
      if (paramContentValues != null)
      {
        for (Map.Entry<String, Object> localEntry : paramContentValues.valueSet())
        {
          String str5 = localEntry.getKey();
          String str6 = localEntry.getValue().toString();
          localBuilder.appendQueryParameter(str5, str6);
        }
      }
      String str2 = localBuilder.build().toString();
      URL localURL = new URL(str2);
      connection = (HttpURLConnection)localURL.openConnection();
      HttpURLConnection localHttpURLConnection3 = connection;
      String str3 = decode(encodedBytes[125], encodedBytes[158] - 1, encodedBytes[53]);
      String str4 = decode(encodedBytes[38], key - 1, encodedBytes[105]);
      localHttpURLConnection3.setRequestProperty(str3, str4);
      connection.setUseCaches(false);
      connection.setDoInput(true);
      // Read timeout 10 s, connect timeout 4 s, both in milliseconds.
      connection.setReadTimeout(10000);
      connection.setConnectTimeout(4000);
      return;
    }
    catch (SocketException localSocketException)
    {
      // Only a SocketException is caught here; it closes the connection and ends in the
      // IOException below, while other IOExceptions propagate unchanged.
      if (connection != null)
      {
        connection.getInputStream().close();
        connection.disconnect();
      }
    }
    String str7 = decode(62, encodedBytes[30], encodedBytes[125]);
    throw new IOException(str7);
  }

  // Rebuilds an obfuscated string from the encoded byte table.
  private static String decode(int paramInt1, int paramInt2, int paramInt3)
  {
    // The result has paramInt1 + 3 chars. The first char is 97 - paramInt3, and each next char
    // adds 1 plus the following table byte, starting at index 104 - paramInt2.
    int i = 103 - paramInt2;
    int j = 0;
    int k = paramInt1 + 3;
    int m = 97 - paramInt3;
    byte[] arrayOfByte1 = encodedBytes;
    byte[] arrayOfByte2 = new byte[k];
    while (true)
    {
      arrayOfByte2[j++] = (byte)m;
      if (j == k)
        return new String(arrayOfByte2, 0).intern();
      i++;
      m = m + 1 + arrayOfByte1[i];
    }
  }
}
