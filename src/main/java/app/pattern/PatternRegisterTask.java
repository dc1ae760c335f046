/*
 * Registers a drawn pattern by generating an eight-digit random value and storing two hex
 * preferences under baseAlias. Each is encrypted first with a key derived from the pattern data,
 * then with a key-store key from createKey. The "dotp" type uses dotpKey and the DOTP preference
 * names. Any other type first removes an existing key under keyAlias and the unmasked name, then
 * uses fidoKey and the FIDO names. PatternAuthenticator and PatternVerifyTask read these entries
 * back in reverse layer order, and injectServices must be called before run.
 */
package app.pattern;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import keystore.KeyStoreService;
import app.pattern3.DebugLog;
import cryptoerror.CipherException;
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

public class PatternRegisterTask extends Task<byte[]> {
    /**
     * 의존성 서비스 객체
     */
    private KeyStoreService keyStore;

    /**
     * 패턴 암/복호화 인증타입
     */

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
     * 안드로이드 context
     */
    private Context context;

    /**
     * 생성자
     */
    public PatternRegisterTask(Context context, String authType, String alias, byte[] pattern, byte[] userDrawValue, TaskCallback<byte[]> callback){
        super(callback);
        this.context = context;
        this.authType = authType;
        this.keyAlias = alias;
        // No account id goes into these aliases: alias "main" with authType "dotp" gives baseAlias
        // "dotp_main", so the tokens are stored as "dotp_mainpatternDotpDvcToken" and
        // "dotp_mainpatternDotpToken".
        this.baseAlias = authType + "_" + alias;
        // The copies let clear zero this task's own arrays; a null array fails here with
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
        this.context = null;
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
    protected byte[] run() throws CipherException, AuthException, ServiceException{
        // raws gets separate copies, so whatever KeyUtil does with raws leaves the fields that are
        // encrypted later unchanged.
        byte[][] raws = new byte[2][];
        raws[0] = new byte[patternHash.length];
        raws[1] = new byte[userDrawValue.length];
        System.arraycopy(patternHash, 0, raws[0], 0, patternHash.length);
        System.arraycopy(userDrawValue, 0, raws[1], 0, userDrawValue.length);

        // Starts empty and is grown by the loop to exactly eight characters.
        String randomValue = "";

        if("dotp".equals(authType)){/** DOTP일 경우 */
            byte[] key = KeyUtil.deriveKey(raws);
            SecretKeySpec dvckey = new SecretKeySpec(key, CryptoConfig.algorithm());
            /* 0~3까지 랜덤 8개를 생성할 수 있는 난수 만들기 */
            Random r = new SecureRandom();
            // Appends eight digits, each 0 to 3 from SecureRandom, e.g. "30121023", which gives
            // 4^8 = 65536 possible values.
            for (int i = 0; i < 8; i++) {
                randomValue = randomValue + r.nextInt(4);
            }

            try{
                // The random value is encrypted with the pattern-derived key first and the store
                // key second, so a reader must decrypt in the opposite order.
                byte[] randomValueByte = CipherUtil.encrypt(dvckey, randomValue.getBytes(CharsetConfig.charset()));

                SecretKey fidokey = keyStore.createKey(context, this.baseAlias, "dotpKey");
                byte[] fidoToken = CipherUtil.encrypt(fidokey, randomValueByte);
                keyStore.setPreference(this.baseAlias + "patternDotpDvcToken", HexUtil.encode(fidoToken));
                DebugLog.log("[setPreference: " + this.baseAlias + "patternDotpDvcToken]");

                // The drawn value gets the same two layers, so recovering it for comparison needs
                // both the same pattern data and the same store key.
                byte[] userDrawValue = CipherUtil.encrypt(fidokey, CipherUtil.encrypt(dvckey, this.userDrawValue));
                keyStore.setPreference(this.baseAlias + "patternDotpToken", HexUtil.encode(userDrawValue));

                DebugLog.log("[setPreference: " + this.baseAlias + "patternDotpToken]");

                return KeyUtil.wrapResult(context, randomValue, this.userDrawValue);
            }catch(UnsupportedEncodingException e){
                ErrorLogger.getInstance().report("패턴 등록중 오류 발생", e);
                throw new ServiceException("알고리즘 미지원 - " + e.getMessage());
            }
        }else{
            try{
                String unmaskKeyAlias = new String(KeyUtil.unmask(raws), CharsetConfig.charset());
                // If a key already exists under keyAlias and the name unmasked from the pattern,
                // all entries under keyAlias are removed before the new key is set up under
                // baseAlias.
                if(keyStore.containsKey(this.keyAlias, unmaskKeyAlias)){
                    DebugLog.log("[기존 인증 알고리즘 key 존재: " + this.keyAlias
                            + ", " + this.keyAlias + "로 시작하는 기존 인증 알고리즘 key를 제거함]");
                    keyStore.remove(this.keyAlias);
                }

                byte[] key = KeyUtil.deriveKey(raws);
                SecretKeySpec dvckey = new SecretKeySpec(key, CryptoConfig.algorithm());
                /* 0~3까지 랜덤 8개를 생성할 수 있는 난수 만들기 */
                Random r = new SecureRandom();
                // Produces the same kind of eight-digit value as the DOTP branch.
                for (int i = 0; i < 8; i++) {
                    randomValue = randomValue + r.nextInt(4);
                }

                byte[] randomValueByte = CipherUtil.encrypt(dvckey, randomValue.getBytes(CharsetConfig.charset()));

                // Repeats the DOTP layout with fidoKey and the FIDO preference names; only the
                // encoding failure below is caught, so cipher and store failures reach the caller.
                SecretKey fidokey = keyStore.createKey(context, this.baseAlias, "fidoKey");
                byte[] fidoToken = CipherUtil.encrypt(fidokey, randomValueByte);
                keyStore.setPreference(this.baseAlias + "patternFidoDvcToken", HexUtil.encode(fidoToken));
                ErrorLogger.getInstance().warn("[setPreference: " + this.baseAlias + "patternFidoDvcToken]");

                byte[] userIdentify = CipherUtil.encrypt(fidokey, CipherUtil.encrypt(dvckey, this.userDrawValue));
                keyStore.setPreference(this.baseAlias + "patternFidoToken", HexUtil.encode(userIdentify));

                DebugLog.log("[setPreference: " + this.baseAlias + "patternFidoToken]");

                return KeyUtil.wrapResult(context, randomValue, this.userDrawValue);
            }catch(UnsupportedEncodingException e){
                ErrorLogger.getInstance().report("패턴 등록중 오류 발생", e);
                throw new ServiceException("알고리즘 미지원 - " + e.getMessage());
            }

        }

    }

}
