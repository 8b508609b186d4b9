package app.http;

/**
 * Both outcomes deliver an HttpResponse: a 200 response goes to onError, any other outcome
 * (another code, or 500 for an exception) to onResponse.
 */
public interface ResponseCallback {

    void onResponse(HttpResponse response);

    void onError(HttpResponse response);
}
