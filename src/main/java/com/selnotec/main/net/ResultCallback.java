/*
 * Receives a response body as a JSON string; OssHttpPoster calls it only after a successful
 * response.
 */
package com.selnotec.main.net;

public interface ResultCallback {
  void onResult(String json);
}
