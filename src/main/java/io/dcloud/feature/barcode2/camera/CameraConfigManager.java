package io.dcloud.feature.barcode2.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Chooses the camera's preview size for the screen and keeps what the camera then reports.
 */
final class CameraConfigManager {
  private final Context context;
  private Point cameraResolution;
  private int previewFormat;
  private String previewFormatString;

  CameraConfigManager(Context context) {
    this.context = context;
  }

  /**
   * Sets the supported preview size that best fits the screen.
   */
  void setDesiredCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    Point best = findBestPreviewSize(parameters, new Point(metrics.widthPixels, metrics.heightPixels));
    parameters.setPreviewSize(best.x, best.y);
    camera.setParameters(parameters);
  }

  /**
   * Reads back the preview size and format that the camera now has.
   */
  void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    Camera.Size size = parameters.getPreviewSize();
    cameraResolution = new Point(size.width, size.height);
    previewFormat = parameters.getPreviewFormat();
    previewFormatString = parameters.get("preview-format");
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  int getPreviewFormat() {
    return previewFormat;
  }

  String getPreviewFormatString() {
    return previewFormatString;
  }

  /**
   * The supported preview size closest to the given one. Preview sizes are in landscape, so
   * long sides and short sides are compared whatever the orientation of the given size.
   */
  static Point findBestPreviewSize(Camera.Parameters parameters, Point size) {
    int longSide = Math.max(size.x, size.y);
    int shortSide = Math.min(size.x, size.y);
    Point best = null;
    int bestDiff = Integer.MAX_VALUE;
    for (Camera.Size supported : parameters.getSupportedPreviewSizes()) {
      int diff = Math.abs(Math.max(supported.width, supported.height) - longSide)
          + Math.abs(Math.min(supported.width, supported.height) - shortSide);
      if (diff < bestDiff) {
        bestDiff = diff;
        best = new Point(supported.width, supported.height);
      }
    }
    return best;
  }
}
