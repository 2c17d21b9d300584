package io.dcloud.feature.barcode2.view;

import android.graphics.Rect;

/**
 * Where the scan view shows the preview and its scan box, in screen pixels; the scan view that
 * owns the preview sets these.
 */
public class DetectorViewConfig {
  /** How far the scan box's coordinates lie below the top of the preview. */
  public static int detectorRectOffestTop;

  private static final DetectorViewConfig instance = new DetectorViewConfig();

  /** The preview on screen. */
  public final Rect surfaceViewRect = new Rect();
  private final Rect detectorRect = new Rect();

  public static DetectorViewConfig getInstance() {
    return instance;
  }

  /** The scan box on screen. */
  public Rect getDetectorRect() {
    return detectorRect;
  }
}
