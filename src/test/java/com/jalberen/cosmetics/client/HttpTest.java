/*
 * Starts a local HttpServer whose handler counts requests and answers each with the next queued
 * status, or 200 once the queue is empty. Http.getRetry and postRetry are then run against it.
 * calls.getAndSet(0) reads and clears the counter after each case, so every count covers only that
 * case's requests.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Http's retry choices: a 4xx other than 408/429 and an unknown host are thrown at once; 5xx and 429 are tried again (three tries). */
class HttpTest {
    @Test
    void retryChoices() throws Exception {
        Queue<Integer> codes = new ConcurrentLinkedQueue<>();
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            calls.incrementAndGet();
            Integer c = codes.poll();
            // The length 2 matches the two bytes of "ok" written next.
            x.sendResponseHeaders(c == null ? 200 : c, 2);
            x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/x";
        try {
            codes.add(404);
            assertEquals(404, assertThrows(Http.StatusException.class, () -> Http.getRetry(url, null, 100)).status);
            // One request means the 404 was not retried.
            assertEquals(1, calls.getAndSet(0));
            // 503 and 429 use up the queue, so the third try gets 200: success on the last of
            // three tries.
            codes.addAll(List.of(503, 429));
            assertArrayEquals("ok".getBytes(), Http.postRetry(url, null, new byte[] {1}, 100));
            assertEquals(3, calls.getAndSet(0));
            long t = System.nanoTime();
            // The reserved .invalid domain never resolves, which makes the lookup fail without any
            // network.
            assertThrows(UnknownHostException.class, () -> Http.getRetry("https://nowhere.invalid/x", null, 100));
            // Under a second shows the unknown host was thrown without retry waits.
            assertTrue(System.nanoTime() - t < 1_000_000_000L, "no wait before an unknown host is thrown");
        } finally {
            // The server is stopped with no delay in finally, so its thread ends even when an
            // assertion fails.
            s.stop(0);
        }
    }
}
