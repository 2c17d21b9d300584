package io.dcloud.feature.barcode2.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

import io.dcloud.feature.barcode2.config.CameraConfiguration;

/**
 * Keeps the last preview frame and hands frames to the requesting handler as message
 * {@code what}, with the frame's width and height as arg1 and arg2 and the frame as obj.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
  private final CameraConfigManager configManager;
  /** Whether the handler drops out after one frame. */
  private final boolean oneShot;
  private Handler handler;
  private int what;
  private byte[] frame;

  PreviewFrameCallback(CameraConfigManager configManager, boolean oneShot) {
    this.configManager = configManager;
    this.oneShot = oneShot;
  }

  void setHandler(CameraConfiguration config, Handler handler, int what) {
    this.handler = handler;
    this.what = what;
  }

  void setFrame(byte[] frame) {
    this.frame = frame;
  }

  byte[] getFrame() {
    return frame;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    frame = data;
    if (handler != null) {
      Point size = configManager.getCameraResolution();
      handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
      if (oneShot) {
        handler = null;
      }
    }
  }
}
