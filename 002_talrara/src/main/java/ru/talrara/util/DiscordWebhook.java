/*
 * Sends text messages to a Discord webhook URL in the background. sendAsync puts each message on a
 * bounded queue and, on first use, starts one daemon thread that takes messages one at a time and
 * posts them as JSON. Each post is tried up to MAX_ATTEMPTS times, waiting between tries by a
 * doubling backoff or the server's Retry-After, whichever is longer. Failures are only printed to
 * standard error and are never passed back to the caller.
 */
package ru.talrara.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.talrara.Config;

public class DiscordWebhook {
    private static final int MAX_QUEUE_SIZE = 512;
    private static final int MAX_ATTEMPTS = 4;
    /**
     * Holds at most 512 pending messages; when it is full, new messages are dropped instead of
     * blocking the caller.
     */
    private static final BlockingQueue<Delivery> QUEUE = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);

    private static final class Delivery {
        private final String url;
        private final String message;

        private Delivery(String url, String message) {
            this.url = url;
            this.message = message;
        }
    }

    private static final class Response {
        private final int code;
        private final long retryAfterMs;

        private Response(int code, long retryAfterMs) {
            this.code = code;
            this.retryAfterMs = retryAfterMs;
        }
    }

    private static final AtomicBoolean WORKER_STARTED = new AtomicBoolean();
    /**
     * Time of the last queue-full warning, used to print that warning at most once per 60 seconds.
     */
    private static volatile long lastQueueWarning;

    public static void sendAsync(String message) {
        sendAsync(Config.WEBHOOK_URL.get(), message);
    }

    public static void sendAsync(String url, String message) {
        // A null or empty URL returns before the worker is started, so nothing is queued while no
        // URL is set.
        if (url == null || url.isEmpty()) return;
        ensureWorker();
        if (!QUEUE.offer(new Delivery(url, message))) {
            long now = System.currentTimeMillis();
            if (now - lastQueueWarning > 60_000L) {
                lastQueueWarning = now;
                System.err.println("[TalraRa] Discord queue is full; a message was not mirrored.");
            }
        }
    }

    private static void ensureWorker() {
        // compareAndSet lets only the first caller start the thread, even if several send at once.
        if (!WORKER_STARTED.compareAndSet(false, true)) return;
        Thread worker = new Thread(DiscordWebhook::runWorker, "TalraRa-Discord-Webhook");
        // A daemon thread does not keep the JVM alive at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    private static void runWorker() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                deliverWithRetry(QUEUE.take());
            } catch (InterruptedException interrupted) {
                // Restoring the flag ends the while loop; other runtime errors are logged and the
                // worker keeps going.
                Thread.currentThread().interrupt();
            } catch (RuntimeException error) {
                System.err.println("[TalraRa] Discord worker error: " + safeMessage(error));
            }
        }
    }

    /**
     * Example: a 429 with Retry-After 1.5 on attempt 1 waits max(1500, 250) = 1500 ms. Exceptions
     * wait 250, 500, then 1000 ms before attempts 2 to 4. A non-2xx code that is not retryable is
     * logged and dropped at once.
     */
    private static void deliverWithRetry(Delivery delivery) {
        Exception lastError = null;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                Response response = deliverOnce(delivery);
                if (isSuccessful(response.code)) return;
                if (!isRetryable(response.code) || attempt == MAX_ATTEMPTS) {
                    System.err.println("[TalraRa] Discord webhook returned HTTP " + response.code + ".");
                    return;
                }
                sleepQuietly(Math.max(response.retryAfterMs, backoffMs(attempt)));
            } catch (Exception error) {
                lastError = error;
                if (attempt == MAX_ATTEMPTS) break;
                sleepQuietly(backoffMs(attempt));
            }
        }
        System.err.println("[TalraRa] Discord webhook failed after retries: " + safeMessage(lastError));
    }

    private static Response deliverOnce(Delivery delivery) throws Exception {
        // The body is built by hand, so the message must pass through escape. An empty
        // allowed_mentions parse list asks Discord not to ping anyone named in the text.
        String json = "{\"content\":\"" + escape(delivery.message) + "\","
                + "\"allowed_mentions\":{\"parse\":[]}}";
        HttpURLConnection connection = (HttpURLConnection) new URL(delivery.url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("User-Agent", "TalraRaMod/2.4.4");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(7_000);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            long retryAfter = retryAfterMs(connection.getHeaderField("Retry-After"));
            closeResponse(connection, code);
            return new Response(code, retryAfter);
        } finally {
            connection.disconnect();
        }
    }

    // Reads the response body to the end and closes it, ignoring read errors.
    private static void closeResponse(HttpURLConnection connection, int code) {
        InputStream stream = null;
        try {
            stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (stream != null) while (stream.read() != -1) { }
        } catch (Exception ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }

    static boolean isRetryable(int code) {
        return code == 408 || code == 425 || code == 429 || code >= 500;
    }

    /**
     * Reads the header as a number of seconds. "2.5" gives 2500, "120" is capped at 30000,
     * negatives give 0, and a non-numeric value such as a date gives 0.
     */
    static long retryAfterMs(String header) {
        if (header == null || header.trim().isEmpty()) return 0L;
        try {
            double seconds = Double.parseDouble(header.trim());
            return Math.min(30_000L, Math.max(0L, Math.round(seconds * 1_000d)));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Starts at 250 ms and doubles per attempt, capped at 4000, so attempts 1, 2 and 3 give 250,
     * 500 and 1000.
     */
    private static long backoffMs(int attempt) {
        return Math.min(4_000L, 250L << Math.max(0, attempt - 1));
    }

    private static void sleepQuietly(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Replaces URLs in the message so the webhook address does not reach the log. With no error it
     * returns a fixed text, and with no message it returns the exception's class name.
     */
    private static String safeMessage(Exception error) {
        if (error == null || error.getMessage() == null || error.getMessage().isEmpty()) {
            return error == null ? "unknown error" : error.getClass().getSimpleName();
        }
        return error.getMessage().replaceAll("https?://\\S+", "[redacted-url]");
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes and line breaks are
     * not doubled again.
     */
    static String escape(String value) {
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }
}
