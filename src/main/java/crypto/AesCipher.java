package crypto;

import cipher.CipherUtil;

/** CipherUtil under the name DeviceUuid uses. */
public class AesCipher extends CipherUtil {
}
