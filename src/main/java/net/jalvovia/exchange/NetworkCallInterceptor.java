/*
 * Carries out the network exchange at the end of an interceptor chain, entirely through the
 * chain's RequestStream. It sends the request headers, then the body where one applies. Next it
 * reads the response headers, fills in the request, handshake and both timestamps, and opens the
 * response body. StreamAllocation.noNewStreams is called whenever the connection should not carry
 * further exchanges. Every Throwable, including the ProtocolException raised for a bad 204 or 205,
 * leaves the method unchanged and undeclared through rethrowUnchecked.
 */
package net.jalvovia.exchange;

import connection.HttpConnection;
import connection.StreamAllocation;

import http.HttpRequest;
import http.HttpResponseBody;
import http.Interceptor;

import internal.HttpUtils;

import java.net.ProtocolException;

import stream.BufferingSink;
import stream.DataBuffer;
import stream.DataSink;
import stream.DelegatingSink;

import app.util2.Clock2;

/**
 * Writes the request to the call's stream and reads the response from it.
 */
public final class NetworkCallInterceptor implements Interceptor {
    /**
     * When true, a 101 response is given an empty body instead of one read from the stream.
     */
    public final boolean allowUpgrade;

    public NetworkCallInterceptor(final boolean allowUpgrade) {
        this.allowUpgrade = allowUpgrade;
    }

    @Override
    public final HttpResponseBody intercept(final RealInterceptorChain chain) {
        try {
            final RequestStream request_stream = chain.requestStream;
            final StreamAllocation streamAllocation = chain.streamAllocation;
            final HttpConnection connection = chain.connection;
            final HttpRequest request = chain.request;

            // Taken before the headers go out, and later stored as sentRequestMillis on every
            // response built here.
            final long sentRequestMillis = System.currentTimeMillis();

            HttpResponseBody.Builder responseBuilder = null;
            request_stream.sendRequestHeaders(request);
            // A body is written only for methods that Clock2.isNonReadMethod accepts, and only
            // when the request has one.
            if (Clock2.isNonReadMethod(request.method) && request.body != null) {
                // The headers are flushed so the server can answer first. A non-null builder means
                // the server already sent a response, and the body is then skipped.
                if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                    request_stream.flush();
                    responseBuilder = request_stream.readResponseHeaders(true);
                }
                if (responseBuilder == null) {
                    final long contentLength = request.body.contentLength();

                    final ForwardingWriteSink requestBodySink = new ForwardingWriteSink(
                            request_stream.createRequestSink(request, contentLength));

                    final BufferingSink bufferedSink = new BufferingSink(requestBodySink);
                    request.body.writeTo(bufferedSink);
                    bufferedSink.close();
                } else if (connection.multiplexedConnection == null) {
                    streamAllocation.noNewStreams();
                }
            }

            // The request must be finished before the response headers are read.
            request_stream.completeRequest();
            if (responseBuilder == null) {
                responseBuilder = request_stream.readResponseHeaders(false);
            }

            responseBuilder.request = request;
            responseBuilder.handshake = streamAllocation.connection().handshake;
            responseBuilder.sentRequestMillis = sentRequestMillis;
            responseBuilder.receivedResponseMillis = System.currentTimeMillis();
            HttpResponseBody response = responseBuilder.build();

            int code = response.code;
            // A second header block is read in place of the 100 response, and code is refreshed so
            // the checks below see the real status.
            if (code == 100) {
                // server sent a 100-continue even though we did not request one.
                // try again to read the actual response
                HttpResponseBody.Builder continueBuilder = request_stream.readResponseHeaders(false);
                continueBuilder.request = request;
                continueBuilder.handshake = streamAllocation.connection().handshake;
                continueBuilder.sentRequestMillis = sentRequestMillis;
                continueBuilder.receivedResponseMillis = System.currentTimeMillis();
                response = continueBuilder.build();

                code = response.code;
            }

            if (allowUpgrade && code == 101) {
                // connection is upgrading, but we need to ensure interceptors see a non-null response body.
                HttpResponseBody.Builder upgradeBuilder = new HttpResponseBody.Builder(response);
                upgradeBuilder.body = HttpUtils.EMPTY_RESPONSE;
                response = upgradeBuilder.build();
            } else {
                HttpResponseBody.Builder bodyBuilder = new HttpResponseBody.Builder(response);
                bodyBuilder.body = request_stream.openResponseBody(response);
                response = bodyBuilder.build();
            }

            // A "close" from either the request or the response stops the connection from being
            // reused.
            if ("close".equalsIgnoreCase(response.request.header("Connection"))
                    || "close".equalsIgnoreCase(response.header("Connection", null))) {
                streamAllocation.noNewStreams();
            }

            // For example, a 204 reporting a Content-Length of 5 throws here, and the catch
            // rethrows that exception unchanged.
            if ((code == 204 || code == 205) && response.body.contentLength() > 0L) {
                throw new ProtocolException(
                        "HTTP " + code + " had non-zero Content-Length: " + response.body.contentLength());
            }

            return response;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked exceptions pass through without
        // wrapping. The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Passes each write straight to the delegate sink, leaving the buffer and byte count
     * unchanged.
     */
    public static final class ForwardingWriteSink extends DelegatingSink {
        public ForwardingWriteSink(final DataSink delegate) {
            super(delegate);
        }

        @Override
        public final void write(final DataBuffer source, final long byteCount) {
            delegate.write(source, byteCount);
        }
    }
}
