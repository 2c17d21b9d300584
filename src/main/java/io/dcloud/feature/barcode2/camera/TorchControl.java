package io.dcloud.feature.barcode2.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Switches the flash of the camera that CameraManager holds open.
 */
final class TorchControl {

  static void on() {
    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  }

  static void off() {
    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
  }

  /** Does nothing without an open camera or when the camera doesn't support the mode. */
  private static void setFlashMode(String mode) {
    CameraManager manager = CameraManager.getInstance();
    Camera camera = manager == null ? null : manager.getCamera();
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    List<String> modes = parameters.getSupportedFlashModes();
    if (modes != null && modes.contains(mode)) {
      parameters.setFlashMode(mode);
      camera.setParameters(parameters);
    }
  }
}
