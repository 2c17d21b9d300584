/*
 * Static helpers turn content URIs or path lists into String arrays, upload a picked image through
 * OkhttpUtils while a loading dialog is shown, and launch the system video recorder after a camera
 * permission check. The blocking uploadFile overload shows the dialog, starts the upload, then
 * parks the calling thread on a one-count latch that both callbacks release. The url that the
 * success callback writes into a one-element array is then returned; if the upload failed or the
 * JSON lacked data.pic_url, the empty string is returned. The instance requestPermission asks for
 * both storage permissions when write access is missing.
 */
package zenvivio.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import zenvivio.app.utils.AppUtils;
import zenvivio.app.utils.LoadingUtils;
import zenvivio.app.utils.LogX;
import zenvivio.app.utils.ToastUtils;
import zenvivio.app.utils.network.OkhttpUtils;
import zenvivio.app.utils.network.ReqCallBack;

public class H5SelectPhotoActivity extends Activity{

    /**
     * Request code sent with the storage permission request in requestPermission.
     */
    public static final int REQUEST_PERMISSION_CODE = 100;
    /**
     * 外部存储权限
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Every upload and URI-list conversion in this class resolves paths through this delegate to
     * AppUtils.
     */
    public static String getFilePathFromContentUri(Uri uri, Context context) {
        return AppUtils.getFilePathFromContentUri(uri, context);
    }

    /**
     * The paths as a String[]; null or empty input returns an empty one.
     */
    public static String[] getPhotoUrlArray(List<String> paths) {
        // The zero-length array is both the typed template for toArray and the result for null or
        // empty input.
        String[] photoUrlArray = new String[0];
        if (paths != null && paths.size() > 0) {
            Log.d("getPhotoUrlArray", "####转化为数组路径");
            return paths.toArray(photoUrlArray);
        }
        return photoUrlArray;
    }

    /**
     * 获取结果列表
     * @param context
     * @param res
     * @return 图片路径数组
     */
    public static String[] getPhotoUrlArray(Context context, List<Uri> res) {
        String[] photoUrlArray = new String[0];
        if (res != null && res.size() > 0) {
            List<String> paths =  new ArrayList<>();
            for (int i = 0;i < res.size();i++) {
                // Exactly one path is added per URI, in order, so index i of the result matches
                // res.get(i); whatever AppUtils returns is stored unchanged.
                String path = getFilePathFromContentUri(res.get(i),context);
                paths.add(path);
                Log.d("selectPhoto", "####图片地址"+path);
            }
            Log.d("selectPhoto", "####图片数量为"+res.size());
            return paths.toArray(photoUrlArray);
        }
        return photoUrlArray;
    }
    public void requestPermission() {
        // Only versions above Lollipop are checked; only WRITE is tested, but READ and WRITE are
        // both requested.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        REQUEST_PERMISSION_CODE);
            }
        }
    }

    /**
     * 上传图片
     */
    public static void uploadFile(Activity activity, Uri fileUri, ReqCallBack reqCallBack) {
        // Returns as soon as the upload starts; the outcome reaches only the caller's reqCallBack.
        final String url = "api/upload/uplodImage";
        LoadingUtils loadingUtils = new LoadingUtils(activity, "上传中...");
        loadingUtils.showPD();
        OkhttpUtils.upLoadFile( url, getFilePathFromContentUri( fileUri, activity ), reqCallBack );

    }

    public static String uploadFile(Activity activity, Uri fileUri ) {
        final String url = "api/upload/uplodImage";
        // A one-element array lets the anonymous callback write into an effectively final local;
        // it starts as "", which is what is returned if nothing is written.
        String[] videoUrl = {""};
        // A count of 1 means whichever callback fires releases the await below.
        CountDownLatch uploaded = new CountDownLatch(1);
        LoadingUtils loadingUtils = new LoadingUtils(activity, "上传中...");
        loadingUtils.showPD();
        OkhttpUtils.upLoadFile( url, getFilePathFromContentUri( fileUri, activity ), new ReqCallBack() {
            @Override
            public void failedCallBack(String msg) {
                // Released before the UI work is posted, so a waiter returns "" without depending
                // on the toast or the dialog dismissal.
                uploaded.countDown();
                activity.runOnUiThread(()->{
                    ToastUtils.showMsg(activity, msg);
                    loadingUtils.dismissPD();
                });
            }

            @Override
            public void successCallBack(String json) {
                // The url is read here, not on the UI thread, which may be the one waiting below.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Expects a body shaped {"data":{"pic_url":...}}; if either key is missing, a
                    // JSONException is thrown before the assignment, so the result stays "".
                    videoUrl[0] = data.getString("pic_url");
                    LogX.e("####上传后的视频路径为："+ videoUrl[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Counted down only after the url is stored, so the latch makes the write visible
                // to the thread returning it.
                uploaded.countDown();
                activity.runOnUiThread(()->{
                    ToastUtils.showMsg(activity, "上传成功");
                    loadingUtils.dismissPD();
                });
            }
        } );
        // Waits for the upload to finish, so that the url it gave is returned.
        try {
            uploaded.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever was written so far, usually "".
            Thread.currentThread().interrupt();
        }
        return videoUrl[0];
    }

    /**
     * 拍摄视频
     */
    public static void takeVideo(Activity activity) {
        // If camera permission is missing above Lollipop, a toast is shown, request code 11 is
        // sent and the recorder is not started, so the caller must call again after the grant.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ) {
            boolean cameraDenied = ActivityCompat.checkSelfPermission( activity,
                    Manifest.permission.CAMERA )
                    != PackageManager.PERMISSION_GRANTED;
            if (cameraDenied) {
                ToastUtils.showMsg(activity, "请打开相机权限后再进行操作");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 11);
                return;
            }
        }
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A null result means no installed app handles video capture; the method then does nothing
        // and shows no message.
        if (videoIntent.resolveActivity(activity.getPackageManager()) != null) {
            videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
            videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);//EXTRA_DURATION_LIMIT  视频录制的最大秒数
            // The recording comes back to this activity's onActivityResult under request code 2.
            activity.startActivityForResult(videoIntent, 2);
        }
    }
}
