/*
 * Exercises H5SelectPhotoActivity's static helpers under Robolectric. Content Uris resolve to file
 * paths through a stub provider, and uploads go through OkhttpUtils to a local UploadServer and
 * come back as a pic_url that serves the same bytes. Failures reach failedCallBack, and video
 * capture waits for the camera permission. OkhttpUtils.baseUrl is static, and setUp and single
 * tests rewrite it, so each test points it where it needs.
 */
package zenvivio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenvivio.app.utils.network.OkhttpUtils;
import zenvivio.app.utils.network.ReqCallBack;
import zenvivio.stub.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class H5SelectPhotoActivityTest {
    /** Stands in for the phone's media store: the _data of content://media.test/x/y is /x/y. */
    public static class MediaStoreStub extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The projection, selection and order are ignored, and each query for any path yields
         * exactly one row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private H5SelectPhotoActivity activity;
    private HttpServer server;
    /**
     * The callback completes this future from OkHttp's thread, with a failure as an exception, so
     * a test can wait on it with a timeout.
     */
    private final CompletableFuture<String> answer = new CompletableFuture<>();
    private final ReqCallBack callBack = new ReqCallBack() {
        @Override public void successCallBack(String json) { answer.complete(json); }
        @Override public void failedCallBack(String msg) { answer.completeExceptionally(new Exception(msg)); }
    };

    @Before
    public void setUp() throws Exception {
        // The provider is registered under media.test before the activity is built; Uris with any
        // other authority have no provider.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media.test");
        activity = Robolectric.buildActivity(H5SelectPhotoActivity.class).setup().get();
        // Port 0 lets the system pick a free port, and baseUrl then points at it with the trailing
        // slash that the upload path needs.
        server = UploadServer.start(0);
        OkhttpUtils.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Uri photo(byte[] bytes) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return Uri.parse("content://media.test" + file.getPath());
    }

    @Test
    public void contentUrisBecomePathsInOrder() {
        Uri a = Uri.parse("content://media.test/sdcard/a.jpg");
        Uri b = Uri.parse("content://media.test/sdcard/b.jpg");
        // Paths come back in the Uris' order; a null list gives an empty array, and an unknown
        // authority gives a null path.
        assertArrayEquals(new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg"},
                H5SelectPhotoActivity.getPhotoUrlArray(activity, Arrays.asList(a, b)));
        assertEquals(0, H5SelectPhotoActivity.getPhotoUrlArray(activity, null).length);
        assertNull(H5SelectPhotoActivity.getFilePathFromContentUri(Uri.parse("content://nobody/a.jpg"), activity));

        // The String overload returns the given paths as they are.
        assertArrayEquals(new String[] {"/sdcard/a.jpg"},
                H5SelectPhotoActivity.getPhotoUrlArray(Collections.singletonList("/sdcard/a.jpg")));
        assertEquals(0, H5SelectPhotoActivity.getPhotoUrlArray(Collections.<String>emptyList()).length);
    }

    @Test
    public void uploadHandsTheServersAnswerToTheCallback() throws Exception {
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, 1};
        // The progress dialog shows before the asynchronous upload finishes.
        H5SelectPhotoActivity.uploadFile(activity, photo(bytes), callBack);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The answer is JSON with data.pic_url, and fetching that URL must return the uploaded
        // bytes unchanged.
        String picUrl = new JSONObject(answer.get(10, TimeUnit.SECONDS)).getJSONObject("data").getString("pic_url");
        try (InputStream in = new URL(picUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void uploadWithoutCallbackReturnsTheUrlToastsAndDismissesTheDialog() throws Exception {
        // Without a callback the call returns the pic_url itself, and the toast and the dismissal
        // arrive later through the main looper.
        String picUrl = H5SelectPhotoActivity.uploadFile(activity, photo(new byte[] {1, 2, 3}));
        try (InputStream in = new URL(picUrl).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The toast is posted from another thread, so the loop idles the main looper every 50 ms
        // for up to 200 rounds, about 10 seconds.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadFailuresReachFailedCallBack() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the upload
        // fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            OkhttpUtils.baseUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        H5SelectPhotoActivity.uploadFile(activity, photo(new byte[] {1}), callBack);
        // handle maps the outcome to whether it failed, so the wait itself does not throw.
        assertTrue(answer.handle((json, error) -> error != null).get(10, TimeUnit.SECONDS));

        // The server is reachable, but the extra missing/ prefix gives an unknown path, and the
        // non-2xx status reaches failedCallBack with its code.
        OkhttpUtils.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/missing/";
        CompletableFuture<String> refused = new CompletableFuture<>();
        // This callback completes normally in both cases, so the message text can be inspected.
        OkhttpUtils.upLoadFile("api/upload/uplodImage", photo(new byte[] {1}).getPath(), new ReqCallBack() {
            @Override public void successCallBack(String json) { refused.complete("success " + json); }
            @Override public void failedCallBack(String msg) { refused.complete(msg); }
        });
        assertTrue(refused.get(10, TimeUnit.SECONDS).contains("404"));
    }

    @Test
    public void takeVideoAsksForTheCameraThenStartsTheCapture() {
        // Without the camera permission takeVideo shows a toast and requests CAMERA with code 11.
        H5SelectPhotoActivity.takeVideo(activity);
        assertEquals("请打开相机权限后再进行操作", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The only activity started is the permission request, not the capture.
        assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The resolve info makes the capture intent resolve to an activity in the shadow package
        // manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        H5SelectPhotoActivity.takeVideo(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // With the permission granted, the capture starts with request code 2, quality 0 and a
        // 10-second limit.
        assertEquals(2, started.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        assertEquals(0, started.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        assertEquals(10, started.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
    }

    @Test
    public void requestPermissionAsksForStorageWithCode100() {
        activity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Read and write storage are requested together in one call, in that order.
        assertEquals(H5SelectPhotoActivity.REQUEST_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
