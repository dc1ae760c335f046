/*
 * Wraps Android fingerprint hardware so that each operation runs one fingerprint prompt bound to a
 * key from FingerprintKeyManager. The constructor calls initialize, which checks the device and
 * creates the key manager and dialog only if every check passes. The operations authenticate,
 * deregister, register/startRegistration, verify and sign each get a Cipher or Signature from the
 * key manager, wrap it in a CryptoObject, show the dialog and pass both to a FingerprintPrompt.
 * Results and errors reach the caller through the static sendResult, which posts one Message to
 * the Handler given at construction. All identifiers, the store and the handler are static, so
 * each new instance replaces them for every caller.
 */
package fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

import org.alvivik.mobile.authenticator.fingerprint.R;

import app.prefs.SecureStore;

import auth.FingerprintException;
import auth.FingerprintKeyManager;
import auth.FingerprintPrompt;
import auth.Strings;

public class FingerprintAuthenticator {
    /**
     * Static state shared by all instances; each construction overwrites it with values derived
     * from the new prefix and context.
     */
    private static String userId;
    private static boolean enabled;
    /**
     * Only initialize sets this, and sendResult clears it after one use, so a later result needs a
     * newly constructed instance.
     */
    private static Handler handler;
    private KeyguardManager keyguardManager;
    private Context context;
    /**
     * Stays null when any device check fails or creation throws; every operation tests it first
     * and does nothing when it is null.
     */
    private FingerprintKeyManager keyManager;
    private FingerprintManager fingerprintManager;
    /**
     * Created only together with a non-null keyManager, so operations that pass the keyManager
     * check can show it.
     */
    ui.FingerprintDialog dialog;
    private static SecureStore store;
    /**
     * challenge, transactionId and userId are set by initialize to the prefix followed by a fixed
     * suffix each; removeKeys uses them as the key name and store entry names.
     */
    private static String challenge;
    private static String transactionId;

    /**
     * Construction can already deliver an error message to the handler before it returns, when a
     * device check fails.
     */
    public FingerprintAuthenticator(String prefix, Context context, Handler handler) {
        initialize(prefix, context, handler);
    }

    public static String getChallenge() {
        return challenge;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    public static SecureStore getStore() {
        return store;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The message carries what = 0 and the payload as obj, and its Bundle always holds the code,
     * adding extra and errorMessage only when they are non-null. Every Throwable is caught and
     * dropped, so this method never throws to its caller.
     */
    public static void sendResult(String code, String extra, Object payload, String errorMessage) {
        try {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            // The stored handler receives a single result and is then released.
            Handler target = handler;
            handler = null;
            Message obtain = Message.obtain(target, 0, payload);
            Bundle bundle = new Bundle();
            if (extra != null) {
                bundle.putString(Strings.decrypt(""), extra);
            }
            bundle.putString(Strings.decrypt(""), code);
            if (errorMessage != null) {
                bundle.putString(Strings.decrypt(""), errorMessage);
            }
            obtain.setData(bundle);
            logging.ErrorLogger.getInstance().log(new StringBuilder().insert(0, Strings.decrypt("")).append(code).toString());
            target.sendMessage(obtain);
            // The dialog is closed through a static call after the message is sent, whichever
            // instance opened it.
            ui.FingerprintDialog.dismiss();
        } catch (Throwable error) {
        }
    }

    /**
     * Same as sendResult with a null payload; removeKeys also uses it to report success.
     */
    public static void sendError(String code, String extra, String errorMessage) {
        sendResult(code, extra, null, errorMessage);
    }

    public static void setChallenge(String challenge) {
        FingerprintAuthenticator.challenge = challenge;
    }

    public static void setTransactionId(String transactionId) {
        FingerprintAuthenticator.transactionId = transactionId;
    }

    public static void setUserId(String userId) {
        FingerprintAuthenticator.userId = userId;
    }

    public static void setEnabled(boolean enabled) {
        FingerprintAuthenticator.enabled = enabled;
    }

    /**
     * The handler and store are set before any check, so that sendError in the checks below
     * already has a target.
     */
    private void initialize(String prefix, Context context, Handler handler) {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        this.context = context;
        FingerprintAuthenticator.handler = handler;
        store = new SecureStore(context);
        setTransactionId(new StringBuilder().insert(0, prefix).append(Strings.decrypt("")).toString());
        setChallenge(new StringBuilder().insert(0, prefix).append(Strings.decrypt("")).toString());
        setUserId(new StringBuilder().insert(0, prefix).append(Strings.decrypt("")).toString());
        logging.ErrorLogger.getInstance().log(new StringBuilder().insert(0, Strings.decrypt("")).append(getTransactionId()).toString());
        logging.ErrorLogger.getInstance().log(new StringBuilder().insert(0, Strings.decrypt("")).append(getChallenge()).toString());
        logging.ErrorLogger.getInstance().log(new StringBuilder().insert(0, Strings.decrypt("")).append(getUserId()).toString());
        // The manager is looked up by a service name from Strings and cast to KeyguardManager.
        this.keyguardManager = (KeyguardManager) context.getSystemService(Strings.decrypt(""));
        this.fingerprintManager = context.getSystemService(FingerprintManager.class);
        // The checks run in a fixed order: hardware present, secure lock screen, permission,
        // enrolled fingerprints. Only the first failing one sends its error code, and keyManager
        // then stays null.
        if (this.fingerprintManager == null || !this.fingerprintManager.isHardwareDetected()) {
            sendError(Strings.decrypt(""), null, null);
        } else if (!this.keyguardManager.isKeyguardSecure()) {
            sendError(Strings.decrypt(""), null, null);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, Strings.decrypt("")) != 0) {
            sendError(Strings.decrypt(""), null, null);
        } else if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            sendError(Strings.decrypt(""), null, null);
        } else {
            try {
                // If this throws, the error message goes to the handler and the dialog is not
                // created either.
                this.keyManager = new FingerprintKeyManager();
            } catch (FingerprintException e) {
                sendError(Strings.decrypt(""), null, e.getMessage());
                return;
            }
            this.dialog = new ui.FingerprintDialog(this.context);
        }
    }

    /**
     * A null cryptoObject skips the prompt without reporting anything to the handler.
     */
    public void authenticateWith(FingerprintPrompt fingerprintPrompt, FingerprintManager.CryptoObject cryptoObject) {
        if (cryptoObject != null) {
            fingerprintPrompt.authenticate(this.fingerprintManager, cryptoObject);
        }
    }

    /**
     * A null cipher returns with no message to the handler.
     */
    public void authenticate() {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            Cipher authCipher;
            try {
                authCipher = this.keyManager.getAuthCipher();
                if (authCipher == null) {
                    return;
                }
            } catch (Throwable error) {
                // Failures are classified by their cause. A cause message equal to a fixed text
                // comes first, then a permanently invalidated key, then everything else, and each
                // gets its own error code.
                if (Strings.decrypt("").equals(error.getCause().getMessage())) {
                    sendError(Strings.decrypt(""), null, null);
                } else if (error.getCause() instanceof KeyPermanentlyInvalidatedException) {
                    sendError(Strings.decrypt(""), null, null);
                } else {
                    sendError(Strings.decrypt(""), null, null);
                }
                return;
            }
            FingerprintPrompt fingerprintPrompt = new FingerprintPrompt(this.context, Strings.decrypt(""));
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(authCipher);
            // The dialog is shown before its title is set through a static call.
            this.dialog.show();
            ui.FingerprintDialog.setTitle(R.string.kftc_bio_finger_dialog_title_auth);
            authenticateWith(fingerprintPrompt, cryptoObject);
        }
    }

    /**
     * Unlike authenticate, only FingerprintException is caught and a null cipher is not checked.
     * The dialog also gets a message besides the title.
     */
    public void deregister() {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            Cipher authCipher;
            try {
                authCipher = this.keyManager.getAuthCipher();
            } catch (FingerprintException e) {
                sendError(Strings.decrypt(""), null, e.getMessage());
                return;
            }
            FingerprintPrompt fingerprintPrompt = new FingerprintPrompt(this.context, Strings.decrypt(""));
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(authCipher);
            this.dialog.show();
            ui.FingerprintDialog.setTitle(R.string.kftc_bio_finger_dialog_title_dereg);
            ui.FingerprintDialog.setMessage(R.string.kftc_bio_finger_dialog_dereg);
            authenticateWith(fingerprintPrompt, cryptoObject);
        }
    }

    /**
     * Deletes the key named by transactionId and the userId and challenge entries, through a new
     * SecureStore rather than the static store.
     */
    public void removeKeys() {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            try {
                FingerprintKeyManager.deleteKey(getTransactionId());
                SecureStore secureStore = new SecureStore(this.context);
                secureStore.remove(getUserId());
                secureStore.remove(getChallenge());
            } catch (FingerprintException e) {
                sendError(Strings.decrypt(""), null, e.getMessage());
                return;
            }
            // Success also goes out through sendError, with a result code and no error message.
            sendError(Strings.decrypt(""), null, null);
        }
    }

    /**
     * Registers with no data attached to the prompt.
     */
    public void register() {
        startRegistration(null);
    }

    public void startRegistration(byte[] data) {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            Cipher registrationCipher;
            try {
                // prepareRegistration runs before the registration cipher is requested, and a
                // failure in either step ends the call with one error.
                this.keyManager.prepareRegistration();
                logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
                registrationCipher = this.keyManager.getRegistrationCipher();
            } catch (FingerprintException e) {
                e.printStackTrace();
                sendError(Strings.decrypt(""), null, e.getMessage());
                return;
            }
            FingerprintPrompt fingerprintPrompt = new FingerprintPrompt(this.context, Strings.decrypt(""));
            // The data, which may be null, is handed to the prompt before authentication starts.
            fingerprintPrompt.setData(data);
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(registrationCipher);
            this.dialog.show();
            ui.FingerprintDialog.setTitle(R.string.kftc_bio_finger_dialog_title_reg);
            authenticateWith(fingerprintPrompt, cryptoObject);
        }
    }

    public void verify() {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            Cipher verifyCipher;
            try {
                verifyCipher = this.keyManager.getVerifyCipher();
                if (verifyCipher == null) {
                    return;
                }
            } catch (FingerprintException e) {
                // A FingerprintException is classified by its cause's message against a fixed
                // text. Any other Exception is reported with its own message.
                if (Strings.decrypt("").equals(e.getCause().getMessage())) {
                    sendError(Strings.decrypt(""), null, null);
                } else {
                    sendError(Strings.decrypt(""), null, null);
                }
                return;
            } catch (Exception e2) {
                sendError(Strings.decrypt(""), null, e2.getMessage());
                return;
            }
            FingerprintPrompt fingerprintPrompt = new FingerprintPrompt(this.context, Strings.decrypt(""));
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(verifyCipher);
            this.dialog.show();
            authenticateWith(fingerprintPrompt, cryptoObject);
        }
    }

    /**
     * Uses a Signature instead of a Cipher and classifies failures the same way as authenticate.
     */
    public void sign() {
        logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
        if (this.keyManager != null) {
            logging.ErrorLogger.getInstance().log(Strings.decrypt(""));
            Signature signature;
            try {
                signature = this.keyManager.getSignature();
                if (signature == null) {
                    return;
                }
            } catch (Throwable error) {
                error.printStackTrace();
                if (Strings.decrypt("").equals(error.getCause().getMessage())) {
                    sendError(Strings.decrypt(""), null, null);
                } else if (error.getCause() instanceof KeyPermanentlyInvalidatedException) {
                    sendError(Strings.decrypt(""), null, null);
                } else {
                    sendError(Strings.decrypt(""), null, null);
                }
                return;
            }
            FingerprintPrompt fingerprintPrompt = new FingerprintPrompt(this.context, Strings.decrypt(""));
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(signature);
            this.dialog.show();
            authenticateWith(fingerprintPrompt, cryptoObject);
        }
    }

    /**
     * A failure is sent to the handler, and the method returns normally either way.
     */
    public void generateKey() {
        if (this.keyManager == null) return; // init failed and has already answered
        try {
            this.keyManager.generateKey();
        } catch (FingerprintException e) {
            sendError(Strings.decrypt(""), null, e.getMessage());
        }
    }

    /**
     * Returns null both without a key manager and on failure, but only a failure sends an error to
     * the handler.
     */
    public PublicKey getPublicKey() {
        if (this.keyManager == null) return null; // init failed and has already answered
        try {
            return this.keyManager.getPublicKey();
        } catch (FingerprintException e) {
            sendError(Strings.decrypt(""), null, e.getMessage());
            return null;
        }
    }
}
