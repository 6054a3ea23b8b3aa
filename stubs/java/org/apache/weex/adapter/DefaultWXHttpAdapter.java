/*
 * Stand-in for the Weex SDK: the default http adapter, a plain HttpURLConnection fetch on a
 * worker thread (customised: execute_task is the hook that runs it).
 */
package org.apache.weex.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        execute_task(new Runnable() {
            @Override
            public void run() {
                WXResponse response = new WXResponse();
                if (listener != null) {
                    listener.onHttpStart();
                }
                try {
                    HttpURLConnection connection = createConnection(new URL(request.url));
                    connection.setConnectTimeout(request.timeoutMs);
                    connection.setReadTimeout(request.timeoutMs);
                    connection.setRequestMethod(request.method == null ? "GET" : request.method);
                    if (request.body != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(request.body.getBytes("UTF-8"));
                        }
                    }
                    // Only onHttpStart and onHttpFinish reach the listener in this stub, while the
                    // SDK's adapter also reports received headers and download progress.
                    int code = connection.getResponseCode();
                    response.statusCode = String.valueOf(code);
                    if (code >= 200 && code < 300) {
                        response.originalData = readAll(connection.getInputStream());
                    } else {
                        // For a status outside 2xx this stub keeps only the status line's message,
                        // unlike the SDK's adapter, which reads the error body into errorMsg.
                        response.errorMsg = connection.getResponseMessage();
                    }
                } catch (IOException | RuntimeException e) {
                    response.statusCode = "-1";
                    response.errorCode = "-1";
                    response.errorMsg = e.getMessage();
                }
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        });
    }

    protected void execute_task(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
