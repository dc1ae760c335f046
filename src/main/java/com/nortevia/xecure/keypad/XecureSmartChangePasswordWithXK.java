package com.nortevia.xecure.keypad;

import com.nortevia.xecure.ui.crypto.XecureSmartChangePassword;

/**
 * The certificate password change screen on the secure keypad, under the name the certificate
 * manager menu starts; XecureSmartChangePassword already enters both passwords on the keypad.
 */
public class XecureSmartChangePasswordWithXK extends XecureSmartChangePassword {
}
