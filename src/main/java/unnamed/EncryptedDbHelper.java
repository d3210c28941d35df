/*
 * Before SQLiteOpenHelper opens the database, the constructor runs prepareDatabase. It checks a
 * per-version flag in shared preferences and, when the flag is unset, reads an encrypted asset,
 * decrypts it with a Cipher and writes the plain bytes to the database path. The flag is cleared
 * only after the copy returns, so a failed copy is tried again on the next construction. The
 * database name passed to the superclass and the output file name both come from the same decode
 * call, so the helper opens exactly the file that was written.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SQLite helper that, on the first run of each app version, decrypts a bundled database
 * asset into the database path before opening it.
 */
public final class EncryptedDbHelper  extends SQLiteOpenHelper {
    private static final byte[] encodedBytes = new byte[]{118, -105, 0, -3, 2, -3, -9, 11, -2, 3, 11, 0, 2, -25, 13, -1, -10, 7, 69, -84, 5, 79, -68, -1, 2, -15, -7, 9, -4, 84, -68, 3, -19, 19, -1, 1, -18, 14, 43, 26, -4, -14, -12, 2, 63, -58, -1, 2, -1, -9, 67, -63, -12, 75, -70, 2, 17, -16, -5, 6, -2, -1, 3, 2, -1, -25, 13, -1, -10, 7, 69, -84, 5, 79, -67, -15, 13, 4, -19, 15, 69, -68, 3, -19, 19, -1, 1, -18, 14, 43, 26};
    private static int decodeSeed = 157;

    public EncryptedDbHelper(FragmentActivity activity) {
        // prepareDatabase is evaluated as an argument, so the file is copied before the superclass
        // constructor receives the context and name.
        super(prepareDatabase(activity), decode(encodedBytes[9], 60, 57), null, 1);
    }

    private static FragmentActivity prepareDatabase(FragmentActivity activity)
    {
        // Copy the bundled database on the first run of each app version
        try {
            int prefsSeed = encodedBytes[37] | 0x21;
            SharedPreferences prefs = activity.getSharedPreferences(decode(encodedBytes[37], prefsSeed, prefsSeed >>> 1), 0);

            int version;
            try {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // With no package info the version falls back to -1, so the flag key still gets a
                // stable suffix.
                version = -1;
                e.printStackTrace();
            }

            // The flag key is a decoded prefix plus the version code, and a missing key defaults
            // to true. Versions 7 and 8 therefore use different keys, so each new versionCode
            // copies the asset again.
            boolean firstRun = prefs.getBoolean(decode(encodedBytes[20], encodedBytes[2], encodedBytes[17]) + version, true);
            if(firstRun) {
                decryptAndCopyDatabase(activity, activity.getAssets().open(decode(encodedBytes[4], 48, 61)));
                // commit writes synchronously, and this line is reached only if
                // decryptAndCopyDatabase did not throw.
                prefs.edit().putBoolean(decode(encodedBytes[20], encodedBytes[2], encodedBytes[17]) + version, false).commit();
            }
        } catch (IOException e) {
            // An IOException from opening the asset or from writing the file becomes an unchecked
            // Error that escapes the constructor.
            throw new Error(decode(decodeSeed & 0x7a, 33, encodedBytes[2]) + e.getMessage());
        }

        return activity;
    }

    private static void decryptAndCopyDatabase(FragmentActivity activity, InputStream aesFile) throws IOException
    {
        byte[] databaseBuffer;
        try {
            // Placeholder for the 16-byte database key
            byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            /// When using ByteArrayInputStream, directly read the bytes from the array instead of copying.
            byte[] encryptedBuffer;
            // General streams are drained in 1024-byte chunks until read returns -1, because one
            // read may return fewer bytes than the stream holds.
            if (!(aesFile instanceof ByteArrayInputStream)) {
                ByteArrayOutputStream builder = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int done;
                while ((done = aesFile.read(buffer, 0, buffer.length)) != -1) {
                    builder.write(buffer, 0, done);
                }

                encryptedBuffer = builder.toByteArray();
            } else {
                // For a ByteArrayInputStream, available() is the exact count of remaining bytes,
                // so a single read fills the buffer.
                int bytesAvailable = aesFile.available();
                encryptedBuffer = new byte[bytesAvailable];

                aesFile.read(encryptedBuffer, 0, bytesAvailable);
            }

            // The same decoded string serves as the cipher transformation and as the key algorithm
            // for SecretKeySpec.
            Cipher cipher = Cipher.getInstance(decode(encodedBytes[2], encodedBytes[14], -encodedBytes[13]));

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, decode(encodedBytes[2], encodedBytes[14], -encodedBytes[13]));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // doFinal decrypts the whole buffer in one call. Any failure, such as bad padding or
            // an unknown algorithm, is caught below and rethrown as an Error.
            databaseBuffer = cipher.doFinal(encryptedBuffer);

        } catch (Exception e)
        {
            throw new Error(decode(-encodedBytes[13], 33, 52) + e.getMessage());
        }

        InputStream is = new ByteArrayInputStream(databaseBuffer);
        OutputStream outputStream;
        // getDatabasePath resolves the name inside the app's databases directory, and
        // FileOutputStream replaces any existing file there.
        String outFileName = activity.getDatabasePath(decode(encodedBytes[9], 60, 57)).toString();
        // Open the empty db as the output stream
        outputStream = new FileOutputStream(outFileName);

        // Transfer bytes from the input stream to the output stream
        byte[] buffer = new byte[1024];
        int length;
        // ByteArrayInputStream returns -1 at the end of its data, which ends the loop.
        while ((length = is.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        // Close the streams
        outputStream.flush();
        outputStream.close();
        is.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The result has 3 + lengthSeed bytes. The first byte is 52 + valueSeed, and each later byte
     * subtracts encodedBytes[y], where y starts at 65 - indexSeed and moves forward. For example,
     * lengthSeed 0 yields 3 bytes and reads two table entries.
     */
    private static String decode(int lengthSeed, int valueSeed, int indexSeed)
    {
        int t = 52 + valueSeed;
        int length = 3 + lengthSeed;
        int y = 65 - indexSeed;
        int i = 0;
        byte[] b = new byte[length];
        int last = length - 1;
        while (true)
        {
            b[i] = (byte)t;
            if (i == last) {
                return new String(b, 0).intern();
            }
            i++;
            int delta = -encodedBytes[y];
            y++;
            t += delta;
        }
    }
}
