/*
 * Turns a RequestParams map into an OkHttp request. createGet adds each entry as an encoded query
 * parameter to the parsed url, and createPost adds each one as a form field. Both keep the map's
 * insertion order. A malformed url makes HttpUrl.get or Request.Builder.url throw
 * IllegalArgumentException.
 */
package request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the OkHttp requests: GET with the parameters in the query, POST with them as a form.
 */
public class RequestFactory {

    public static Request createGet(String url, RequestParams params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    public static Request createPost(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
