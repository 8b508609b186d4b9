package net.jalvovia.exchange;

import http.HttpRequest;
import http.HttpResponseBody;

import stream.DataSink;

/**
 * Writes HTTP requests and reads HTTP responses for a call.
 */
public interface RequestStream {
    /** Returns a sink to write the request body into. */
    DataSink createRequestSink(final HttpRequest httpRequest, final long contentLength);

    /** Writes the request headers. */
    void sendRequestHeaders(final HttpRequest httpRequest);

    /** Finishes writing the request. */
    void completeRequest();

    /**
     * The interceptor calls the other methods in this order: sendRequestHeaders, then flush or
     * createRequestSink, completeRequest, readResponseHeaders, openResponseBody.
     */
    void cancel();

    /** Flushes what has been written of the request. */
    void flush();

    /** Opens the body of the given response. */
    StreamResponseBody openResponseBody(final HttpResponseBody httpResponse);

    /** Reads the response headers into a builder. */
    HttpResponseBody.Builder readResponseHeaders(final boolean expectContinue);
}
