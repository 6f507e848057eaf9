/*
 * Posts JSON bodies asynchronously through one shared OkHttp client with 10 s connect, read and
 * write timeouts. A single instance is kept, and its constructor hooks the given task's stop event
 * to close the body of the latest response. postJson returns at once and hands the response text
 * to a ResultCallback only on success.
 */
package com.selnotec.main.net;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.callback.StartListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OssHttpPoster {
  public static final String TAG = OSSUpload.class.getSimpleName();
  private DownloadConfig taskRef;
  private static OssHttpPoster instance;
  private static OkHttpClient httpClient;
  /**
   * Latest response, kept so the task's onStop can close its body.
   */
  private Response httpCall;

  private OssHttpPoster(DownloadConfig task) {
    httpClient = new OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(10000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
            .build();

    task.addTaskCallback(new StartListener() {
      @Override
      public void onStop() {
        if (httpCall != null && httpCall.body() != null) {
          AppLogger.logDebug(TAG, "OkHttp upload task stop");
          httpCall.body().close();
        }
      }
    });
    taskRef = task;
  }
  /**
   * Only the first call's task is used; later calls return the existing instance and ignore their
   * argument.
   */
  public static OssHttpPoster getInstance(DownloadConfig task) {
    if(instance == null) {
      instance = new OssHttpPoster(task);
    }
    return instance;
  }
  /**
   * A null or empty URL is logged and ignored. On a failed call or a non-success status the
   * callback is not called and the outcome is only logged; the body is closed in finally either
   * way.
   */
  public  void postJson(final String url, String json, final ResultCallback callback) {

    if ((url == null) || (url.length() == 0) || (httpClient == null))
    {
      AppLogger.logError(TAG, "httpPost Parameter error");
      return;
    }

    MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
    try {
      Request request = new Request.Builder().header("Connection", "Keep-Alive")
              .header("Content-Type", "application/json")
              .url(url)
              .post(RequestBody.create(mediaType, json))
              .build();

      httpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          AppLogger.logDebug("OKHttp", "onFailure: " + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          httpCall = response;
          try {
            if (response.isSuccessful() && response.body() != null) {
              if (callback != null) {
                callback.onResult(response.body().string());
              }
            }
          } finally {
            if (response.body() != null) {
              response.body().close();
            }
          }
        }
      });

    } catch (Exception localException) {
      AppLogger.logError(TAG, "OSSUpload(upload): Exception " + localException.getMessage());
    }

    return ;
  }

}
