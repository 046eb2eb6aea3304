/*
 * Performs blocking HTTP requests with `HttpURLConnection` and returns the whole response body as
 * a byte array, capped by a caller-supplied limit. `get` and `post` go through `request` with a 20
 * s connect timeout and a 30 s read timeout. `getRetry` and `postRetry` wrap those calls in
 * `retry`, which reads the status code carried by `StatusException` to decide whether to try
 * again.
 */
package com.jalberen.cosmetics.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/** Kichik HTTP mijoz. */
final class Http {
    private Http() {}

    static byte[] get(String url, Map<String, String> headers, int maxBytes) throws IOException {
        return request("GET", url, headers, null, maxBytes);
    }

    static byte[] post(String url, Map<String, String> headers, byte[] body, int maxBytes) throws IOException {
        return request("POST", url, headers, body, maxBytes);
    }

    /**
     * Vaqtinchalik xatolarda qayta urinish (3 urinish, 1.5s/3s kutish). 4xx (408/429 dan
     * tashqari) va noma'lum host darhol tashlanadi.
     */
    static byte[] getRetry(String url, Map<String, String> headers, int maxBytes) throws IOException {
        return retry(() -> get(url, headers, maxBytes));
    }

    static byte[] postRetry(String url, Map<String, String> headers, byte[] body, int maxBytes) throws IOException {
        return retry(() -> post(url, headers, body, maxBytes));
    }

    private interface Call { byte[] run() throws IOException; }

    /**
     * Timing of a run that keeps failing: fail, wait 1.5 s, fail, wait 3 s, fail, then throw the
     * last exception with no wait after the third attempt.
     */
    private static byte[] retry(Call call) throws IOException {
        IOException last = null;
        for (int i = 0; i < 3; i++) {
            try {
                return call.run();
            } catch (StatusException e) {
                // A 4xx other than 408 or 429 is rethrown at once. Every other non-2xx status is
                // retried.
                if (e.status / 100 == 4 && e.status != 408 && e.status != 429) throw e;
                last = e;
            } catch (UnknownHostException e) {
                throw e;
            } catch (IOException e) {
                last = e;
            }
            if (i < 2) {
                try {
                    Thread.sleep(1500L * (i + 1));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw last;
                }
            }
        }
        throw last;
    }

    /** 2xx bo'lmagan javob; status qayta urinish qarorida ishlatiladi. */
    static final class StatusException extends IOException {
        final int status;
        StatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static byte[] request(String method, String url, Map<String, String> headers, byte[] body,
                                  int maxBytes) throws IOException {
        return request(method, url, headers, body, maxBytes, 20000, 30000);
    }

    /** `readMs=0` — o'qish taymauti cheklovsiz. */
    static byte[] request(String method, String url, Map<String, String> headers, byte[] body,
                          int maxBytes, int connectMs, int readMs) throws IOException {
        // The connection is disconnected in `finally`, including after a status error or a
        // size-limit error.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setConnectTimeout(connectMs);
            conn.setReadTimeout(readMs);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "JalbeRen-Cosmetics/1.0");
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Caller headers are applied after the defaults, so a caller can replace User-Agent or
            // Accept-Encoding.
            if (headers != null) headers.forEach(conn::setRequestProperty);
            if (body != null) {
                conn.setDoOutput(true);
                // The body is streamed with a fixed Content-Length taken from body.length.
                conn.setFixedLengthStreamingMode(body.length);
                conn.getOutputStream().write(body);
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                // The message keeps only the part of the URL before the first '?', so query
                // parameters stay out of the exception text.
                throw new StatusException(code, "HTTP " + code + " " + url.split("\\?")[0]);
            }
            // The declared length is checked before reading. An unknown length comes back as -1,
            // passes this check, and is limited by the running total below instead.
            long length = conn.getContentLengthLong();
            if (length > maxBytes) throw new IOException("fayl juda katta: " + length + " bayt");
            try (InputStream in = conn.getInputStream()) {
                // The buffer starts at the declared length when one is known, otherwise at 64 KiB.
                // The length is at most maxBytes here, so the int cast fits.
                ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? (int) length : 65536);
                byte[] buf = new byte[65536];
                int total = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    total += n;
                    // The limit is checked before each write, so no more than maxBytes bytes are
                    // buffered. For example, with maxBytes 100000, two full 64 KiB reads reach
                    // 131072 and fail on the second read.
                    if (total > maxBytes) throw new IOException("fayl juda katta (> " + maxBytes + " bayt)");
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }
}
