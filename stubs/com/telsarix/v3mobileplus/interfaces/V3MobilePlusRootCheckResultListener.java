// Stands in for the antivirus vendor's client SDK (listener of the antivirus app's root-check result).
package com.telsarix.v3mobileplus.interfaces;

public interface V3MobilePlusRootCheckResultListener {
    /** infoJson: {description, detectedType (0 none, 1 root, 2 hooking, 4 VM), reason, ruleid}. */
    void onScanResult(int integrity, int result, String infoJson, int realtime);
}
