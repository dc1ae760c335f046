/*
 * Runs one request at a time through shared static state. A new request replaces the listener of
 * any pending one. begin records the listener and the validated request. factor gets the secret or
 * signature from the PIN bundle, the pattern screen or the fingerprint screen. The chosen
 * operation then passes its data to connect, whose MsgProcessConnect callback starts the reg, auth
 * or revoke message. Every path ends in completeListener, directly or through sendErrorCode. post
 * moves MsgProcess callbacks onto the main looper, and run turns any thrown exception into the
 * error code of that step.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the bio-open SDK (JsBridge): phone info, and register / authenticate / deregister a
 * factor (116 PIN, 121 pattern, 100 fingerprint) against the auth server.
 * <p>
 * Each request: the factor gives a secret (PIN bytes, the pattern's codes) or a key store signature
 * (fingerprint); the user key pair is RSA, its private key kept ARIA-encrypted under sha256(secret +
 * random value) in the key files; handshake (MsgProcessConnect), then MsgProcessReg / Auth / Revoke;
 * the DB row (site, service, technique, eNIDCN, error count) follows the outcome. A wrong secret fails
 * to open the private key: -4301 and the row's error count grows. Steps run on the main thread; the
 * MsgProcess callbacks come from their background threads and are posted back.
 */
public class KFTCBioOpenManager implements KFTCBioOpenConst {
    private static KFTCBioOpenManager instance;
    private static final MsgController msgController = new MsgController();
    private static String sessionId;
    /**
     * Listener of the open request. completeListener clears it, so it is non-null only until the
     * request is answered.
     */
    private static OnCompleteListener listener;
    /**
     * The request is set only after begin has validated it. sendErrorCode reads its row to report
     * the fail count. It is null for getOpenPhoneInfo, after a failed validation and after
     * completion.
     */
    private static Bundle request;

    private Context context;

    /**
     * Continuation fed by factor. PIN and pattern pass their secret with a null signature.
     * Fingerprint passes a null secret and the signature from the finger screen.
     */
    private interface Factor {
        void got(byte[] secret, Signature signature) throws Exception;
    }

    private KFTCBioOpenManager(Context context) {
        this.context = context;
    }

    public static synchronized KFTCBioOpenManager getInstance(Context context) {
        if (instance == null) instance = new KFTCBioOpenManager(context.getApplicationContext());
        // The stored context is always the application context, so an Activity passed in is not
        // retained by the singleton.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static MsgController getMsgController() {
        return msgController;
    }

    /** Ends the pending request with an error code; the bundle carries the row's error count. */
    public static void sendErrorCode(Context context, int code) {
        Bundle b = new Bundle();
        // With no validated request (bad parameters, getOpenPhoneInfo), the bundle carries no fail
        // count.
        if (request != null) {
            int[] row = findRow(context, request);
            // row[1] is the ERR_CNT column. With no registration the count is reported as "0".
            b.putString(DATA_KEY_AUTH_FAIL_COUNT, Integer.toString(row == null ? 0 : row[1]));
        }
        completeListener(Integer.toString(code), b);
    }

    /** Ends the pending request; later answers for the same request are dropped. */
    public static void completeListener(String resCode, Bundle resData) {
        // Listener and request are cleared before the callback. A duplicate completion then finds
        // null and does nothing. A new request started from inside onComplete is not wiped
        // afterwards.
        OnCompleteListener l = listener;
        listener = null;
        request = null;
        // Any pattern or finger screen still open is closed, whatever the outcome.
        KFTCBioOpenPatternActivity.finishActivity();
        KFTCBioOpenFingerActivity.finishActivity();
        if (l != null) l.onComplete(resCode, resData == null ? new Bundle() : resData);
    }

    public void getOpenPhoneInfo(Bundle req, OnCompleteListener l) {
        listener = l;
        request = null;
        KFTCBioOpenDBManager db = new KFTCBioOpenDBManager(context).open();
        // Each cursor row becomes {authTechCode, errCount} in the in-use list.
        try (Cursor c = db.getColumn(req.getString(DATA_KEY_SITE_CODE), req.getString(DATA_KEY_SVC_CODE), null, null, null)) {
            JSONArray inUse = new JSONArray();
            while (c.moveToNext()) {
                inUse.put(new JSONObject()
                        .put("authTechCode", c.getString(c.getColumnIndexOrThrow(KFTCBioOpenDataBases.COL_AUTHTECHCODE)))
                        .put("errCount", c.getString(c.getColumnIndexOrThrow(KFTCBioOpenDataBases.COL_ERRCNT))));
            }
            Bundle b = new Bundle();
            b.putStringArray(DATA_KEY_AUTH_TECH_LIST, KFTCBioOpenDeviceInfo.getAuthTechList(context));
            b.putString(DATA_KEY_AUTH_TECH_LIST_IN_USE, inUse.toString());
            b.putString(DATA_KEY_DEVICE_ID, KFTCBioOpenDeviceInfo.getDeviceId(context));
            completeListener(RES_CODE_SUCCESS, b);
        } catch (Exception e) {
            sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_DB_READ_FAIL);
        } finally {
            // The cursor is closed by try-with-resources before this runs, so the database is
            // closed last.
            db.close();
        }
    }

    public void reqBioOpenReg(final Bundle req, OnCompleteListener l) {
        if (!begin(req, l)) return;
        // The domain "site_svc_tech" names the key files written after the server accepts the
        // registration.
        final String dom = domain(req);
        factor(req, BIZ_REG, (secret, signature) -> {
            final Bundle data = new Bundle(req);
            final KeyPair kp;
            // PIN and pattern make a new 2048-bit RSA pair here and send its public key as hex.
            // Fingerprint uses the public key of the finger screen's key store key, and no key
            // files are written.
            if (secret != null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                kp = g.generateKeyPair();
                data.putString(DATA_KEY_PUBKEY, KFTCBioOpenUtil.hexEncode(kp.getPublic().getEncoded()));
            } else {
                kp = null;
                data.putString(DATA_KEY_PUBKEY, KFTCBioOpenFingerActivity.getPubkey());
            }
            // A missing fingerprint public key throws here, and run reports it as
            // ERROR_OPEN_CRYPT_SIGN_FAIL.
            if (data.getString(DATA_KEY_PUBKEY) == null) throw new KFTCBioOpenExceptionCrypto("no public key");
            data.putString(DATA_KEY_REG_TOKEN, KFTCBioOpenCrypto.generateRegToken());
            connect(data, () -> new MsgProcessReg(context, post(() -> {
                if (kp != null) {
                    // A fresh 16-byte random value salts the key derivation. It is stored beside
                    // the key so later requests can rebuild the same AES key from the secret
                    // alone.
                    byte[] random = KFTCBioOpenCrypto.generateRandomByte(16);
                    byte[][] k = secretKey(secret, random);
                    KFTCBioOpenDBManager.writeRsaKeyPair(context, dom, kp.getPublic().getEncoded(),
                            KFTCBioOpenCrypto.ariaEnc(k[0], k[1], kp.getPrivate().getEncoded()));
                    KFTCBioOpenDBManager.writeRandoemValue(context, dom, random);
                }
                KFTCBioOpenDBManager db = new KFTCBioOpenDBManager(context).open();
                // The existing row is deleted before the insert, so a re-registration replaces the
                // row instead of adding a second one.
                db.deleteColumn(req.getString(DATA_KEY_SITE_CODE), req.getString(DATA_KEY_SVC_CODE), req.getString(DATA_KEY_AUTH_TECH_CODE));
                db.insertColumn(req.getString(DATA_KEY_SITE_CODE), req.getString(DATA_KEY_SVC_CODE),
                        req.getString(DATA_KEY_AUTH_TECH_CODE), req.getString(DATA_KEY_REG_WAY_CODE), data.getString("eNIDCN"));
                db.close();
                Bundle b = new Bundle();
                b.putString(DATA_KEY_REG_TOKEN, data.getString(DATA_KEY_REG_TOKEN));
                b.putString(DATA_KEY_USER_PUBKEY, data.getString(DATA_KEY_PUBKEY));
                completeListener(RES_CODE_SUCCESS, b);
            }, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_DB_WRITE_FAIL)).execute(data));
        });
    }

    public void reqBioOpenAuth(final Bundle req, OnCompleteListener l) {
        // registered is checked only after begin succeeds. Each of them sends its own error code.
        if (!begin(req, l) || !registered(req)) return;
        factor(req, BIZ_AUTH, (secret, signature) -> {
            Bundle data = signedData(req, secret, signature);
            // A null result means signedData has already counted the failure and answered the
            // listener.
            if (data == null) return;
            connect(data, () -> new MsgProcessAuth(context, post(() -> {
                // A successful authentication resets the row's error count.
                setErrCount(req, 0);
                Bundle b = new Bundle();
                b.putString(DATA_KEY_AUTH_TOKEN, data.getString(DATA_KEY_AUTH_TOKEN));
                b.putString(DATA_KEY_USER_SIGN_DATA, data.getString(DATA_KEY_USER_SIGN_DATA));
                b.putString(DATA_KEY_AUTH_FAIL_COUNT, "0");
                completeListener(RES_CODE_SUCCESS, b);
            }, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_DB_WRITE_FAIL)).execute(data));
        });
    }

    public void reqBioOpenDeReg(final Bundle req, OnCompleteListener l) {
        if (!begin(req, l) || !registered(req)) return;
        // A forced deregistration skips the factor and the server. It removes only local data and
        // returns a null dereg token.
        if ("Y".equals(req.getString(DATA_KEY_FORCE))) {
            removeLocal(req, null);
            return;
        }
        factor(req, BIZ_DEREG, (secret, signature) -> {
            if (secret == null) {
                removeLocal(req, null); // fingerprint: the screen has removed the key store key
                return;
            }
            // The secret path never uses a signature, so none is passed.
            Bundle data = signedData(req, secret, null);
            if (data == null) return;
            // The local row and key files are removed only when the revoke exchange calls back.
            // Its auth token becomes the dereg token.
            connect(data, () -> new MsgProcessRevoke(context, post(() -> removeLocal(req, data.getString(DATA_KEY_AUTH_TOKEN)),
                    KFTCBioOpenErrorCode.ERROR_OPEN_DATA_DB_DELETE_FAIL)).execute(data));
        });
    }

    // ---- steps ----

    private boolean begin(Bundle req, OnCompleteListener l) {
        // The listener is set before validation, so even a parameter error reaches the caller.
        listener = l;
        request = null;
        String tech = req == null ? null : req.getString(DATA_KEY_AUTH_TECH_CODE);
        if (tech == null || req.getString(DATA_KEY_SITE_CODE) == null || req.getString(DATA_KEY_SVC_CODE) == null) {
            sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_INVALID_PARAMETER);
            return false;
        }
        // Only the three technique codes are accepted. Any other code ends the request before a
        // screen opens.
        if (!AUTH_TECH_PIN.equals(tech) && !AUTH_TECH_PATTERN.equals(tech) && !AUTH_TECH_FINGER.equals(tech)) {
            sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_INVALID_AUTH_TECH_CODE);
            return false;
        }
        request = req;
        return true;
    }

    private boolean registered(Bundle req) {
        if (findRow(context, req) != null) return true;
        sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_USER_NOT_REGISTERED);
        return false;
    }

    /** Asks the technique's factor, then runs next with it; factor failures end the request. */
    private void factor(Bundle req, String biz, Factor next) {
        String tech = req.getString(DATA_KEY_AUTH_TECH_CODE);
        // Results from the pattern and finger screens arrive here on the main looper.
        Handler h = new Handler(Looper.getMainLooper(), msg -> {
            Bundle b = msg.getData();
            if (AUTH_TECH_FINGER.equals(tech)) {
                KFTCBioOpenFingerActivity.finishActivity();
                // A fingerprint result with no signature fails reg and auth. Deregistration
                // accepts it and continues with (null, null).
                if (msg.obj == null && !BIZ_DEREG.equals(biz)) {
                    sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_BIO_AUTH_FAIL);
                    return true;
                }
                run(() -> next.got(null, msg.obj instanceof Signature ? (Signature) msg.obj : null), KFTCBioOpenErrorCode.ERROR_OPEN_CRYPT_SIGN_FAIL);
            } else if ("000".equals(b.getString("resultCode"))) {
                run(() -> next.got(b.getByteArray("resultData"), null), KFTCBioOpenErrorCode.ERROR_OPEN_CRYPT_SIGN_FAIL);
            } else {
                // String.valueOf turns a missing resultCode into "null" rather than throwing.
                sendErrorCode(context, KFTCBioOpenErrorCode.convertFingerError(String.valueOf(b.getString("resultCode"))));
            }
            return true;
        });
        // The PIN needs no screen, so next runs at once on the calling thread.
        if (AUTH_TECH_PIN.equals(tech)) {
            byte[] pin = req.getByteArray(DATA_KEY_PIN);
            // A null or empty PIN is a parameter error, so a blank secret never reaches key
            // derivation.
            if (pin == null || pin.length == 0) {
                sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_INVALID_PARAMETER);
                return;
            }
            run(() -> next.got(pin, null), KFTCBioOpenErrorCode.ERROR_OPEN_CRYPT_SIGN_FAIL);
        } else if (AUTH_TECH_PATTERN.equals(tech)) {
            KFTCBioOpenPatternActivity.setReqData(req);
            KFTCBioOpenPatternActivity.setOpenActivityHandler(h);
            // Any biz other than reg or auth opens the screen in deregistration mode.
            if (BIZ_REG.equals(biz)) KFTCBioOpenPatternActivity.patternReg(context);
            else if (BIZ_AUTH.equals(biz)) KFTCBioOpenPatternActivity.patternAuth(context);
            else KFTCBioOpenPatternActivity.patternDeReg(context);
        } else {
            KFTCBioOpenFingerActivity.setOpenActivityHandler(h);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application context, not
            // an Activity.
            context.startActivity(new Intent(context, KFTCBioOpenFingerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(DATA_KEY_BIZ_CODE, biz)
                    .putExtra(DATA_KEY_REQ_BUNDLE, req));
        }
    }

    /**
     * The request with a fresh auth token and the user's signature over it (key file opened with
     * the secret, or the fingerprint's key store signature); null when the secret is wrong.
     */
    private Bundle signedData(Bundle req, byte[] secret, Signature signature) throws Exception {
        Bundle data = new Bundle(req);
        // A fresh token per request is the value the user signs and the server receives as the
        // auth token.
        String token = KFTCBioOpenCrypto.generateRegToken();
        data.putString(DATA_KEY_AUTH_TOKEN, token);
        if (secret == null) {
            data.putString(DATA_KEY_PUBKEY, KFTCBioOpenFingerActivity.getPubkey());
            data.putString(DATA_KEY_USER_SIGN_DATA, KFTCBioOpenCrypto.setReductionSignData(signature, token));
            return data;
        }
        String dom = domain(req);
        byte[] pub = KFTCBioOpenDBManager.readRsaPublicKey(context, dom);
        // The AES key is rebuilt from the secret and the stored random value. A null random value
        // throws in secretKey, and run reports that as a sign failure.
        byte[][] k = secretKey(secret, KFTCBioOpenDBManager.readRandomValue(context, dom));
        String priv;
        try {
            byte[] der = KFTCBioOpenCrypto.ariaDec(k[0], k[1], KFTCBioOpenDBManager.readRsaPrivateKey(context, dom));
            // A wrong secret either breaks the padding in ariaDec or yields bytes that are not
            // PKCS#8. Parsing catches the second case so both end in the catch below.
            KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            priv = KFTCBioOpenUtil.hexEncode(der);
        } catch (Exception wrongSecret) {
            int[] row = findRow(context, req);
            // The row exists because registered was checked first. For example, ERR_CNT 2 becomes
            // 3 after one more wrong PIN.
            setErrCount(req, row[1] + 1);
            sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_BIO_AUTH_FAIL);
            return null;
        }
        data.putString(DATA_KEY_PUBKEY, KFTCBioOpenUtil.hexEncode(pub));
        data.putString(DATA_KEY_USER_SIGN_DATA, KFTCBioOpenCrypto.setReductionSignData(priv, token));
        return data;
    }

    /** Handshake, then next (on the main thread) with nonceC/nonceS in data. */
    private void connect(Bundle data, ThrowingRunnable next) throws Exception {
        data.putString(DATA_KEY_DEVICE_ID, KFTCBioOpenDeviceInfo.getDeviceId(context));
        // A new client nonce is made for every handshake.
        data.putString("nonceC", KFTCBioOpenCrypto.generateNonceC());
        // Auth type "2" is used only when the caller did not set one.
        if (data.getString(DATA_KEY_AUTH_TYPE) == null) data.putString(DATA_KEY_AUTH_TYPE, "2");
        // If the continuation throws, the error is reported as ERROR_OPEN_UNKNOWN, not as the
        // later message's code.
        new MsgProcessConnect(context, post(next, KFTCBioOpenErrorCode.ERROR_OPEN_UNKNOWN)).execute(data);
    }

    private void removeLocal(Bundle req, String deregToken) {
        KFTCBioOpenDBManager db = new KFTCBioOpenDBManager(context).open();
        boolean deleted = db.deleteColumn(req.getString(DATA_KEY_SITE_CODE), req.getString(DATA_KEY_SVC_CODE), req.getString(DATA_KEY_AUTH_TECH_CODE));
        db.close();
        // If the row cannot be deleted, the key files are left in place and the request fails.
        if (!deleted) {
            sendErrorCode(context, KFTCBioOpenErrorCode.ERROR_OPEN_DATA_DB_DELETE_FAIL);
            return;
        }
        KFTCBioOpenDBManager.delRsaKey(context, domain(req));
        KFTCBioOpenDBManager.delRandeomValue(context, domain(req));
        Bundle b = new Bundle();
        // The dereg token is null for forced and fingerprint deregistration.
        b.putString(DATA_KEY_DEREG_TOKEN, deregToken);
        b.putString(DATA_KEY_AUTH_FAIL_COUNT, "0");
        b.putString(DATA_KEY_VERSION, SDK_VERSION);
        completeListener(RES_CODE_SUCCESS, b);
    }

    // ---- helpers ----

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    private void run(ThrowingRunnable r, int errorCode) {
        try {
            r.run();
        } catch (Exception e) {
            // Only Exceptions are caught. The failure is logged, then the request ends with
            // errorCode.
            KFTCBioOpenDebug.print("[KFTCBioOpenManager] Error : " + e);
            sendErrorCode(context, errorCode);
        }
    }

    /** A MsgProcess callback that continues on the main thread. */
    private Handler.Callback post(ThrowingRunnable next, int errorCode) {
        return msg -> {
            // The message is not read. Whatever the MsgProcess sends, next runs on the main looper
            // with its exceptions mapped to errorCode.
            new Handler(Looper.getMainLooper()).post(() -> run(next, errorCode));
            return true;
        };
    }

    private static String domain(Bundle req) {
        // For example, site "001", service "01" and tech "116" give "001_01_116". A missing value
        // appears as "null".
        return req.getString(DATA_KEY_SITE_CODE) + "_" + req.getString(DATA_KEY_SVC_CODE) + "_" + req.getString(DATA_KEY_AUTH_TECH_CODE);
    }

    /** {key, iv} = sha256(secret + random): IV bytes 0-15, key bytes 16-31. */
    private static byte[][] secretKey(byte[] secret, byte[] random) throws KFTCBioOpenException {
        // For example, a 4-byte PIN and 16 random bytes hash as 20 bytes. The result is returned
        // as {key, iv} to match the ariaEnc and ariaDec argument order.
        byte[] in = new byte[secret.length + random.length];
        System.arraycopy(secret, 0, in, 0, secret.length);
        System.arraycopy(random, 0, in, secret.length, random.length);
        byte[] h = KFTCBioOpenCrypto.sha256(in);
        byte[] iv = new byte[16], key = new byte[16];
        System.arraycopy(h, 0, iv, 0, 16);
        System.arraycopy(h, 16, key, 0, 16);
        return new byte[][] {key, iv};
    }

    /** {_id, ERR_CNT} of the request's registration, or null. */
    private static int[] findRow(Context context, Bundle req) {
        KFTCBioOpenDBManager db = new KFTCBioOpenDBManager(context).open();
        try (Cursor c = db.getColumn(req.getString(DATA_KEY_SITE_CODE), req.getString(DATA_KEY_SVC_CODE), req.getString(DATA_KEY_AUTH_TECH_CODE), null, null)) {
            // Only the first matching row is used.
            if (!c.moveToFirst()) return null;
            return new int[] {c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)), c.getInt(c.getColumnIndexOrThrow(KFTCBioOpenDataBases.COL_ERRCNT))};
        } finally {
            db.close();
        }
    }

    private void setErrCount(Bundle req, int count) {
        int[] row = findRow(context, req);
        // Without a registration row there is nothing to update.
        if (row == null) return;
        KFTCBioOpenDBManager db = new KFTCBioOpenDBManager(context).open();
        db.updateErrCnt(row[0], count);
        db.close();
    }
}
