/*
 * Drives the CameraManager singleton against Robolectric's shadow camera. Opening sets the preview
 * size and orientation, frame and autofocus results come back through a Handler on the main
 * looper, the torch switches flash modes, the best preview size is picked, and the scan box maps
 * to a crop of the frame. The singleton and DetectorViewConfig's statics outlive each test, so
 * tearDown stops the preview and closes the camera.
 */
package io.dcloud.feature.barcode2.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.dcloud.feature.barcode2.config.CameraConfiguration;
import io.dcloud.feature.barcode2.view.DetectorViewConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A 240x320 px screen, so the best of Robolectric's preview sizes is 320x240, not its default 640x480. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class CameraManagerTest {
    private CameraManager manager;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Message.obtain(m) copies each message because the looper recycles the original after
     * dispatch, and the true returned by add marks the message as handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));

    @Before
    public void setUp() {
        CameraManager.init(RuntimeEnvironment.getApplication());
        manager = CameraManager.getInstance();
    }

    @After
    public void tearDown() {
        manager.stopPreview();
        manager.closeDriver();
    }

    private Camera open() throws Exception {
        manager.openDriver(null);
        return manager.getCamera();
    }

    /**
     * Idling the main looper dispatches the queued messages; exactly one must have arrived, and
     * repeated calls return that same message.
     */
    private Message handed() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    @Test
    public void openDriverConfiguresTheCameraAndPreviewRuns() throws Exception {
        Camera camera = open();
        // A 240x320 px screen picks the 320x240 preview, which is landscape like all preview
        // sizes, and the 90-degree orientation turns it for the portrait screen.
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        manager.startPreview();
        assertTrue(shadowOf(camera).isPreviewing());
        manager.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
        manager.closeDriver();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(manager.getCamera());
    }

    @Test
    public void previewFramesReachTheHandlerOncePerRequest() throws Exception {
        Camera camera = open();
        // A frame requested before startPreview produces no message.
        manager.requestPreviewFrame(new CameraConfiguration(), handler, 7);
        shadowOf(camera).invokePreviewCallback(new byte[] {0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isEmpty());

        manager.startPreview();
        manager.requestPreviewFrame(new CameraConfiguration(), handler, 7);
        byte[] frame = {1, 2, 3};
        // Only the first frame after a request is handed over, while the second still becomes the
        // stored preview frame.
        shadowOf(camera).invokePreviewCallback(frame);
        byte[] next = {4};
        shadowOf(camera).invokePreviewCallback(next);
        Message message = handed();
        assertEquals(7, message.what);
        // arg1 and arg2 carry the camera resolution, not the frame's length.
        assertEquals(320, message.arg1);
        assertEquals(240, message.arg2);
        assertSame(frame, message.obj);
        assertSame(next, manager.getPreviewFrame());
        manager.clearPreviewCallback();
        assertNull(manager.getPreviewFrame());
    }

    @Test
    public void autoFocusResultReachesTheHandler() throws Exception {
        Camera camera = open();
        manager.startPreview();
        manager.requestAutoFocus(handler, 9);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(9, handed().what);
        assertEquals(Boolean.TRUE, handed().obj);

        // A second request marks autofocus as requested until cancelAutoFocus clears it.
        manager.requestAutoFocus(handler, 9);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        manager.cancelAutoFocus();
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void torchSwitchesTheFlashMode() throws Exception {
        Camera camera = open();
        // The shadow camera lists both modes as supported before the switch.
        shadowOf(camera.getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        manager.setTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        manager.setTorch(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void bestPreviewSizeIsTheClosestInEitherOrientation() {
        // The distance is the sum of the long-side and short-side differences: 700x500 is 60 + 20
        // = 80 from 640x480, and 500x700 is compared the same way; 200x300 is 20 + 40 = 60 from
        // 320x240.
        assertEquals(new Point(640, 480), CameraManager.getBestPreviewSize(700, 500));
        assertEquals(new Point(640, 480), CameraManager.getBestPreviewSize(500, 700));
        assertEquals(new Point(320, 240), CameraManager.getBestPreviewSize(200, 300));
    }

    @Test
    public void luminanceIsTheScanBoxOfTheFrameInFrameCoordinates() throws Exception {
        open();
        DetectorViewConfig.detectorRectOffestTop = 20;
        DetectorViewConfig.getInstance().surfaceViewRect.set(0, 0, 240, 320);
        DetectorViewConfig.getInstance().getDetectorRect().set(40, 120, 200, 280);
        // Screen y 120..280 less the offset 20 becomes frame x 100..260, and screen x 40..200
        // becomes frame y 40..200; the 240x320 surface matches the rotated 320x240 frame, so no
        // scaling shows here.
        assertEquals(new Rect(100, 40, 260, 200), manager.getFramingRect());

        // A full YUV 4:2:0 frame at 1.5 bytes per pixel, filled with varying values so that the
        // crop's source bytes can be checked.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        byte[] expected = new byte[160 * 160];
        for (int y = 0; y < 160; y++) {
            System.arraycopy(frame, (40 + y) * 320 + 100, expected, y * 160, 160);
        }
        assertArrayEquals(expected, manager.buildLuminanceSource(frame, 320, 240).getMatrix());
        // left 200 plus width 160 exceeds the 320-pixel row.
        assertThrows(IllegalArgumentException.class, () -> new LuminanceFrame(frame, 320, 240, 200, 0, 160, 10));

        manager.closeDriver();
        Camera camera = Camera.open();
        // The test relies on the shadow keeping this format for the camera that the manager
        // reopens, for which buildLuminanceSource then throws.
        camera.getParameters().setPreviewFormat(ImageFormat.RGB_565);
        camera.release();
        open();
        assertThrows(IllegalArgumentException.class, () -> manager.buildLuminanceSource(frame, 320, 240));
    }
}
