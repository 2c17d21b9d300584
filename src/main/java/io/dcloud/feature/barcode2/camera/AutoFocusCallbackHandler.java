package io.dcloud.feature.barcode2.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands each autofocus result to the requesting handler as message {@code what}, with a Boolean
 * success as obj.
 */
public final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {
  private Handler handler;
  private int what;

  void setHandler(Handler handler, int what) {
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      handler.obtainMessage(what, success).sendToTarget();
      handler = null;
    }
  }
}
