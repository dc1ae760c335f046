/*
 * The started window sets the code and data, then BlockerActivityUtil.finishBlockerActivity counts
 * down done. The latch makes those writes visible to the waiting thread, so they must come before
 * the count-down.
 */
package com.nortevia.xecure.util;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;

/** Result of a window started by BlockerActivityUtil; RESULT_CANCELED (0) until the window sets one. */
public class BlockerActivityResult {
    final CountDownLatch done = new CountDownLatch(1);
    private int resultCode = 0;
    private Intent data;

    public void setBlockerResult(int resultCode) { setBlockerResult(resultCode, null); }

    public void setBlockerResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() { return resultCode; }

    public Intent getData() { return data; }
}
