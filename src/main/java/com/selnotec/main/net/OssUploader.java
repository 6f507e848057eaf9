/*
 * Sends one byte array as a blocking POST to a fixed URL and returns the response text when the
 * server reports success. The constructor takes the URL and timeout from a DownloadConfig and
 * hooks its stop event to close a running request's response body. uploadBytes keeps the live
 * response in a field for that hook and clears it when done.
 */
package com.selnotec.main.net;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.callback.StartListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

// 将字节数据上传到OSS
class OssUploader {
  /**
   * Built once, by the first instance, with that instance's timeout as its connect timeout; later
   * instances reuse it whatever their own timeout.
   */
  private static OkHttpClient client;
  private  byte[] data = null;
  private  String url = "";
  private  int timeout = 0;//毫秒
  private  int retryCount = -1;
  private  DownloadConfig taskCallback = null;
  private BufferedInputStream  bufferedInput = null;
  private HttpRequestBase httpRequest = null;

  public OssUploader(String url, DownloadConfig taskCallback)
  {
    this.url = url;
    this.taskCallback = taskCallback;
    // When the task's retry count is 1, empty uid and sKey query parameters are appended to the
    // URL.
    if (taskCallback.getRetryCount() == 1)
    {
      this.url += "?uid=&sKey=";
    }
    taskCallback.addTaskCallback(new StartListener()
    {
      @Override
      public void onStop()
      {
        Response current = OssUploader.this.response;
        if (current != null)
        {
          AppLogger.logDebug(Downloader.TAG, "OkHttp upload task stop");
          current.body().close();
        }
      }
    });
    this.timeout = taskCallback.getTimeout();

    if (client == null)
    {
      client = new OkHttpClient.Builder()
              .connectTimeout(timeout, TimeUnit.MILLISECONDS)
              .build();
    }
  }
  private Response response;

  /**
   * Blocks the calling thread. It returns the body only for an HTTP success whose JSON has success
   * true. A non-success status, missing body, false success, I/O error or JSON parse error all
   * give null.
   */
  public String uploadBytes(final byte[] data, final String mimeType)
  {
    if ((this.url == null) || (this.url.length() == 0) || (client == null))
    {
      AppLogger.logError(Downloader.TAG, "Parameter error");
      return null;
    }
    RequestBody requestBody = new RequestBody()
    {
      @Override
      public MediaType contentType() {
        return MediaType.parse(mimeType);
      }

      // Writes all of data into the sink's buffer in one step, matching the length reported by
      // contentLength.
      @Override
      public void writeTo(BufferedSink paramBufferedSink)
      {
        paramBufferedSink.buffer().write(data);
        paramBufferedSink.buffer().flush();
      }

      @Override
      public long contentLength() {
        return data.length;
      }
    };
    String str = null;
    AppLogger.logTrace("url oss upload", url);
    try
    {
      Request request = new Request.Builder().header("Connection", "Keep-Alive")
              .url(url).post(requestBody).build();

      this.response = client.newCall(request).execute();
      if (this.response.isSuccessful()) {
        AppLogger.logTrace("upload response", "upload response success");
        ResponseBody responseBody = this.response.body();
        if (responseBody != null) {
          str = responseBody.string();
          AppLogger.logTrace("upload response", "upload response " + str);
          JSONObject localJSONObject = new JSONObject(str);
          if (localJSONObject.optBoolean("success")) {
            AppLogger.logTrace("upload response", "upload success");
            return str;
          }
          else {
            AppLogger.logError(Downloader.TAG, "CCOkHttp(oss upload bucket): is failed result is not success");
            return null;
          }
        } else {
          AppLogger.logError(Downloader.TAG, "CCOkHttp(oss upload bucket): is failed body is null");
          return null;
        }
      } else {
        AppLogger.logError(Downloader.TAG, "CCOkHttp(oss upload bucket): is failed m_response is unsuccessful");
      }
    } catch (IOException localIOException) {
      AppLogger.logError(Downloader.TAG, "CCOkHttp(oss upload bucket): IOException" + localIOException.toString());
    } catch (Exception localException) {
      AppLogger.logError(Downloader.TAG, "CCOkHttp(oss upload bucket): Exception " + localException.toString());
    } finally {
      // The response is closed and cleared in every case, so the stop hook does not act on a
      // finished request.
      try {
        if (this.response != null) {
          this.response.close();
          this.response = null;
        }
      } catch (Exception localException) {
      }
    }
    AppLogger.logError(Downloader.TAG, "Return null");
    return null;
  }
}
