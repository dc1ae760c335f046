package app.transkey;

import com.quarira.transkey.cmvp.TransKeyCMVP;

/**
 * Process-wide singleton wrapping one TransKeyCMVP instance for seed keys, random bytes and
 * symmetric encryption.
 */
public class TransKeyManager {	
	
    private static TransKeyManager INSTANCE = new TransKeyManager();
    /**
     * Mode and block size are fixed for every encrypt and decrypt call on this instance.
     */
    private static int cipherMode = 0x00000002;
    private static int blockSize = 0x00000010;

    /**
     * 트랜스키 모듈 Obejct
     */
    private TransKeyCMVP transKey = null;
    private Boolean initialized = false;

    private TransKeyManager() {
        super();
        this.transKey = new TransKeyCMVP();
    }

    public static TransKeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * seedKey 생성
     */
    public byte[] generateSeedKey() {
        return transKey.GenerateSeedKey();
    } 
    
    /**
     * 2 or 4 bytes array to integer
     * 
     * @param arr
     * @return int
     */
    public int bytesToInt(byte[] arr) {
        // Arrays of any length other than 2 or 4 yield 0.
        int iVal = 0;

        if (arr.length == 4) {
            // The top byte is left signed, so 0xFF 00 00 01 gives a negative int (-16777215); the
            // lower bytes are masked to stay unsigned.
            iVal = (arr[0] << 24) | (arr[1] & 0xff) << 16 | (arr[2] & 0xff) << 8 | (arr[3] & 0xff);
        } else if (arr.length == 2) {
            // The two-byte form is always non-negative, e.g. {0x01, 0x02} gives 258.
            iVal = (arr[0] & 0xff) << 8 | (arr[1] & 0xff);
        }

        return iVal;
    }
    

    /**
     * 복호화 대상 Data를 인자로 받아 복호화 한다.
     * 
     * @param plainData
     * @param plainDataLen
     * @param in_iv
     * 
     * @return encData
     */
    public byte[] decrypt(byte[] plainData, int plainDataLen, byte[] in_iv) {
        // Uses the shared cipherMode and blockSize so output stays compatible with encrypt.
        byte[] encData = this.transKey.decryptData(plainData, plainDataLen, this.cipherMode, in_iv, this.blockSize);

        return encData;
    }
    /**
     * 암호화 대상 Data를 인자로 받아 암호화 한다.
     * 
     * @param encData
     * @param plainDataLen
     * @param in_iv
     * 
     * @return plainData
     */
    public byte[] encrypt(byte[] encData, int plainDataLen, byte[] in_iv) {
        byte[] plainData = this.transKey.encryptData(encData, plainDataLen, this.cipherMode, in_iv, this.blockSize);

        return plainData;
    }

    public int randomInt(int n) {
        // The remainder is taken before abs, so the result lies in [0, n); n must be nonzero.
        return Math.abs(this.bytesToInt(this.transKey.getRandom(4)) % n);
    }
}
