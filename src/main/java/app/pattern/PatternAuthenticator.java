/*
 * Authenticates a drawn pattern and returns a result byte array, following one of two stored
 * layouts chosen by authType. For "dotp", and for other types when no key exists under keyAlias
 * and the name unmasked from the pattern, it derives a key from the pattern data and strips two
 * encryption layers off stored hex preferences. It then compares the drawn value and wraps the
 * recovered random value. For other types where that existing key is present, it returns the
 * decrypted stored token. injectServices must run before run; with deleteKeyOnFailure set,
 * failures inside the guarded blocks remove stored keys.
 */
package app.pattern;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import keystore.KeyStoreService;
import app.pattern3.DebugLog;
import cryptoerror.CipherException;
import patternerror.KeyMissingException;
import patternerror.PatternMismatchException;
import keys.KeyUtil;
import config.CryptoConfig;
import cipher.CipherUtil;
import task.Task;
import task.TaskCallback;
import errors.AuthException;
import errors.ServiceException;
import common.CharsetConfig;
import logging.ErrorLogger;
import codec.HexUtil;

public class PatternAuthenticator extends Task<byte[]>{
    /**
     * 의존성 서비스 객체
     */
    private KeyStoreService keyStore;

    private String authType;
    /**
     * 패턴 암/복호화 알고리즘 키 alias
     */
    private String keyAlias;
    /**
     * 패턴 암/복호화 알고리즘 키 기반 alias
     */
    private String baseAlias;

    private String accountId;
    /**
     * 패턴 해시값
     */
    private byte[] patternHash;
    /**
     * 사용자가 그린 패턴값
     */
    private byte[] userDrawValue;
    /**
     * 인증 실패 시 키 제거 여부
     */
    private boolean deleteKeyOnFailure = false;
    /**
     * 안드로이드 context
     */
    private Context context;

    /**
     * 생성자
     */
    public PatternAuthenticator(Context context, String authType, String accountId, String alias, byte[] pattern, byte[] userDrawValue,
            boolean deleteKeyOnFailure, TaskCallback<byte[]> callback){
        super(callback);
        this.context = context;
        this.authType = authType;
        // Example: accountId "u1", alias "main" and authType "fido" give keyAlias "u1_main" and
        // baseAlias "fido_u1_main"; preference names append a suffix with no separator, e.g.
        // "fido_u1_mainpatternFidoToken".
        this.keyAlias = accountId + "_" + alias;
        this.baseAlias = authType + "_" + accountId + "_" + alias;
        this.accountId = accountId;

        // The arrays are copied so later changes by the caller don't affect the comparison, and so
        // clear can zero these copies; a null array fails here with NullPointerException.
        this.patternHash = new byte[pattern.length];
        System.arraycopy(pattern, 0, this.patternHash, 0, pattern.length);

        this.userDrawValue = new byte[userDrawValue.length];
        System.arraycopy(userDrawValue, 0, this.userDrawValue, 0, userDrawValue.length);

        this.deleteKeyOnFailure = deleteKeyOnFailure;
    }

    @Override
    public void injectServices(HashMap services){
        this.keyStore = (KeyStoreService) services.get("KeyStoreService");
    }

    /**
     * Zeroes both pattern copies in place, drops every other reference, then lets the base class
     * clear its own state.
     */
    @Override
    protected void clear(){
        this.keyStore = null;
        this.baseAlias = null;
        this.accountId = null;

        if(this.patternHash != null){
            Arrays.fill(this.patternHash, (byte) 0);
        }
        if(this.userDrawValue != null){
            Arrays.fill(this.userDrawValue, (byte) 0);
        }
        context = null;
        authType = null;
        keyAlias = null;
        super.clear();
    }

    @Override
    protected byte[] run() throws
            KeyMissingException, PatternMismatchException,
            CipherException, AuthException, ServiceException {
        /**
         * 패턴값 복사해서 전달
         */
        byte[][] raws = new byte[2][];
        // raws gets separate copies of both arrays, so whatever KeyUtil does with raws leaves the
        // fields, which are compared later, unchanged.
        raws[0] = new byte[patternHash.length];
        raws[1] = new byte[userDrawValue.length];
        System.arraycopy(patternHash, 0, raws[0], 0, patternHash.length);
        System.arraycopy(userDrawValue, 0, raws[1], 0, userDrawValue.length);

        // "dotp".equals(...) also accepts a null authType, which then takes the else branch.
        if("dotp".equals(authType)){/** DOTP일 경우 */
            String keyAlias = this.baseAlias + "_dotpKey";
            // A missing dotpKey throws KeyMissingException from outside the try, so no deletion
            // happens on this path.
            if(!keyStore.containsKey(this.baseAlias, "dotpKey")){
                throw new KeyMissingException("패턴 암호화키(alias=" + keyAlias + ") 미존재");
            }
            // The pattern-derived key is the inner layer and the store key is the outer one,
            // matching what PatternRegisterTask wrote under these preference names.
            byte[] key = KeyUtil.deriveKey(raws);
            SecretKeySpec dvckey = new SecretKeySpec(key, CryptoConfig.algorithm());
            SecretKey cipherKey = keyStore.getKey(this.baseAlias, "dotpKey");
            String dpvcName = this.baseAlias + "patternDotpDvcToken";
            String dpvc = keyStore.getPreference(dpvcName);
            byte[] dvcToken = HexUtil.decode(dpvc);

            DebugLog.log("[getPreference: " + this.baseAlias + "patternDotpDvcToken]");
            try{
                // The store key removes the outer layer first, then the pattern-derived key
                // removes the inner one; a CipherException from either layer is handled below as a
                // mismatch.
                byte[] randomValueByte = CipherUtil.decrypt(dvckey, CipherUtil.decrypt(cipherKey, dvcToken));
                String randomValue = new String(randomValueByte, CharsetConfig.charset());

                String patternValueName = this.baseAlias + "patternDotpToken";
                String pattern = keyStore.getPreference(patternValueName);
                byte[] patternValueByte = HexUtil.decode(pattern);

                DebugLog.log("[getPreference: " + this.baseAlias + "patternDotpToken]");

                byte[] userDrawValue = CipherUtil.decrypt(dvckey, CipherUtil.decrypt(cipherKey, patternValueByte));

                // Arrays.equals compares byte by byte and is also false when the lengths differ.
                if(!Arrays.equals(this.userDrawValue, userDrawValue)){
                    throw new PatternMismatchException("패턴 불일치");
                }

                // The result combines the random value recovered from the device token with the
                // drawn value.
                return KeyUtil.wrapResult(context, randomValue, this.userDrawValue);
            }catch(CipherException e){
                if(this.deleteKeyOnFailure){
                    this.keyStore.remove(this.baseAlias);
                }
                throw new PatternMismatchException("패턴 불일치");
            }catch(UnsupportedEncodingException e){
                if(this.deleteKeyOnFailure){
                    this.keyStore.remove(this.baseAlias);
                }
                ErrorLogger.getInstance().report("패턴 인증중 오류 발생", e);
                throw new ServiceException("알고리즘 미지원 - " + e.getMessage());
            }catch(Exception e){
                if(this.deleteKeyOnFailure){
                    this.keyStore.remove(this.baseAlias);
                }
                throw e;
            }
        }else{
            // Declared outside the try so the catch clauses can choose what to delete: keyAlias if
            // the existing key was found, otherwise baseAlias, including when the failure happened
            // before the lookup.
            boolean keyIsPresent = false;
            try{
                // The key name under keyAlias is unmasked from the pattern data itself, so a
                // different pattern yields a different name and the lookup misses.
                String unmaskKeyAlias = new String(KeyUtil.unmask(raws), CharsetConfig.charset());
                keyIsPresent = keyStore.containsKey(this.keyAlias, unmaskKeyAlias);

                /** 기존 인증 알고리즘 키가 존재할 경우 */
                if(keyIsPresent){
                    DebugLog.log("[기존 인증 알고리즘 key 존재: " + this.keyAlias + "]");
                    SecretKey cipherKey = keyStore.getKey(this.keyAlias, unmaskKeyAlias);

                    String fpvcName = this.keyAlias + "patternFidoToken";
                    String fpvc = keyStore.getPreference(fpvcName);
                    byte[] fpToken = HexUtil.decode(fpvc);

                    // On this path the stored token is decrypted with the existing key and
                    // returned as is; the drawn value is not compared.
                    return CipherUtil.decrypt(cipherKey, fpToken);
                }else{
                    DebugLog.log("[기존 인증 알고리즘 key 존재하지 않음: " + this.keyAlias + "]");
                    String keyAlias = this.baseAlias + "_fidoKey";
                    // Unlike in the DOTP branch, this KeyMissingException is inside the outer try,
                    // so it reaches the catch below and can trigger deletion of baseAlias.
                    if(!keyStore.containsKey(this.baseAlias, "fidoKey")){
                        throw new KeyMissingException("패턴 암호화키(alias=" + keyAlias + ") 미존재");
                    }
                    byte[] key = KeyUtil.deriveKey(raws);
                    SecretKeySpec fidokey = new SecretKeySpec(key, CryptoConfig.algorithm());
                    SecretKey cipherKey = keyStore.getKey(this.baseAlias, "fidoKey");
                    String dpvcName = this.baseAlias + "patternFidoDvcToken";
                    String dpvc = keyStore.getPreference(dpvcName);
                    byte[] fidoToken = HexUtil.decode(dpvc);

                    DebugLog.log("[getPreference: " + this.baseAlias + "patternFidoDvcToken]");

                    try{
                        // Uses the same two-layer order as the DOTP branch, with the FIDO
                        // preference names written by PatternRegisterTask.
                        byte[] randomValueByte = CipherUtil.decrypt(fidokey, CipherUtil.decrypt(cipherKey, fidoToken));
                        String randomValue = new String(randomValueByte, CharsetConfig.charset());

                        String userIdentify = this.baseAlias + "patternFidoToken";
                        String user = keyStore.getPreference(userIdentify);
                        byte[] userByte = HexUtil.decode(user);

                        DebugLog.log("[getPreference: " + this.baseAlias + "patternFidoToken]");

                        byte[] userDrawValue = CipherUtil.decrypt(fidokey, CipherUtil.decrypt(cipherKey, userByte));

                        if(!Arrays.equals(this.userDrawValue, userDrawValue)){
                            throw new PatternMismatchException("패턴 불일치");
                        }

                        return KeyUtil.wrapResult(context, randomValue, this.userDrawValue);
                    }catch(CipherException e){
                        throw new PatternMismatchException("패턴 불일치");
                    }
                }

            }catch(UnsupportedEncodingException e){
                if(this.deleteKeyOnFailure){
                    this.keyStore.remove(keyIsPresent ? this.keyAlias : this.baseAlias);
                }
                ErrorLogger.getInstance().report("패턴 인증중 오류 발생", e);
                throw new ServiceException("알고리즘 미지원 - " + e.getMessage());
            }catch(Exception e){
                if(this.deleteKeyOnFailure){
                    this.keyStore.remove(keyIsPresent ? this.keyAlias : this.baseAlias);
                }
                throw e;
            }
        }
    }
}
