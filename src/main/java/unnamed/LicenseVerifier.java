/*
 * Checks an app license against a signed profile cached on disk and a remote server, and reports
 * each step through handler callbacks. check loads the cached profile, checks a permission, and
 * validates the profile's version, date window, device hash and package name. It then reports the
 * cached license or starts a LicenseCheckTask. verifyResponse inflates a response, reads three
 * JSON fields, requires a signature chained to either of two bundled certificates, and then starts
 * the same task. The task posts to the server, maps the reply to a LicenseStatus, rewrites or
 * deletes the cached profile, and hands the outcome back on the UI thread; the static task field
 * holds the last one started.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.cyviria.my.traq.ActLicense;
import com.cyviria.my.traq.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseVerifier {
    private static final byte[] data = {
            113, -118, 67, 115, 1, 12, 1, -9, 6, -2, -10, 4, -4, -3, 7, -32, 28, -7, 1, 8, 4,
            -15, 44, -1, -4, 2, -83, 84, -8, 11, -18, 6, -1, -8, 4, -8, -72, 81, -14, 1, 1, 9, 0, -3, -18, 18, -12, 5,
            -2, -79, 67, -4, 18, -20, -40, -27, -4, 18, -20, -2, -15, -26, 10, 36, -7, -8, 10, 7, -85, 67, 0, 12, -83,
            49, 18, 1, 1, 9, 0, -3, -10, -5, 12, 2, -8, -8, 11, -16, -4, 18, -16, 8, -79, 74, -11, 12, -1, -79, 77, -6,
            -7, 4, 11, -85, 85, -18, 12, -10, -4, 2, 16, -18, -5, 12, 1, -85, 86, -19, 12, -15, 0, 8, -65, -11, -3, 44,
            -1, -4, 2, -83, 72, 4, -79, 66, 4, -4, -3, 7, -3, 4, -8, -72, 75, -4, -7, 1, 8, 4, -15, -44, -27, 28, -7, 1,
            8, 4, -15, -25, 19, 12, -14, 5, -3, 12, -69, 67, -14, 1, 1, 9, 0, -16, 12, 12, -11, 13, -4, -7, -6, -55, 65,
            -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 35, -14, -5, 2, 26, -16, -9, 6, -2, -10, 25, -13, 0, -20, 18, -16
    };
    /**
     * Constant mixed into decode arguments, for example 123 >>> 2 = 30, 123 & 174 = 42 and 123 &
     * 28 = 24.
     */
    private static int base = 123;
    /**
     * Static, so it is shared by all verifiers; it is set each time startCheckTask launches a task
     * and reset only by cancelCheck.
     */
    private static LicenseCheckTask task = null;

    public static LicenseVerifier create() {
        return new LicenseVerifier();
    }

    /**
     * Signals loading, then starts the server check in mode 0; check uses mode 1 instead.
     */
    private void runCheck(String code, String label, String tag, ActLicense activity, LicenseViewCallback licenseDialogHandler) {
        licenseDialogHandler.onLoading();
        startCheckTask(code, label, tag, activity, licenseDialogHandler, 0);
    }

    public final void verifyResponse(byte[] encryptedData, ActLicense activity, LicenseViewCallback licenseDialogHandler) {
        try {
            byte[] decrypt = HeaderInfo.inflate(encryptedData);

            int seedValue = base >>> 2;
            int size = data[25];

            // The second argument of this String constructor is a charset name, so an unsupported
            // name throws and lands in the catch below.
            JSONObject json = new JSONObject(new String(decrypt, decode(seedValue, size, size | 112)));
            int start = data[4] | 116;
            String code = json.getString(decode(-data[21], data[4], start));
            start = data[42] | 50;
            String label = json.getString(decode(data[42], data[42], start));
            start = data[4] | 168;
            String tag = json.getString(decode(data[110], data[4], start));
            // A failed signature is reported as loading, error and then onVerified, the same
            // callback order as the exception path.
            if (verifySignature(activity, code, label, tag)) {
                runCheck(code, label, tag, activity, licenseDialogHandler);
            } else {
                licenseDialogHandler.onLoading();
                int mask = base & 174;
                licenseDialogHandler.onError(new Exception(decode(mask, mask | 16, 110)));
                licenseDialogHandler.onVerified(this);
            }
        } catch (Exception e) {
            int errorSize = -data[53];
            int errorStart = errorSize + 2;
            decode(39, errorSize, errorStart);
            decode(46, -data[15], 151);
            e.getMessage();
            licenseDialogHandler.onLoading();
            licenseDialogHandler.onError(e);
            licenseDialogHandler.onVerified(this);
        }
    }

    /**
     * Both bundled certificates are loaded first. The certificate parsed from tag must verify code
     * and label, and it must be trusted by the primary certificate or, only if that fails, by the
     * secondary one. Any exception propagates to the caller's catch.
     */
    private static boolean verifySignature(ActLicense activity, String code, String label, String tag) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, CertificateException {
        X509Certificate loadPrimaryCertificate = CertificateStore.loadPrimaryCertificate(activity.getAssets());
        X509Certificate loadSecondaryCertificate = CertificateStore.loadSecondaryCertificate(activity.getAssets());
        X509Certificate parseCertificateText = CertificateUtil.parseCertificateText(tag);
        return CertificateUtil.verifySignature(code, label, parseCertificateText) && (isTrusted(loadPrimaryCertificate, parseCertificateText) || isTrusted(loadSecondaryCertificate, parseCertificateText));
    }

    /**
     * Builds a key store holding only the given anchor; both checks are evaluated, and both the
     * pin and the chain must pass.
     */
    private static boolean isTrusted(X509Certificate x509Certificate, X509Certificate x509Certificate2) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore buildKeyStore = CertificateStore.buildKeyStore(new X509Certificate[]{x509Certificate});
        boolean isPinned = CertificateStore.isPinned(x509Certificate);
        boolean isTrustedChain = CertificateUtil.isTrustedChain(x509Certificate2, buildKeyStore);
        return isPinned && isTrustedChain;
    }

    /**
     * The outcomes are as follows. No cached profile leads to onRejected. A denied permission
     * leads to onNoLicense, and a still-valid profile without force leads to onLicenseError, each
     * returning early. If force is set or the profile is invalid, a device match starts a mode 1
     * task; a mismatch falls through to onRejected. Exceptions end in onFailure, and every path
     * reaching the end also calls onVerified.
     */
    public final void check(Activity activity, LicenseDialogHandler licenseDialogHandler, boolean force) {
        licenseDialogHandler.onLoading();
        try {
            JsonModel loadLicense = loadLicense(activity);
            if (loadLicense != null) {
                // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
                if (ContextCompat.checkSelfPermission(activity, decode(data[45], -data[15], data[42])) != 0) {
                    licenseDialogHandler.onNoLicense();
                    licenseDialogHandler.onVerified(this);
                    return;
                } else if (force || !isLicenseValid(loadLicense, activity)) {
                    if (matchesDevice(loadLicense, activity)) {
                        startCheckTask(loadLicense.getCode(), loadLicense.getLabel(), loadLicense.getTag(), activity, licenseDialogHandler, 1);
                        return;
                    }
                } else {
                    licenseDialogHandler.onLicenseError(new JsonEntity(loadLicense));
                    return;
                }
            }
            licenseDialogHandler.onRejected(this);
        } catch (Exception e) {
            decode(data[110], data[41], 162);
            int mask = base & 28;
            decode(46, mask, mask << 1);
            e.getMessage();
            licenseDialogHandler.onFailure(e);
        }
        licenseDialogHandler.onVerified(this);
    }

    /**
     * Returns true only if a task reference was held; cancel(true) makes the task report through
     * onCancelled instead of onPostExecute.
     */
    public static boolean cancelCheck() {
        if (task == null) {
            return false;
        }
        task.cancel(true);
        task = null;
        return true;
    }

    public static void removeStoredLicense(Context context) {
        SignedProfileLoader signedProfileLoader = new SignedProfileLoader(context.getFilesDir().getPath(), context.getAssets());
        if (signedProfileLoader.hasCachedFile()) {
            signedProfileLoader.deleteCachedFile();
        }
    }

    /**
     * Maps the loader's three checked exceptions to LicenseRuntimeException reasons; a null result
     * means no profile, and check treats that as rejection.
     */
    public static JsonModel loadLicense(Context context) {
        try {
            return new SignedProfileLoader(context.getFilesDir().getPath(), context.getAssets()).loadProfile();
        } catch (CryptoException e) {
            throw new LicenseRuntimeException(LicenseRuntimeException.Reason.CRYPTO, e);
        } catch (IOException e) {
            throw new LicenseRuntimeException(LicenseRuntimeException.Reason.IO, e);
        } catch (JSONException e) {
            throw new LicenseRuntimeException(LicenseRuntimeException.Reason.INVALID_DATA, e);
        }
    }

    /**
     * Field 5 is Calendar.DATE, so the window opens 15 days before the timestamp. A timestamp 10
     * days ahead gives a start 5 days ago and passes. One 20 days ahead gives a start 5 days ahead
     * and fails. The stored status must also equal the app's versionName.
     */
    private static boolean isLicenseValid(JsonModel jsonModel, Context context) {
        String appVersion = getAppVersion(context);
        Calendar instance = Calendar.getInstance();
        instance.setTime(jsonModel.getTimestamp());
        instance.add(5, -15);
        Date time = instance.getTime();
        return matchesDevice(jsonModel, context) && jsonModel.getStatus().equals(appVersion) && jsonModel.getTimestamp().after(new Date()) && time.before(new Date());
    }

    private static boolean matchesDevice(JsonModel jsonModel, Context context) {
        String deviceHash = getDeviceHash(context);
        String packageName = context.getPackageName();
        // Both stored values must match the current device hash and package name; a null stored
        // value throws on equals.
        return jsonModel.getDescription().equals(deviceHash) && jsonModel.getOwner().equals(packageName);
    }

    private static String getAppVersion(Context context) {
        try {
            // versionName of the running package; a missing package is reported as INVALID_DATA.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new LicenseRuntimeException(LicenseRuntimeException.Reason.INVALID_DATA, e);
        }
    }

    // Hashes the telephony device id, falling back to the hardware serial when no id is available.
    private static String getDeviceHash(Context context) {
        String id = "";
        int seedValue = -data[13];
        byte size = data[25];
        String deviceId = ((TelephonyManager) context.getSystemService(decode(seedValue, size, size | 164))).getDeviceId();
        String serial = Build.SERIAL;
        // The serial is consulted only when getDeviceId returns null; if neither yields an id, the
        // GENERAL error carries a string resource as its message.
        if (deviceId != null) {
            if (!deviceId.isEmpty()) {
                id = deviceId;
            }
        } else {
            if ((serial != null) & (!serial.isEmpty())) {
                id = serial;
            } else {
                throw new LicenseRuntimeException(LicenseRuntimeException.Reason.GENERAL, new Exception(context.getString(R.string.idunzureichend)));
            }
        }
        try {
            // Digests the id's bytes in the platform default charset and returns lowercase hex
            // from commons-codec.
            return new String(Hex.encodeHex(CertificateUtil.digest(id.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            throw new LicenseRuntimeException(LicenseRuntimeException.Reason.CRYPTO, e);
        }
    }

    // Rebuilds a string from the running differences stored in the data table.
    private static String decode(int seed, int size, int start) {
        // Reading starts just past 172 - start, and the result holds size + 3 bytes, so size 2
        // yields 5 bytes.
        int offset = 172 - start;
        byte[] result = new byte[size + 3];
        int index = 0;
        // The first byte is 115 - seed; each later byte adds the next table entry plus one.
        int value = 115 - seed;
        int length = result.length;
        byte[] source = data;
        while (true) {
            result[index] = (byte) value;
            if (index == length - 1) {
                return new String(result, 0).intern();
            }
            index++;
            offset++;
            value += source[offset] + 1;
        }
    }

    /**
     * Offline, it calls onFinished and onVerified; without the permission, onNoLicense and
     * onVerified. Otherwise a new task is stored in the static field and run with code, label and
     * tag, and mode i is passed on into the server request.
     */
    public final void startCheckTask(String code, String label, String tag, Activity activity, LicenseDialogHandler licenseDialogHandler, int i) {
        ServerApi.getInstance(activity);
        boolean isOnline = ServerApi.isOnline();
        boolean canStart = true;
        if (!isOnline) {
            licenseDialogHandler.onFinished();
            licenseDialogHandler.onVerified(this);
            canStart = false;
        } else if (ContextCompat.checkSelfPermission(activity, decode(data[45], -data[15], data[42])) != 0) {
            licenseDialogHandler.onNoLicense();
            licenseDialogHandler.onVerified(this);
            canStart = false;
        }
        if (canStart) {
            task = new LicenseCheckTask(activity, licenseDialogHandler, i);
            task.execute(new String[]{code, label, tag});
        }
    }

    /**
     * Inner class, so it captures the creating verifier, which is passed back through listener
     * callbacks as owner.
     */
    final class LicenseCheckTask extends AsyncTask<String, Void, LicenseCheckTask.CheckResult> {
        private final Activity activity;
        private final int mode;
        private final LicenseCallback listener;
        private LicenseVerifier owner;
        /**
         * Written by fetchLicense on the background thread and copied into CheckResult, so the UI
         * thread reads the status from the result object.
         */
        private LicenseStatus result;

        public LicenseCheckTask(Activity activity, LicenseDialogHandler licenseDialogHandler, int i) {
            this.owner = LicenseVerifier.this;
            this.activity = activity;
            this.listener = licenseDialogHandler;
            this.mode = i;
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before doInBackground, passing the mode so the listener can
            // tell the two kinds of check apart.
            this.listener.onVerifiedMode(this.owner, this.mode);
        }

        @Override
        protected final CheckResult doInBackground(String... args) {
            String code = args[0];
            String label = args[1];
            String tag = args[2];
            try {
                // Never throws: a LicenseRuntimeException is passed through, and any other
                // exception is wrapped as GENERAL, leaving license and status null.
                return new CheckResult(fetchLicense(code, label, tag, this.activity, this.mode), null, this.result);
            } catch (LicenseRuntimeException e) {
                return new CheckResult(null, e, null);
            } catch (Exception e) {
                return new CheckResult(null, new LicenseRuntimeException(LicenseRuntimeException.Reason.GENERAL, e), null);
            }
        }

        @Override
        protected final void onCancelled(CheckResult checkResult) {
            // Replaces onPostExecute after cancelCheck, so the listener still gets the reset and
            // the closing onVerified.
            this.listener.onReset();
            this.listener.onVerified(this.owner);
        }

        @Override
        protected final void onPostExecute(CheckResult checkResult) {
            // The outcomes are as follows. An error leads to onFailure and onVerified, and a
            // returned license to onLicenseError without onVerified. RELEASED with no license
            // leads to onValid. Any other status leads to onStatus and onVerified, and that status
            // may be null or ACTIVE when the reply code was unknown or the rewritten profile
            // failed validation.
            this.listener.onReset();
            if (checkResult.error == null) {
                if (checkResult.license == null) {
                    if (LicenseStatus.RELEASED.equals(checkResult.status)) {
                        this.listener.onValid();
                        return;
                    }
                    this.listener.onStatus(checkResult.status);
                    this.listener.onVerified(this.owner);
                    return;
                }
                this.listener.onLicenseError(new JsonEntity(checkResult.license));
                return;
            }
            this.listener.onFailure(checkResult.error);
            this.listener.onVerified(this.owner);
        }

        private JsonModel fetchLicense(String code, String label, String tag, Context context, int i) {
            try {
                String serverUrl = context.getResources().getText(R.string.licenseManagementServerURL).toString();
                // The request carries the code, device hash, package name, app version, tag, label
                // and the check mode.
                JSONObject request = new JsonRequestBuilder(code, LicenseVerifier.getDeviceHash(context), context.getPackageName(), LicenseVerifier.getAppVersion(context), tag, label, Integer.valueOf(i)).json;
                JSONObject postJson = PinnedJsonPoster.postJson(context, new URL(serverUrl), request);
                JsonSettings jsonSettings = new JsonSettings(postJson);
                // fromCode may return null for an unrecognised value, and then null is returned
                // without touching the cached profile.
                this.result = LicenseStatus.fromCode(jsonSettings.getIntValue());
                if (this.result != null) {
                    switch (this.result) {
                        case BLOCKED:
                        case EXPIRED:
                        case RELEASED:
                        case DEVICE_MISMATCH:
                        case REVOKED:
                            // These five statuses delete the cached profile, so a later check
                            // finds none and reports rejection.
                            LicenseVerifier.removeStoredLicense(context);
                            break;
                        case ACTIVE:
                            SignedProfileLoader signedProfileLoader = new SignedProfileLoader(context.getFilesDir().getPath(), context.getAssets());
                            String textValue = jsonSettings.getTextValue();
                            String labelValue = jsonSettings.getLabel();
                            if (signedProfileLoader.hasCachedFile()) {
                                // The old file is removed before the new profile is written, so a
                                // failed write leaves no cached profile.
                                signedProfileLoader.deleteCachedFile();
                            }
                            JSONObject profile = new JSONObject();
                            int firstKey = SignedProfileLoader.ENCODED[0] + 1;
                            // The profile's two keys and the file name come from
                            // SignedProfileLoader's own decoder, which keeps them in step with
                            // what loadProfile reads back.
                            profile.put(SignedProfileLoader.decodeString(2, firstKey, firstKey >>> 1).intern(), textValue);
                            int secondKey = SignedProfileLoader.ENCODED[6] + 1;
                            profile.put(SignedProfileLoader.decodeString(secondKey, secondKey | 23, 8).intern(), labelValue);
                            int fileSeed = -SignedProfileLoader.ENCODED[17];
                            FileWriter fileWriter = new FileWriter(new File(signedProfileLoader.directory, SignedProfileLoader.decodeString(fileSeed, fileSeed + 3, SignedProfileLoader.ENCODED[6] + 1).intern()));
                            fileWriter.write(profile.toString());
                            fileWriter.flush();
                            fileWriter.close();
                            // Reloads the file just written through the normal loader, so it
                            // returns a license only if the written profile parses and passes
                            // isLicenseValid.
                            JsonModel loadLicense = LicenseVerifier.loadLicense(context);
                            if (loadLicense != null && LicenseVerifier.isLicenseValid(loadLicense, context)) {
                                return loadLicense;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return null;
            } catch (CryptoException e) {
                throw new LicenseRuntimeException(LicenseRuntimeException.Reason.CRYPTO, e);
            } catch (IOException e) {
                throw new LicenseRuntimeException(LicenseRuntimeException.Reason.IO, e);
            } catch (JSONException e) {
                throw new LicenseRuntimeException(LicenseRuntimeException.Reason.INVALID_DATA, e);
            }
        }

        /**
         * At most one of license and error is non-null; the error path sets only error, while
         * status can be null on either path.
         */
        final class CheckResult {
            final JsonModel license;
            final LicenseRuntimeException error;
            final LicenseStatus status;

            public CheckResult(JsonModel jsonModel, LicenseRuntimeException licenseRuntimeException, LicenseStatus licenseStatus) {
                this.license = jsonModel;
                this.error = licenseRuntimeException;
                this.status = licenseStatus;
            }
        }
    }
}
