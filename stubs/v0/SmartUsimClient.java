/*
 * Stand-in for the USIM certificate SDK's client (the SDK and the USIM device are not available).
 * There is no USIM card here, so a copy request ends in the listener's USIM error.
 */
package v0;

public final class SmartUsimClient {
    public static final int ERROR_NO_USIM = -1;

    private SmartUsimClient() {
    }

    public static void copyCertificate(byte[] certificate, byte[] key, byte[] usimPassword, SmartUsimListener listener) {
        listener.onErrorUsimAuth(ERROR_NO_USIM, "USIM이 없어 인증서를 복사하지 못했습니다.");
    }
}
