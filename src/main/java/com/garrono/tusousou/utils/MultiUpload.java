/*
 * Sends text fields and files to one URL as a multipart/form-data POST. upload starts a thread
 * that runs post and passes the outcome to the listener: the body on a 2xx answer, or
 * connectTimeOut on a non-2xx code or an IOException. post builds every part header in memory
 * first so the exact body length is known. It then streams the file bytes from disk and counts
 * each byte written through ProgressCounter, which reports whole percentages of that length.
 */
package com.garrono.tusousou.utils;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Posts text fields and files as one multipart/form-data request, on a background thread. The
 * listener hears the progress and the answer's body, or connectTimeOut() when the request fails;
 * it is called on that background thread.
 */
public class MultiUpload {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String CHARSET = "UTF-8";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    public interface IuploadProgress {
        /** Percentage (0-100) of the request body sent so far. */
        void uploadProgress(int progress);

        /** The server answered; the body of its answer as text. */
        void uploadSuccess(String result);

        /** The request could not be made or was not answered successfully. */
        void connectTimeOut();
    }

    private final String url;
    private final IuploadProgress listener;

    /**
     * The listener may be null; the upload then runs with no callbacks.
     */
    public MultiUpload(String url, IuploadProgress listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Starts the upload.
     *
     * @param params text fields, sent in order
     * @param files  each file with the form field name it is sent under; may be null
     */
    public void upload(final List<BasicNameValuePair> params, final Map<File, String> files) {
        // Each call starts its own thread, so several uploads on one instance run side by side and
        // share the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(params, files);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.connectTimeOut();
                    }
                    return;
                }
                if (listener != null) {
                    // post returns null for a non-2xx code, which reaches the listener as
                    // connectTimeOut, the same as a failed connection.
                    if (body != null) {
                        listener.uploadSuccess(body);
                    } else {
                        listener.connectTimeOut();
                    }
                }
            }
        }, "MultiUpload").start();
    }

    /**
     * @return the answer's body when the server answered 2xx, else null
     */
    private String post(List<BasicNameValuePair> params, Map<File, String> files) throws IOException {
        // A fresh random boundary for each request, with the UUID's hyphens removed, marks where
        // each part begins and ends.
        String boundary = "----TusousouBoundary" + UUID.randomUUID().toString().replace("-", "");

        // Everything but the file contents is built first, so the whole length is known.
        ByteArrayOutputStream fieldsPart = new ByteArrayOutputStream();
        // Each field part is the boundary line, its Content-Disposition and text/plain headers, a
        // blank line, then the value and CRLF. A null value is sent as empty text.
        if (params != null) {
            for (BasicNameValuePair pair : params) {
                StringBuilder sb = new StringBuilder();
                sb.append(TWO_HYPHENS).append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                sb.append(LINE_END);
                sb.append(pair.getValue() == null ? "" : pair.getValue());
                sb.append(LINE_END);
                fieldsPart.write(sb.toString().getBytes(CHARSET));
            }
        }
        List<File> fileList = new ArrayList<File>();
        List<byte[]> fileHeaders = new ArrayList<byte[]>();
        if (files != null) {
            for (Map.Entry<File, String> entry : files.entrySet()) {
                File file = entry.getKey();
                // The type is guessed from the file name's extension, falling back to
                // application/octet-stream when none is known.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                StringBuilder sb = new StringBuilder();
                sb.append(TWO_HYPHENS).append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getValue())
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                sb.append("Content-Type: ").append(contentType).append(LINE_END);
                sb.append(LINE_END);
                // Only the headers are kept in memory. fileList holds the matching file at the
                // same index, so the write loop can stream it later.
                fileList.add(file);
                fileHeaders.add(sb.toString().getBytes(CHARSET));
            }
        }
        byte[] lineEnd = LINE_END.getBytes(CHARSET);
        byte[] closing = (TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(CHARSET);

        // The length must equal the bytes written: the fields, plus each file's header, length and
        // trailing CRLF, plus the closing line. For example, 300 bytes of fields, a 150-byte
        // header, a 10000-byte file, 2 for the CRLF and 46 for the closing give 10498.
        long total = fieldsPart.size() + closing.length;
        for (int i = 0; i < fileList.size(); i++) {
            total += fileHeaders.get(i).length + fileList.get(i).length() + lineEnd.length;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // setFixedLengthStreamingMode takes an int, so a longer body falls back to chunked
            // mode with the default chunk size.
            if (total <= Integer.MAX_VALUE) {
                conn.setFixedLengthStreamingMode((int) total);
            } else {
                conn.setChunkedStreamingMode(0);
            }

            // The counter adds up the same pieces that went into total, so the last write brings
            // it to 100.
            ProgressCounter counter = new ProgressCounter(total);
            OutputStream out = conn.getOutputStream();
            try {
                counter.write(out, fieldsPart.toByteArray());
                byte[] buffer = new byte[8192];
                for (int i = 0; i < fileList.size(); i++) {
                    counter.write(out, fileHeaders.get(i));
                    InputStream in = new FileInputStream(fileList.get(i));
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            // File bytes are written directly and counted through add, because the
                            // buffer holds only len valid bytes while counter.write would send the
                            // whole array.
                            out.write(buffer, 0, len);
                            counter.add(len);
                        }
                    } finally {
                        in.close();
                    }
                    // This CRLF ends the file's part before the next boundary or the closing line.
                    counter.write(out, lineEnd);
                }
                counter.write(out, closing);
                out.flush();
            } finally {
                out.close();
            }

            // getResponseCode waits for the server's answer, bounded by the read timeout.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, len);
                }
                // The whole answer is collected before decoding, so UTF-8 characters split across
                // reads stay intact.
                return new String(answer.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs on every path, including the IOExceptions that upload catches.
            conn.disconnect();
        }
    }

    /** Counts the bytes sent and tells the listener each time the percentage changes. */
    private class ProgressCounter {
        private final long total;
        private long sent;
        private int lastPercent = -1;

        ProgressCounter(long total) {
            this.total = total;
        }

        void write(OutputStream out, byte[] bytes) throws IOException {
            out.write(bytes);
            add(bytes.length);
        }

        /**
         * Percent is bytes sent times 100 divided by total, using integer division; for example,
         * 5000 of 10498 gives 47. The listener hears only when the percent changes, and
         * lastPercent starting at -1 makes the first call always report.
         */
        void add(long count) {
            sent += count;
            int percent = total <= 0 ? 100 : (int) (sent * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                if (listener != null) {
                    listener.uploadProgress(percent);
                }
            }
        }
    }
}
