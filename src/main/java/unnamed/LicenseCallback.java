/*
 * Declares the callbacks a license check reports through, covering loading, status, verified,
 * error, failure, rejection, missing-license and valid outcomes.
 */
package unnamed;

public interface LicenseCallback {
    void onVerifiedMode(LicenseVerifier licenseVerifier, int logCheckStarted);

    void onLicenseError(JsonEntity jsonEntity);

    void onStatus(LicenseStatus licenseStatus);

    void onReset();

    void onVerified(LicenseVerifier licenseVerifier);

    void onLoading();

    void onError(Exception exception);

    void onFinished();

    void onFailure(Exception exception);

    void onRejected(LicenseVerifier licenseVerifier);

    void onNoLicense();

    void onValid();
}
