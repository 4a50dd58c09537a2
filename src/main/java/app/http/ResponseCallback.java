/*
 * Adapts an OkHttp Callback to a Callback2 listener. The response is read on OkHttp's thread, and
 * delivery is then posted to the main looper so the listener runs on the UI thread. A response
 * gives the listener either the request URL or the body string, depending on useUrlResult. A
 * transport failure reaches the listener as an ApiError with code -1.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import error.ApiError;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import task.callback.Callback2;
import task.callback.Request2;

public class ResponseCallback implements Callback {

    private boolean useUrlResult = true;
    private Callback2 listener;
    private Handler handler;
    private Class<?> responseType;
    private boolean cacheEnabled = false;
    /**
     * Error code given to every ApiError built in onFailure.
     */
    protected final int errorCode = -1;

    public ResponseCallback(Request2 request, boolean useUrlResult) {
        this.listener = request.callback;
        this.responseType = request.type;
        this.cacheEnabled = request.autoRetry;
        this.useUrlResult = useUrlResult;
        // Bound to the main looper, so every listener call happens on the UI thread whatever
        // thread OkHttp calls back on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverBody(String body) {
        if (body != null) {
            listener.onSuccess(body);
        } else {
            listener.onFailure(null);
        }
    }

    private void deliverUrl(HttpUrl url) {
        if (url != null) {
            listener.onSuccess(url);
        } else {
            listener.onFailure(null);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, because OkHttp's string() reads and closes
        // the stream and can block. The runnable only receives the finished string.
        final String body = response.body().string();
        HttpUrl url = response.request().url();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When useUrlResult is true, the body read above is discarded and the listener
                // gets the request URL.
                if (useUrlResult) deliverUrl(url);
                else deliverBody(body);
            }
        });
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new ApiError(errorCode, exception));
            }
        });
    }
}
