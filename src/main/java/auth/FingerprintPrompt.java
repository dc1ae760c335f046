/*
 * Each instance serves one operation. authenticate starts the sensor with the given crypto object,
 * and the callbacks turn the outcome into a result or error code sent with the instance's mode.
 */
package auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import fingerprint.FingerprintAuthenticator;

/**
 * Listens to the sensor for one operation (mode) and answers through FingerprintAuthenticator with
 * the result codes of KFTCBioOpenErrorCode.convertFingerError: on success the unlocked signature, or
 * the cipher's output over the data given (the cipher itself when there is none).
 */
public class FingerprintPrompt extends FingerprintManager.AuthenticationCallback {
    private final String mode;
    private byte[] data;

    public FingerprintPrompt(Context context, String mode) {
        this.mode = mode;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // The CancellationSignal is not kept, so this class cannot stop the listening once it has
        // started.
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        FingerprintManager.CryptoObject co = result.getCryptoObject();
        try {
            // A signature wins, then the data run through the cipher in its mode, and otherwise
            // the unlocked cipher itself; e.g. AES encrypt mode with data set gives the cipher
            // text bytes.
            Object payload = co.getSignature() != null ? co.getSignature()
                    : data != null ? co.getCipher().doFinal(data) : co.getCipher();
            FingerprintAuthenticator.sendResult("000", mode, payload, null);
        } catch (Exception e) {
            // A doFinal failure is reported as 399 with the exception's message.
            FingerprintAuthenticator.sendError("399", mode, e.getMessage());
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Lockout maps to 011, permanent lockout to 012, either kind of cancel to 010, and
        // everything else to 399.
        String code = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ? "011"
                : errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT ? "012"
                : errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED ? "010" : "399";
        FingerprintAuthenticator.sendError(code, mode, String.valueOf(errString));
    }
}
