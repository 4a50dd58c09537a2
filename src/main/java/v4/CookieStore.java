package v4;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class CookieStore implements CookieJar {

    /**
     * Saved cookies are only appended, never replaced or removed. Both methods synchronize on this
     * store to guard the list.
     */
    private final List<Cookie> cookies = new ArrayList<>();

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matched = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.matches(url)) {
                matched.add(cookie);
            }
        }
        return matched;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
        cookies.addAll(cookieList);
    }
}
