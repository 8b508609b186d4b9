package app.files;

import com.alvaza.browser.live2d.Live2dMainActivity;
import com.alvaza.mmd.CoreLogic;

import app.http.HttpResponse;
import app.http.ResponseCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/* Multi-purpose task: mode 0 posts a JSON body and reports the response
   to a callback; the other modes hand their arguments to Live2dMainActivity. */
public final class TaskRunnable implements Runnable {

  /* 0: JSON POST, 1: runWithCallbacks, other: applyCoreLogic. */
  public final int mode;
  public final Object first, second, third;
  public final int option;

  public TaskRunnable(Live2dMainActivity act, Runnable whenVisible, Runnable completion, int delay) {
    this.mode = 1;
    this.first = act;
    this.second = whenVisible;
    this.third = completion;
    this.option = delay;
  }

  public TaskRunnable(Object first, int option, Object second, Object third, int mode) {
    this.mode = mode;
    this.first = first;
    this.second = second;
    this.third = third;
    this.option = option;
  }

  @Override
  public final void run() {
    // Field types depend on mode. A constructor call that does not match the mode fails here with
    // ClassCastException, not at construction.
    switch (this.mode) {
      case 1:
        Live2dMainActivity.runWithCallbacks((Live2dMainActivity) this.first, (Runnable) this.second,
            (Runnable) this.third, this.option);
        return;
      default:
        Live2dMainActivity.applyCoreLogic((Live2dMainActivity) this.first, this.option,
            (CoreLogic) this.second, (int[]) this.third);
        return;
      case 0:
        // Mode 0 fields: first is the url, option the timeout for openConfiguredConnection, second the
        // JSON body, third the callback (may be null).
        String req = (String) this.first;
        int code = this.option;
        String body = (String) this.second;
        ResponseCallback callback = (ResponseCallback) this.third;
        HttpResponse response = new HttpResponse();
        try {
          HttpURLConnection conn = NetworkUtils.openConfiguredConnection(code, req, false);
          // A null connection returns without calling the callback.
          if (conn != null) {
            // A null or empty body is sent as zero bytes.
            String payload = StringUtils.isEmpty(body) ? "" : body;
            // Request settings must come before connect(); HttpURLConnection rejects them once
            // connected.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            try (OutputStream outputStream = conn.getOutputStream()) {
              // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
              // the header.
              outputStream.write(payload.getBytes());
              outputStream.flush();
            }
            response.headers = conn.getHeaderFields();
            response.code = conn.getResponseCode();
            conn.getResponseMessage();
            String contentType = response.getContentType();

            String charset = NetworkUtils.getCharset(contentType);
            // Only 200 counts as success (onError, as fetchText calls it). Other codes, including
            // other 2xx codes, go to onResponse without reading a body.
            if (response.code == 200) {
              try (InputStream inputStream = conn.getInputStream()) {
                String output = NetworkUtils.readStreamAsString(inputStream, charset);
                response.message = output;
              }
              if (callback != null) {
                callback.onError(response);
              }
            } else if (callback != null) {
              callback.onResponse(response);
            }
          }

          return;
        } catch (Exception e) {
          // Any exception in the try reports code 500 through onResponse. That includes one thrown
          // by the success callback, so both callbacks can run.
          response.code = 500;
          e.getMessage();
          if (callback != null) {
            callback.onResponse(response);
          }
          e.printStackTrace();
        }
    }
  }
}
