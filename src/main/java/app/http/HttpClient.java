/*
 * Sends each request on one of two OkHttp clients and hands the callback only strings, always on
 * the main thread. Both public methods wrap the caller's Request2 in a MainThreadCallback that
 * reads the answer on OkHttp's thread, then posts the result to the main-thread handler.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import task.callback.Request2;

/**
 * Sends requests on OkHttp's threads and answers on the main thread: the body of a 2xx answer
 * to onSuccess, the status line or the I/O error to onFailure. postShort waits less.
 */
public class HttpClient {
    /**
     * Normal client: 15 s to connect, 30 s to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * newBuilder shares the first client's connection pool and dispatcher and only shortens the
     * timeouts to 5 s and 10 s.
     */
    private static final OkHttpClient shortClient = client.newBuilder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void get(Request request, Request2 request2) {
        client.newCall(request).enqueue(new MainThreadCallback(request2));
    }

    public static void postShort(Request request, Request2 request2) {
        shortClient.newCall(request).enqueue(new MainThreadCallback(request2));
    }

    private static class MainThreadCallback implements Callback {
        private final Request2 request2;

        MainThreadCallback(Request2 request2) {
            this.request2 = request2;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final boolean ok = response.isSuccessful();
            // The body is read here, on OkHttp's thread, because it can be read once only and must
            // be read before close; a non-2xx answer becomes e.g. "404 Not Found".
            final String result = ok ? response.body().string() : response.code() + " " + response.message();
            // Closing frees the connection for reuse by later calls.
            response.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        request2.callback.onSuccess(result);
                    } else {
                        request2.callback.onFailure(result);
                    }
                }
            });
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // toString gives the exception's class name and message, e.g. a connect
                    // timeout after 15 s, or 5 s for postShort.
                    request2.callback.onFailure(e.toString());
                }
            });
        }
    }
}
