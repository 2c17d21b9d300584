/*
 * Uploads a file as multipart form data through one shared OkHttp client and reports the server's
 * text, or a failure message, to a ReqCallBack from OkHttp's worker thread.
 */
package zenvivio.app.utils.network;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkhttpUtils {
    /** The server that relative urls go to; by default the upload server stand-in on this machine. */
    public static String baseUrl = "http://localhost:8080/";

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the file as the multipart part "file" to baseUrl + url, asynchronously.
     */
    public static void upLoadFile(String url, String filePath, final ReqCallBack callBack) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // baseUrl and url are joined as given, so baseUrl needs its trailing slash when url has no
        // leading one.
        Request request = new Request.Builder().url(baseUrl + url).post(body).build();
        // enqueue returns at once; the callbacks below run later on OkHttp's dispatcher thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failedCallBack("上传失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body releases the connection, and the text is read before the status
                // check so that a failing response's body also reaches the message, for example
                // after "404".
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody.string();
                    if (response.isSuccessful()) {
                        callBack.successCallBack(text);
                    } else {
                        callBack.failedCallBack("上传失败: " + response.code() + " " + text);
                    }
                }
            }
        });
    }
}
