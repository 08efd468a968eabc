/*
 * Logs HTTP exchanges for request paths matching filterPaths. Each exchange's request and response
 * lines are collected in one StringBuilder and passed to the Logger in a single call, tagged with
 * the encoded path. The Level sets the detail: BASIC gives the start and result lines, HEADERS
 * adds headers, and BODY adds plaintext bodies. The level starts at NONE, so nothing is logged
 * until setLevel is called.
 */
package com.zennora.mask.comm.network.interceptor;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

public class WemeeetHttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Volatile so that a level set on one thread is seen by requests on others.
     */
    private volatile Level level;
    private final Logger logger;

    /**
     * String.matches must match the whole path, so "/api/events/click" matches but "/api/events"
     * does not, since no slash follows "events".
     */
    private static final String[] filterPaths = {
            "\\S*/events/\\S*",
    };

    /**
     * Returns true when no pattern matches, which intercept treats as a request not to log.
     */
    private boolean filterApiPath(String path) {
        int size = filterPaths.length;

        for (int i = 0; i < size; ++i) {
            String regex = filterPaths[i];
            if (path.matches(regex)) {
                return false;
            }
        }

        return true;
    }

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface Logger {
        Logger DEFAULT = new Logger() {
            @Override
            public final void log(String path, String msg) {
                // The default ignores the path and writes at INFO priority through OkHttp's platform
                // logger.
                Platform.get().log(Platform.INFO, msg, null);
            }
        };

        void log(String path, String msg);
    }

    public WemeeetHttpLoggingInterceptor(Logger logger) {
        this.level = Level.NONE;
        this.logger = logger;
    }

    private void insetLog(StringBuilder sb, String msg) {
        if (sb == null) {
            return;
        }

        sb.append(msg);
        sb.append(LINE_SEPARATOR);
    }

    /**
     * An exchange reaches the logger as one message; with a null logger the text is dropped.
     */
    private void commitLog(String path, StringBuilder sb) {
        if (sb == null) return;

        if (logger != null) {
            logger.log(path, sb.toString());
        }
    }

    /**
     * Null is rejected so intercept never sees a null level; the method returns this so calls can
     * be chained.
     */
    public WemeeetHttpLoggingInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        } else {
            this.level = level;
            return this;
        }
    }

    public Level getLevel() {
        return this.level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local, so the whole exchange is logged at one level even if setLevel
        // runs during it.
        Level level = this.level;
        Request request = chain.request();
        String path = request.url().encodedPath();

        // 仅记录与 filterPaths 匹配的请求
        if (filterApiPath(path)) return chain.proceed(request);

        if (level == Level.NONE) {
            return chain.proceed(request);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean logBody = level == Level.BODY;
            boolean logHeaders = logBody || level == Level.HEADERS;
            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;
            Connection connection = chain.connection();
            // An application interceptor's chain has no connection, so the protocol is then left
            // off the line.
            String requestStartMessage = "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");
            // At BASIC the body size goes on the start line because no header lines follow; a
            // length of -1 means unknown.
            if (!logHeaders && hasRequestBody) {
                requestStartMessage = requestStartMessage + " (" + requestBody.contentLength() + "-byte body)";
            }

            insetLog(sb, requestStartMessage);
            if (logHeaders) {
                if (hasRequestBody) {
                    // Content-Type and Content-Length come from the body object rather than the
                    // request headers, so they are printed here and skipped in the header loop.
                    if (requestBody.contentType() != null) {
                        insetLog(sb, "Content-Type: " + requestBody.contentType());
                    }

                    if (requestBody.contentLength() != -1L) {
                        insetLog(sb, "Content-Length: " + requestBody.contentLength());
                    }
                }

                Headers headers = request.headers();

                String name;
                for(int i = 0; i < headers.size(); ++i) {
                    name = headers.name(i);
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        insetLog(sb, name + ": " + headers.value(i));
                    }
                }

                if (logBody && hasRequestBody) {
                    // Any Content-Encoding other than identity, such as gzip, is not decoded, and
                    // the body is only noted as omitted.
                    if (this.bodyEncoded(request.headers())) {
                        insetLog(sb, "--> END " + request.method() + " (encoded body omitted)");
                    } else {
                        Buffer buffer = new Buffer();
                        // The body is copied into a separate buffer just for logging; the request
                        // passed on below still carries its own body.
                        requestBody.writeTo(buffer);
                        Charset charset = UTF8;
                        MediaType contentType = requestBody.contentType();
                        if (contentType != null) {
                            charset = contentType.charset(UTF8);
                        }
                        insetLog(sb, "");
                        if (isPlaintext(buffer)) {
                            insetLog(sb, buffer.readString(charset));
                            insetLog(sb, "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                        } else {
                            insetLog(sb, "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                        }
                    }
                } else {
                    insetLog(sb, "--> END " + request.method());
                }
            }

            long startNs = System.nanoTime();

            Response response;
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                // The failure is logged and committed before rethrowing, so failed calls still
                // reach the logger.
                insetLog(sb, "<-- HTTP FAILED: " + e);
                commitLog(path, sb);
                throw e;
            }

            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            String bodySize = contentLength != -1L ? contentLength + "-byte" : "unknown-length";
            // Produces a line such as "<-- 200 OK <url> (42ms, 120-byte body)". An empty reason
            // phrase is left out, and the size appears only when headers are not logged.
            insetLog(sb, "<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message()) + ' ' + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');
            if (logHeaders) {
                Headers headers = response.headers();

                for(int i = 0; i < headers.size(); ++i) {
                    insetLog(sb, headers.name(i) + ": " + headers.value(i));
                }

                // HttpHeaders.hasBody is false for responses that carry no body, such as those to
                // HEAD.
                if (logBody && HttpHeaders.hasBody(response)) {
                    if (this.bodyEncoded(response.headers())) {
                        insetLog(sb, "<-- END HTTP (encoded body omitted)");
                    } else {
                        BufferedSource source = responseBody.source();
                        // Buffers the entire response body in memory before logging it.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        Charset charset = UTF8;
                        MediaType contentType = responseBody.contentType();
                        if (contentType != null) {
                            charset = contentType.charset(UTF8);
                        }
                        if (!isPlaintext(buffer)) {
                            insetLog(sb, "");
                            insetLog(sb, "<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                            // Commits here because this early return skips the final commit below.
                            commitLog(path, sb);
                            return response;
                        }
                        // Only a declared length of 0 skips the text; an unknown length of -1
                        // still prints it.
                        if (contentLength != 0L) {
                            insetLog(sb, "");
                            // Reads from a clone, so the buffered bytes stay available for the
                            // caller to consume.
                            insetLog(sb, buffer.clone().readString(charset));
                        }
                        insetLog(sb, "<-- END HTTP (" + buffer.size() + "-byte body)");
                    }
                } else {
                    insetLog(sb, "<-- END HTTP");
                }
            }

            commitLog(path, sb);
            return response;
        }
    }

    /**
     * Checks the first 64 bytes, at most 16 code points; a control character other than whitespace
     * marks the data as binary. An EOFException, thrown when the prefix ends inside a multi-byte
     * UTF-8 sequence, also gives false, while an empty buffer gives true.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);
            for(int i = 0; i < 16; ++i) {
                if (prefix.exhausted()) break;
                int codePoint = prefix.readUtf8CodePoint();

                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Only a missing header or "identity" counts as unencoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
