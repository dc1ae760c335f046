/*
 * Implements both SmartUsimListener and Android ServiceConnection, but every callback, including
 * service connect and disconnect, has an empty body. Nothing is stored, so no call changes any
 * state or depends on another.
 */
package lannotix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import v0.SmartUsimListener;

public class SmartUsimHandle implements SmartUsimListener, ServiceConnection {

  public void onDisconnectSmartAuth(int code) {

  }

  public void onRequest(int code, int subCode, String data, boolean flag) {

  }

  public void onResponse(int code, int subCode, String data, boolean flag) {

  }

  public void onErrorSmartAuth(int code, String message) {

  }

  public void onErrorUsimAuth(int code, String message) {

  }

  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

  }

  public void onServiceDisconnected(ComponentName name) {

  }
}
