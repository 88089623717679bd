/*
 * Builds and sends GET, url-encoded form POST and multipart POST requests over HttpURLConnection.
 * All three share open for the timeouts and readResponse for the status check and body reading.
 * Each public method opens a fresh connection, sets the method and headers, then writes and closes
 * any body before readResponse asks for the status. readResponse always disconnects, so no
 * connection is reused by a later call. copy is the shared byte pump, also used by PapaPlugin to
 * unpack its zip.
 */
package com.calrarex.pay.core;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection; call them off the main thread. Each returns the
 * response body as UTF-8 text and throws IOException on a network failure or a non-2xx status.
 * debug logs the url and the response.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Used both to encode outgoing form and multipart text and to decode every response body,
     * whatever charset the server declares.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * No body is written, so the status read in readResponse is what sends the request and waits
     * for the reply.
     */
    public static String doGetRequest(String url, boolean debug) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readResponse(conn, url, debug);
    }

    /** application/x-www-form-urlencoded POST; null values are sent as empty strings. */
    public static String doPostRequest(String url, boolean debug, Map<String, String> form) throws IOException {
        // The pairs are encoded and joined with '&', e.g. {a=1, b=x y} gives a=1&b=x+y. They
        // follow the map's iteration order, and a null or empty map sends an empty body.
        StringBuilder body = new StringBuilder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String val = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(val, CHARSET));
            }
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        // Needed before getOutputStream, which refuses to hand out a request body stream
        // otherwise.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // The body is complete once this stream is closed; the finally closes it even when the
        // write fails.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.toString().getBytes(CHARSET));
        } finally {
            out.close();
        }
        return readResponse(conn, url, debug);
    }

    /**
     * multipart/form-data POST: a File value (or each File in a Collection value) is sent as a
     * file part, any other non-null value as a text part.
     */
    public static String doMultipartPostRequest(String url, boolean debug, Map<String, Object> parts) throws IOException {
        // Built from the current time in milliseconds, so it differs between calls; every part
        // delimiter and the closing line repeat it.
        String boundary = "----PPayBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Buffered so the many small header writes of writePart and the 8 KB file chunks reach the
        // connection in larger blocks; closing it flushes the buffer.
        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        try {
            if (parts != null) {
                for (Map.Entry<String, Object> entry : parts.entrySet()) {
                    Object value = entry.getValue();
                    // A Collection value repeats the same field name once per item, so several
                    // files can go under one name; writePart skips null items.
                    if (value instanceof Collection) {
                        for (Object item : (Collection<?>) value) {
                            writePart(out, boundary, entry.getKey(), item);
                        }
                    } else {
                        writePart(out, boundary, entry.getKey(), value);
                    }
                }
            }
            // The closing delimiter ends the body. It is written even when parts is null or empty,
            // giving a body of only this line.
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
        return readResponse(conn, url, debug);
    }

    /**
     * Writes one part: delimiter line, headers, blank line, content and a trailing CRLF that
     * separates it from the next delimiter. A null value writes nothing, so that field is simply
     * absent.
     */
    private static void writePart(OutputStream out, String boundary, String name, Object value) throws IOException {
        if (value == null) {
            return;
        }
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
        if (value instanceof File) {
            File file = (File) value;
            // Guessed from the file name's extension only; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            head.append("Content-Disposition: form-data; name=\"").append(name)
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                    .append("\r\n\r\n");
            out.write(head.toString().getBytes(CHARSET));
            // Streamed in 8 KB chunks by copy rather than read whole, so the file's size does not
            // decide memory use here.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } else {
            // Any other value is sent as its toString in UTF-8, e.g. an Integer 5 becomes the text
            // 5.
            head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n")
                    .append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n")
                    .append(value);
            out.write(head.toString().getBytes(CHARSET));
        }
        out.write("\r\n".getBytes(CHARSET));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s per read, both in milliseconds; a timeout reaches the caller as
        // an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        return conn;
    }

    private static String readResponse(HttpURLConnection conn, String url, boolean debug) throws IOException {
        try {
            // Any status outside 200..299, e.g. 404 or 500, becomes an IOException carrying the
            // code and url, and the body is not read.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                copy(in, bytes);
            } finally {
                in.close();
            }
            String body = new String(bytes.toByteArray(), CHARSET);
            if (debug) {
                Log.d(TAG, url + " -> " + body);
            }
            return body;
        } finally {
            // Runs on success and on every throw, so each call releases its connection.
            conn.disconnect();
        }
    }

    /**
     * Copies until end of stream and leaves both streams open; callers close them. Package-private
     * so PapaPlugin can use it.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
