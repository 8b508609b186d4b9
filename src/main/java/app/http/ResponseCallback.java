package app.http;

/**
 * Both outcomes deliver an HttpResponse; failures go to onError.
 */
public interface ResponseCallback {

    void onResponse(HttpResponse response);

    void onError(HttpResponse response);
}
