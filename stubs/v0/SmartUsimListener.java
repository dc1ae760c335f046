/*
 * Stand-in for the USIM certificate SDK's event listener (the SDK and the USIM device are not
 * available). The callbacks are optional: a listener overrides the events it needs.
 */
package v0;

public interface SmartUsimListener {
    default void onDisconnectSmartAuth(int code) {
    }

    default void onRequest(int code, int subCode, String data, boolean flag) {
    }

    default void onResponse(int code, int subCode, String data, boolean flag) {
    }

    default void onErrorSmartAuth(int code, String message) {
    }

    default void onErrorUsimAuth(int code, String message) {
    }
}
