/*
 * One-method callback, so a lambda can serve as the listener of any manager request.
 */
package kr.or.alvivik.openauth;

import android.os.Bundle;

/** Receives the answer of a KFTCBioOpenManager request: "0000" or a negative error code, and a non-null bundle. */
public interface OnCompleteListener {
    void onComplete(String resCode, Bundle resData);
}
