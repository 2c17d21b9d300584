/*
 * Wraps a row-major luminance array as a ZXing LuminanceSource limited to a crop rectangle, and
 * copies rows out of the caller's array on each call.
 */
package io.dcloud.feature.barcode2.camera;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a YUV preview frame (its first dataWidth * dataHeight bytes), cropped to a rect.
 */
public final class LuminanceFrame extends LuminanceSource {
  private final byte[] data;
  private final int dataWidth;
  private final int left;
  private final int top;

  public LuminanceFrame(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
    super(width, height);
    // The crop must fit inside the dataWidth x dataHeight plane: left 200 with width 160 needs 360
    // columns, so it fails on a 320-wide frame.
    if (left < 0 || top < 0 || left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    this.data = data;
    this.dataWidth = dataWidth;
    this.left = left;
    this.top = top;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    int width = getWidth();
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // Crop row y starts at (top + y) * dataWidth + left, so with top 40 and left 100 on a 320-wide
    // frame, row 0 starts at byte 12900.
    System.arraycopy(data, (top + y) * dataWidth + left, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    byte[] matrix = new byte[width * getHeight()];
    for (int y = 0; y < getHeight(); y++) {
      System.arraycopy(data, (top + y) * dataWidth + left, matrix, y * width, width);
    }
    return matrix;
  }
}
