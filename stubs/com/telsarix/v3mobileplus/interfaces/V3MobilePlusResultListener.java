// Stands in for the antivirus vendor's client SDK (listener of the separate antivirus app's status).
package com.telsarix.v3mobileplus.interfaces;

public interface V3MobilePlusResultListener {
    void OnPatchState(boolean state);

    void OnV3MobilePlusStarted();

    /** status 1: engine started; other values: the service's answer codes (e.g. 103, licence refused). */
    void OnV3MobilePlusStatus(int status, String message);
}
