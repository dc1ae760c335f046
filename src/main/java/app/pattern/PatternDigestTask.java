/*
 * Derives a fixed-length byte key from the user id, alias and device id, with no stored state. The
 * charset bytes of the three strings are concatenated with a salt and digested. The first distinct
 * nonzero bytes of the digest are kept, then zero-padded up to AuthConfig.keyLength().
 */
package app.pattern;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.pattern3.AuthConfig;
import cipher.CipherUtil;
import task.Task;
import task.TaskCallback;
import errors.ServiceException;
import common.CharsetConfig;
import logging.ErrorLogger;

public class PatternDigestTask extends Task<byte[]>{

    private String userId;

    private String alias;

    private String deviceId;

    /**
     * 생성자
     */
    public PatternDigestTask(String userId, String alias, String deviceId, TaskCallback<byte[]> callback){
        super(callback);
        this.userId = userId;
        this.alias = alias;
        this.deviceId = deviceId;
    }

    @Override
    protected void clear(){
        this.userId = null;
        this.alias = null;
        super.clear();
    }

    @Override
    protected byte[] run() throws ServiceException{
        try{
            // If any of the three strings is null, this fails with NullPointerException; an
            // unsupported charset is reported as ServiceException below.
            byte[] idBytes = this.userId.getBytes(CharsetConfig.charset());
            byte[] aliasBytes = this.alias.getBytes(CharsetConfig.charset());
            byte[] tokenBytes = this.deviceId.getBytes(CharsetConfig.charset());

            // The parts are joined with no separators, in the order id, alias, deviceId, salt.
            byte[] input = new byte[idBytes.length + aliasBytes.length + tokenBytes.length + AuthConfig.salt().length];

            System.arraycopy(idBytes, 0, input, 0, idBytes.length);
            System.arraycopy(aliasBytes, 0, input, idBytes.length, aliasBytes.length);
            System.arraycopy(tokenBytes, 0, input, idBytes.length + aliasBytes.length, tokenBytes.length);
            System.arraycopy(AuthConfig.salt(), 0, input, idBytes.length + aliasBytes.length + tokenBytes.length, AuthConfig.salt().length);

            byte[] fullDigest = CipherUtil.digest(input);

            byte[] digest = new byte[AuthConfig.keyLength()];
            int size = 0;

            // The zeros also mark unused slots; since only nonzero bytes are checked against the
            // array, these slots never count as duplicates.
            Arrays.fill(digest, (byte) 0x00);
            /** 0이 아닌 중복되지 않은 바이트만 순서대로 채움 */
            for(byte item : fullDigest){
                // Example with keyLength 4: digest bytes 00 3A 3A 7F 10 5C skip the 00 and the
                // second 3A, yielding 3A 7F 10 5C before the loop stops.
                if(item != 0x00){
                    boolean isNew = true;
                    for(int i = 0; i < digest.length; i++){
                        // item is boxed to Byte, so this is a plain value comparison.
                        if(Byte.valueOf(digest[i]).equals(item)){
                            isNew = false;
                            break;
                        }
                    }

                    if(isNew){
                        digest[size++] = item;
                    }
                    if(size == AuthConfig.keyLength()){
                        break;
                    }
                }
            }

            // If the digest held fewer distinct nonzero bytes than keyLength, the rest is
            // zero-filled; e.g. finding only 3A and 7F gives 3A 7F 00 00. The size check makes the
            // do-while's first pass valid.
            if(size < AuthConfig.keyLength()){
                do{
                    digest[size++] = 0x00;
                }while(size != AuthConfig.keyLength());
            }

            // Wipes the full digest; the returned array is a separate buffer.
            Arrays.fill(fullDigest, (byte) 0);

            return digest;
        }catch(UnsupportedEncodingException e){
            ErrorLogger.getInstance().report("패턴 초기화 수행중 오류 발생", e);
            throw new ServiceException("인코딩(encoding=" + CharsetConfig.charset() + ") 미지원 - " + e.getMessage());
        }


    }

}
