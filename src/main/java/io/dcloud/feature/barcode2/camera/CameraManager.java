package io.dcloud.feature.barcode2.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

import io.dcloud.feature.barcode2.config.CameraConfiguration;
import io.dcloud.feature.barcode2.view.DetectorViewConfig;

import java.io.IOException;

/**
 * Singleton that owns the camera, drives its preview and hands preview frames and
 * autofocus results to the given handlers.
 */
public final class CameraManager {

  private static final String TAG = "CameraManager";

  private static CameraManager instance;
  public static int cameraId;
  public static int cameraFacing;
  
  private final Context context;
  private final CameraConfigManager configManager;
  private Camera camera;
  private Rect framingRect;
  private boolean previewing;
  
  /**
   * Preview frames reach handlers through PreviewFrameCallback and autofocus results through
   * AutoFocusCallbackHandler, both created once per instance.
   */
  private final PreviewFrameCallback previewCallback;
  private final AutoFocusCallbackHandler autoFocusCallback;

  private boolean oneShotPreview;
  static final int SDK_VERSION;

  static {
  	// If the SDK string does not parse, 10000 is kept, so the level compares as newer than any
  	// real one.
  	int sdkVersion = 10000;
  	try {
  		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
  	} catch (NumberFormatException e) {
  	}
  	SDK_VERSION = sdkVersion;
  }
  
  /**
   * Initializes this static object with the Context of the calling Activity.
   * @param context The Activity which wants to use the camera.
   */
  public static void init(Context context) {
    // Only the first call creates the instance. Later calls keep the first Context and ignore the
    // one passed.
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }
  
  /**
   * Gets the CameraManager singleton instance.
   * @return A reference to the CameraManager singleton.
   */
  public static CameraManager getInstance() {
    // Returns null until init has been called.
    return instance;
  }

  private CameraManager(Context context) {
    this.context = context;
    this.configManager = new CameraConfigManager(context);
    // The callback receives this SDK-derived flag. The field is then reset, so requestPreviewFrame
    // always takes the setPreviewCallback branch.
    this.oneShotPreview = Integer.parseInt( Build.VERSION.SDK ) > 3;
    // Preview frame is used for finding barcode in the principal camera area
    previewCallback = new PreviewFrameCallback(configManager, oneShotPreview);
    this.oneShotPreview = false;
    autoFocusCallback = new AutoFocusCallbackHandler();
  }

  public byte[] getPreviewFrame() {
    if (previewCallback == null) return null;
    return previewCallback.getFrame(); 
  }
  
  public void clearPreviewCallback() {
    if (previewCallback != null) previewCallback.setFrame(null);
  }
  
  /**
   * Opens the default camera only to query sizes, then releases it. Returns null when the open or
   * the query throws, which includes the camera already being held by openDriver.
   */
  public static Point getBestPreviewSize( int width, int height ) {
  	Point size = null;
  	try {
			Camera mCamera = Camera.open();
			size = CameraConfigManager.findBestPreviewSize(mCamera.getParameters(), new Point( width, height ));
			mCamera.release();
  	} catch ( Exception e ) {
  		e.printStackTrace();
  	}
  	
  	return size;
  }
  
  /**
   * Opens the camera driver and initializes the hardware parameters.
   *
   * @param surface The surface texture which the camera will draw preview frames into.
   * @throws IOException Indicates the camera driver failed to open.
   */
  public void openDriver(SurfaceTexture surface) throws IOException {
    // A second call is a no-op, so the first surface stays bound until closeDriver.
    if (camera == null) {
      camera = Camera.open();
      // Camera.open returns null when the device has no back-facing camera.
      if (camera == null) {
        throw new IOException();
      }
      
      camera.setPreviewTexture(surface);
      
      // This rotates only the on-screen preview. Frame data stays in sensor orientation, which is
      // why getFramingRect swaps axes.
      camera.setDisplayOrientation( 90 );
      
      // Parameters are applied before configManager reads them back.
      configManager.setDesiredCameraParameters(camera);
      
      configManager.initFromCameraParameters(camera);
      
    }
  }
  
  /**
   * 闪光调节
   * @param enable
   */
  public void setTorch( final boolean enable ) {
  	if ( enable ) {
  		TorchControl.on();
  	} else {
  		TorchControl.off();
  	}
  }
  
  public Camera getCamera() {
  	return this.camera;
  }
  
  /**
   * Closes the camera driver if still in use.
   */
  public void closeDriver() {
    // The torch is turned off and the frame callback removed before release, so no frame arrives
    // on a released camera.
    if (camera != null) {
      TorchControl.off();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void startPreview() {
    Camera theCamera = camera;
    // The previewing flag makes repeated calls no-ops.
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      this.previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {
    if (camera != null && previewing) {
      // A one-shot callback clears itself after one frame, so only the continuous callback needs
      // removing.
      if (!oneShotPreview) {
        camera.setPreviewCallback(null);
      }
      camera.stopPreview();
      // Handlers are cleared so late frames or focus results are not posted to the old handler.
      previewCallback.setHandler(null, null, 0);
      autoFocusCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  /**
   * Hands the next preview frame(s) to the given handler.
   */
  public void requestPreviewFrame(CameraConfiguration config, Handler handler, int message) {
    // Ignored unless the preview is running. The handler is set before the callback is registered,
    // so the first frame already has a target.
    if (camera != null && previewing) {
      previewCallback.setHandler(config, handler, message);
      if (oneShotPreview) {
        camera.setOneShotPreviewCallback(previewCallback);
      } else {
        camera.setPreviewCallback(previewCallback); 
      }
    }
  }

  /**
   * Asks the camera hardware to perform an autofocus.
   *
   * @param handler The Handler to notify when the autofocus completes.
   * @param message The message to deliver.
   */
  public void requestAutoFocus(Handler handler, int message) {
    // autoFocus can throw if the preview is not active. The exception is logged only, so the
    // handler may never get its message.
    if (camera != null && previewing) {
      autoFocusCallback.setHandler(handler, message);
      try {
	 	camera.autoFocus( autoFocusCallback );
      } catch ( Exception e ) {
      	e.printStackTrace();
      }
    }
  }

	public void cancelAutoFocus() {
		if (this.camera != null) {
			this.camera.cancelAutoFocus();
		}
	}
  
  /**
   * Maps the detector rect onto the camera preview frame, which is rotated by 90 degrees
   * against the screen.
   * 
   * @return The detector rect in preview frame coordinates.
   */
  public Rect getFramingRect() {
    // The result is cached on first use. Later changes to the detector or surface rect are not
    // picked up.
    if (framingRect == null) {
         Point screenResolution = this.configManager.getCameraResolution();
     	
     	DetectorViewConfig config = DetectorViewConfig.getInstance();
     	Rect maxRect = config.getDetectorRect();
     	Rect surfaceRect = DetectorViewConfig.getInstance().surfaceViewRect;
     	// Throws ArithmeticException if the camera resolution has y == 0.
     	int zoomW = surfaceRect.width() / screenResolution.y;
     	// 存在高度偏移
     	int top = ( maxRect.top - DetectorViewConfig.detectorRectOffestTop ) * screenResolution.x / surfaceRect.height();
     	int bottom = top + maxRect.height() * screenResolution.x / surfaceRect.height();
     	int left = ( surfaceRect.right - maxRect.right ) * screenResolution.y / surfaceRect.width();
     	int right = left + maxRect.width() * screenResolution.y / surfaceRect.width();
     	
     	// Arguments are deliberately passed in (top, left, bottom, right) order, so the rect ends
     	// up in preview coordinates.
     	this.framingRect = new Rect( top, left, bottom, right);
     }
     return framingRect;
  }

  /**
   * A factory method to build the appropriate LuminanceSource object based on the format
   * of the preview buffers, as described by Camera.Parameters.
   * 
   * @param data A preview frame.
   * @param width The width of the image.
   * @param height The height of the image.
   * @return A LuminanceFrame for the framing rect.
   * @throws IllegalArgumentException If the preview format is not supported.
   */
  public LuminanceFrame buildLuminanceSource( byte[] data, int width, int height ) {
    Rect rect = getFramingRect();
    int previewFormat = configManager.getPreviewFormat();
    String previewFormatString = configManager.getPreviewFormatString();

    switch ( previewFormat ) {
    case ImageFormat.NV16:
    case ImageFormat.NV21:
    // NV16 and NV21 frames are cropped to the framing rect the same way.
    return new LuminanceFrame(data, width, height, rect.left, rect.top, rect.width(), rect.height());
    default:
    }
    
    // Covers devices that report the format only by its string name. Any other format throws.
    if ("yuv420p".equals(previewFormatString)) {
    	return new LuminanceFrame(data, width, height, rect.left, rect.top, rect.width(), rect.height());
    }
    
    throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
  }
    
  public AutoFocusCallbackHandler getAutoFocusCallback() {
  	return this.autoFocusCallback;
  }
  

}
