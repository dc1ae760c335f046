/*
 * Checks a drawn pattern against what PatternRegisterTask stored and marks the matched key as
 * used; failures surface only as exceptions, since every return yields true. For "dotp", and for
 * other types without a key under keyAlias and the unmasked name, it decrypts the stored pattern
 * token and compares it with the drawn value. For other types, the existence of that key is
 * enough. Nothing is deleted on failure, and the device token is not read.
 */
package app.pattern;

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

public class PatternVerifyTask extends Task<Boolean>{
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
    /**
     * 패턴 해시값
     */
    private byte[] patternHash;
    /**
     * 사용자가 그린 패턴값
     */
    private byte[] userDrawValue;

    /**
     * 생성자
     */
    public PatternVerifyTask(String authType, String alias, byte[] pattern, byte[] userDrawValue, TaskCallback<Boolean> callback){
        super(callback);
        this.authType = authType;
        this.keyAlias = alias;
        // baseAlias follows PatternRegisterTask's scheme of authType + "_" + alias, so both name
        // the same key and preferences.
        this.baseAlias = authType + "_" + alias;
        // Copies are taken so clear can zero them; a null array fails here with
        // NullPointerException.
        this.patternHash = new byte[pattern.length];
        System.arraycopy(pattern, 0, this.patternHash, 0, pattern.length);

        this.userDrawValue = new byte[userDrawValue.length];
        System.arraycopy(userDrawValue, 0, this.userDrawValue, 0, userDrawValue.length);
    }

    @Override
    public void injectServices(HashMap services){
        this.keyStore = (KeyStoreService) services.get("KeyStoreService");
    }

    @Override
    protected void clear(){
        this.keyStore = null;
        this.baseAlias = null;
        if(this.patternHash != null){
            Arrays.fill(this.patternHash, (byte) 0);
        }
        if(this.userDrawValue != null){
            Arrays.fill(this.userDrawValue, (byte) 0);
        }
        authType = null;
        keyAlias = null;
        super.clear();
    }

    @Override
    protected Boolean run() throws KeyMissingException, PatternMismatchException, AuthException, ServiceException{
        // raws gets separate copies, so whatever KeyUtil does with raws leaves the fields compared
        // later unchanged.
        byte[][] raws = new byte[2][];
        raws[0] = new byte[patternHash.length];
        raws[1] = new byte[userDrawValue.length];
        System.arraycopy(patternHash, 0, raws[0], 0, patternHash.length);
        System.arraycopy(userDrawValue, 0, raws[1], 0, userDrawValue.length);

        if("dotp".equals(authType)){/** DOTP일 경우 */
            String keyAlias = this.baseAlias + "_dotpKey";
            // A missing dotpKey under baseAlias is reported as KeyMissingException before any
            // decryption.
            if(!keyStore.containsKey(this.baseAlias, "dotpKey")){
                throw new KeyMissingException("패턴 암호화키(alias=" + keyAlias + ") 미존재");
            }
            byte[] key = KeyUtil.deriveKey(raws);
            SecretKeySpec dvckey = new SecretKeySpec(key, CryptoConfig.algorithm());

            try{
                SecretKey cipherKey = keyStore.getKey(this.baseAlias, "dotpKey");
                String patternValueName = this.baseAlias + "patternDotpToken";
                String pattern = keyStore.getPreference(patternValueName);
                byte[] patternValueByte = HexUtil.decode(pattern);
                // The store key removes the outer layer and the pattern-derived key the inner one,
                // reversing the registration order; a CipherException from either becomes a
                // PatternMismatchException.
                byte[] userDrawValue = CipherUtil.decrypt(dvckey, CipherUtil.decrypt(cipherKey, patternValueByte));
                if(!Arrays.equals(this.userDrawValue, userDrawValue)){
                    throw new PatternMismatchException("패턴 불일치");
                }
            }catch(CipherException e){
                throw new PatternMismatchException("패턴 불일치");
            }
            // Reached only after a successful comparison, so only a matching pattern marks dotpKey
            // as used.
            keyStore.markUsed(baseAlias, "dotpKey");
            return true;
        }else{
            try{
                String unmaskKeyAlias = new String(KeyUtil.unmask(raws), CharsetConfig.charset());
                // Here the pattern is checked only through the unmasked key name: if that key
                // exists, it is marked used and true is returned without any decryption.
                if(keyStore.containsKey(this.keyAlias, unmaskKeyAlias)){
                    DebugLog.log("[기존 인증 알고리즘 key 존재: " + this.keyAlias + "]");
                    keyStore.markUsed(keyAlias, unmaskKeyAlias);
                }else{
                    DebugLog.log("[기존 인증 알고리즘 key 존재하지 않음: " + this.keyAlias + "]");
                    String keyAlias = this.baseAlias + "_fidoKey";
                    // Falls back to the key set up by PatternRegisterTask's FIDO branch.
                    if(!keyStore.containsKey(this.baseAlias, "fidoKey")){
                        throw new KeyMissingException("패턴 암호화키(alias=" + keyAlias + ") 미존재");
                    }
                    byte[] key = KeyUtil.deriveKey(raws);
                    SecretKeySpec fidokey = new SecretKeySpec(key, CryptoConfig.algorithm());

                    try{
                        SecretKey cipherKey = keyStore.getKey(this.baseAlias, "fidoKey");
                        String user = this.baseAlias + "patternFidoToken";
                        String userIdentify = keyStore.getPreference(user);
                        byte[] userIdentifyByte = HexUtil.decode(userIdentify);
                        byte[] userDrawValue = CipherUtil.decrypt(fidokey, CipherUtil.decrypt(cipherKey, userIdentifyByte));
                        if(!Arrays.equals(this.userDrawValue, userDrawValue)){
                            throw new PatternMismatchException("패턴 불일치");
                        }
                        // markUsed comes after the comparison inside the try, so a mismatch leaves
                        // the key unmarked.
                        keyStore.markUsed(baseAlias, "fidoKey");
                    }catch(CipherException e){
                        throw new PatternMismatchException("패턴 불일치");
                    }
                }
            }catch(UnsupportedEncodingException e){
                ErrorLogger.getInstance().report("패턴 해지중 오류 발생", e);
                throw new ServiceException("알고리즘 미지원 - " + e.getMessage());
            }
        }
        // Both non-DOTP paths end here with true.
        return true;

    }
}
